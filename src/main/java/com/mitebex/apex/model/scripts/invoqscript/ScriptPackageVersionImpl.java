/*
 * Mutable holder for one version of a script package, with a lookup of its scripts by name and
 * type. Scripts go in through addScript or through the live set from getScripts, and getScript
 * scans that set in turn. The link to the package is set on its own and is not kept in step with
 * that package's versions set.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;

import java.util.HashSet;
import java.util.Set;

public class ScriptPackageVersionImpl implements ScriptPackageVersion {
    private String version;
    private long revision;
    private String notes;
    private ScriptPackage scriptPackage;
    private ScriptPackageVersionStatus status;
    /**
     * Final, so the set is never replaced. ScriptImpl keeps Object's equals, so two scripts with
     * the same name and type are both kept, and getScript returns whichever the iteration meets
     * first.
     */
    private final Set<Script> scripts = new HashSet<Script>();

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public long getRevision() {
        return revision;
    }

    @Override
    public void setRevision(long revision) {
        this.revision = revision;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public ScriptPackage getScriptPackage() {
        return scriptPackage;
    }

    @Override
    public void setScriptPackage(ScriptPackage scriptPackage) {
        this.scriptPackage = scriptPackage;
    }

    @Override
    public ScriptPackageVersionStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(ScriptPackageVersionStatus status) {
        this.status = status;
    }

    @Override
    public Set<Script> getScripts() {
        return scripts;
    }

    @Override
    public Script getScript(String name, ScriptType type) {
        for (Script script : scripts) {
            // Because of the null check on the script's name, a null name never matches, not even
            // a null request. Example: with scripts (A, HANDLER) and (A, PRESENTATION),
            // getScript("A", PRESENTATION) skips the first and returns the second.
            if (script.getType() == type && script.getName() != null && script.getName().equals(name)) {
                return script;
            }
        }
        // Also returned for an empty set.
        return null;
    }

    @Override
    public void addScript(Script script) {
        scripts.add(script);
    }
}
