package com.mitebex.apex.audit;

/**
 * The runtime data a purge removes: all runtime data including the archived history, or the
 * runtime data only, with the archive kept.
 */
public enum PurgeType {
    DELETE_ALL_RUNTIME_HISTORICAL_DATA,
    DELETE_ALL_RUNTIME_DATA
}
