/*
 * Turns a synchronization job status into a synchronizer audit event created with type
 * SYSTEM_START, whose outcome is derived from the job status.
 */
package com.mitebex.apex.audit;

import com.mitebex.foundation.epic.SynchronizationJobStatus;

/**
 * The state of a synchronization job as a whole: started, failed or completed.
 */
public class DatasyncJobDetailsAuditEvent extends SynchronizerAuditEvent {
    private final SynchronizationJobStatus jobStatus;

    public DatasyncJobDetailsAuditEvent(String synchronizationName, SynchronizationJobStatus jobStatus, Long orgId) {
        // Only DATA_SYNC_FAILED maps to FAILURE; every other job status, including null, gives
        // SUCCESS.
        super(synchronizationName, AlarmPointSyncAuditEventType.SYSTEM_START,
                jobStatus == SynchronizationJobStatus.DATA_SYNC_FAILED ? AlarmPointSyncStatusType.FAILURE : AlarmPointSyncStatusType.SUCCESS, orgId);
        this.jobStatus = jobStatus;
    }

    public SynchronizationJobStatus getJobStatus() {
        return jobStatus;
    }

    @Override
    public String toString() {
        // Appends the job status after the parent's text, such as "... FAILURE org=5
        // DATA_SYNC_FAILED".
        return super.toString() + " " + jobStatus;
    }
}
