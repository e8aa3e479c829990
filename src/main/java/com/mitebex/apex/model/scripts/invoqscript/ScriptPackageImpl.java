/*
 * Mutable holder for a script package: its name, description, owner type, organization and set of
 * versions. The versions set starts empty and is returned live, so callers can add versions
 * through getVersions, while setVersions swaps in the caller's own set. Nothing here sets a
 * version's link back to this package; that goes through ScriptPackageVersion.setScriptPackage.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;

import java.util.HashSet;
import java.util.Set;

public class ScriptPackageImpl implements ScriptPackage {
    private String name;
    private String description;
    private ScriptPackageType type;
    private Organization organization;
    /**
     * ScriptPackageVersionImpl keeps Object's equals, so two versions with the same number are
     * both kept.
     */
    private Set<ScriptPackageVersion> versions = new HashSet<ScriptPackageVersion>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ScriptPackageType getType() {
        return type;
    }

    public void setType(ScriptPackageType type) {
        this.type = type;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public Set<ScriptPackageVersion> getVersions() {
        return versions;
    }

    /**
     * Storing null here makes getVersions return null.
     */
    public void setVersions(Set<ScriptPackageVersion> versions) {
        this.versions = versions;
    }
}
