package com.mitebex.apex.model.scripts;

/** The state of one version of a script package. */
public enum ScriptPackageVersionStatus {
    /**
     * PRODUCTION is the only status a version can carry.
     */
    PRODUCTION
}
