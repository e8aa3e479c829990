package com.mitebex.apex.model.scripts;

/** One named script of a script package version and its code. */
public interface Script {
    String getName();

    ScriptType getType();

    /**
     * The name and type together pick a script out of its package version.
     */
    String getCode();
}
