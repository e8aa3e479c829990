package com.mitebex.apex.model.scripts;

import java.util.Set;

/** A named package of scripts with its versions. */
public interface ScriptPackage {
    String getName();

    String getDescription();

    /**
     * The package's own set of versions, which the shown implementation can replace.
     */
    Set<ScriptPackageVersion> getVersions();
}
