package com.mitebex.apex.model.dataimport;

/**
 * Whether an import error refused its row or only warns about it.
 */
public enum ErrorClassification {
    /**
     * ERROR refuses the row; WARNING keeps it and reports the fault.
     */
    ERROR, WARNING
}
