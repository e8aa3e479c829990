package com.mitebex.apex.model.scripts;

import java.util.Set;

/** One version of a script package: its number, revision, notes, status and scripts. */
public interface ScriptPackageVersion {
    String getVersion();

    void setVersion(String version);

    long getRevision();

    void setRevision(long revision);

    String getNotes();

    void setNotes(String notes);

    ScriptPackage getScriptPackage();

    void setScriptPackage(ScriptPackage scriptPackage);

    ScriptPackageVersionStatus getStatus();

    void setStatus(ScriptPackageVersionStatus status);

    /**
     * The scripts of this version; getScript searches them by name and type.
     */
    Set<Script> getScripts();

    /**
     * Adding a script already held leaves the set unchanged.
     */
    void addScript(Script script);

    /** The script of the type with the name, or null. */
    Script getScript(String name, ScriptType type);
}
