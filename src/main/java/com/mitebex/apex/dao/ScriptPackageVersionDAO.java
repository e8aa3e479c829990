package com.mitebex.apex.dao;

import com.mitebex.apex.model.scripts.ScriptPackageVersion;

/** Access to stored versions of script packages. */
public interface ScriptPackageVersionDAO {

    /**
     * The stored script package version with the id.
     */
    ScriptPackageVersion getScriptPackageVersion(long scriptPackageVersionId);
}
