package com.mitebex.apex.audit;

/**
 * The row counts of one staging table: successes, failures and partial failures as its parameters.
 */
public class SynchronizerTableSummaryAuditEvent extends SynchronizerAuditEvent {
    private final String tableName;

    public SynchronizerTableSummaryAuditEvent(String synchronizationName, String tableName, Long orgId) {
        // The status is fixed at SUCCESS whatever the counts are. A table's failures are read from
        // its parameters, never from its status.
        super(synchronizationName, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.SUCCESS, orgId);
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        return super.toString() + " table=" + tableName;
    }
}
