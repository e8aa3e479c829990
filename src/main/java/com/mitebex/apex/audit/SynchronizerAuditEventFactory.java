package com.mitebex.apex.audit;

import com.mitebex.foundation.epic.SynchronizationJobStatus;

/**
 * Makes the audit events of the current synchronization run, stamped with its name and organization.
 */
public final class SynchronizerAuditEventFactory {
    /**
     * This static state is shared by every caller in the JVM. Set the name and organization before
     * making events, because each event copies the values current at that moment.
     */
    private static String synchronizationName;
    private static Long orgId;
    private static String partnerDescription;

    private SynchronizerAuditEventFactory() {
    }

    public static void setSynchronizationName(String name) {
        synchronizationName = name;
    }

    /**
     * @return the organization being synchronized, null before a company is processed
     */
    public static Long getOrgId() {
        return orgId;
    }

    /**
     * Sets the organization of the company being synchronized; its events and the synchronizer's
     * adapters take it from here.
     */
    public static void setOrgId(Long id) {
        orgId = id;
    }

    /**
     * @return the description of the object the current row synchronizes, e.g. a user's target name
     */
    public static String getPartnerDescription() {
        return partnerDescription;
    }

    public static void setPartnerDescription(String description) {
        partnerDescription = description;
    }

    public static SynchronizerAuditEvent getAuditEvent(AlarmPointSyncLevelType level, AlarmPointSyncAuditEventType type) {
        // The status defaults to SUCCESS.
        return getAuditEvent(level, type, AlarmPointSyncStatusType.SUCCESS);
    }

    public static SynchronizerAuditEvent getAuditEvent(AlarmPointSyncLevelType level, AlarmPointSyncAuditEventType type,
            AlarmPointSyncStatusType status) {
        // A name or orgId that was never set is copied as null; nothing here checks them.
        SynchronizerAuditEvent event = new SynchronizerAuditEvent(synchronizationName, type, status, orgId);
        event.setLevel(level);
        return event;
    }

    public static DatasyncJobDetailsAuditEvent getDatasyncJobDetailsAuditEvent(SynchronizationJobStatus jobStatus) {
        DatasyncJobDetailsAuditEvent event = new DatasyncJobDetailsAuditEvent(synchronizationName, jobStatus, orgId);
        // Job-details and table-summary events are always at SYNCHRONIZER level, while other
        // events get the level the caller passes.
        event.setLevel(AlarmPointSyncLevelType.SYNCHRONIZER);
        return event;
    }

    public static SynchronizerTableSummaryAuditEvent getSyncTableSummaryEvent(String tableName) {
        SynchronizerTableSummaryAuditEvent event = new SynchronizerTableSummaryAuditEvent(synchronizationName, tableName, orgId);
        event.setLevel(AlarmPointSyncLevelType.SYNCHRONIZER);
        return event;
    }
}
