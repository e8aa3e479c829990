package com.mitebex.apex.model.scripts;

/** Who a script package belongs to. */
public enum ScriptPackageType {
    /**
     * ScriptPackageImpl keeps this as its type; BUSINESS is the only kind.
     */
    BUSINESS
}
