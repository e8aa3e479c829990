/*
 * Declares a check of whether a script package name is taken within an organization given by name,
 * and the saving of packages.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.scripts.ScriptPackage;

/** The business script packages of organizations. */
public interface BusinessScriptService {

    boolean isScriptPackageNameInUse(String organizationName, String scriptPackageName);

    void saveOrUpdate(ScriptPackage scriptPackage);
}
