package com.mitebex.apex.audit;

/**
 * What a synchronizer audit event concerns: the whole run or one staging row.
 */
public enum AlarmPointSyncLevelType {
    /**
     * The factory sets SYNCHRONIZER on job-details and table-summary events.
     */
    SYNCHRONIZER,
    ROW
}
