package com.mitebex.apex.model.scripts;

/** The part a script plays in its package. */
public enum ScriptType {
    /**
     * With the name, the type picks one script out of a package version.
     */
    HANDLER, PRESENTATION
}
