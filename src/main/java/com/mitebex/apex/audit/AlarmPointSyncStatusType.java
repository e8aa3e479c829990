package com.mitebex.apex.audit;

/**
 * Outcome recorded by a synchronizer audit event.
 */
public enum AlarmPointSyncStatusType {
    /**
     * SUCCESS is the default of the factory and of the message constructor.
     */
    SUCCESS,
    WARNING,
    FAILURE,
    MAX_FAILURES_EXCEEDED
}
