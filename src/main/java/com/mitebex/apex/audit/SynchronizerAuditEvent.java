/*
 * Holds one audit record of a synchronization run: the run's name, event type, outcome and
 * organization, plus an optional level, message and parameter list. Name, status and organization
 * are fixed at construction, while type, message and parameters can be reset later. The level can
 * only be set from inside the package, as the factory does right after constructing.
 */
package com.mitebex.apex.audit;

import java.util.Collections;
import java.util.List;

/**
 * An audit event of a data synchronization run, e.g. the configuration file read or a row that failed.
 */
public class SynchronizerAuditEvent {
    private final String synchronizationName;
    private AlarmPointSyncAuditEventType syncAuditEventType;
    private final AlarmPointSyncStatusType status;
    private final Long orgId;
    private AlarmPointSyncLevelType level;
    private String auditMessage;
    /**
     * Starts as an empty list, which toString leaves out of the text.
     */
    private List<?> paramList = Collections.emptyList();

    public SynchronizerAuditEvent(String synchronizationName, AlarmPointSyncAuditEventType syncAuditEventType,
            AlarmPointSyncStatusType status, Long orgId) {
        this.synchronizationName = synchronizationName;
        this.syncAuditEventType = syncAuditEventType;
        this.status = status;
        this.orgId = orgId;
    }

    /**
     * A successful event whose message is the given text, e.g. the name of the configuration file.
     */
    public SynchronizerAuditEvent(String synchronizationName, AlarmPointSyncAuditEventType syncAuditEventType,
            String auditMessage, Long orgId) {
        // This constructor always records SUCCESS; a warning or failure needs the other
        // constructor.
        this(synchronizationName, syncAuditEventType, AlarmPointSyncStatusType.SUCCESS, orgId);
        this.auditMessage = auditMessage;
    }

    public String getSynchronizationName() {
        return synchronizationName;
    }

    public AlarmPointSyncAuditEventType getSyncAuditEventType() {
        return syncAuditEventType;
    }

    public void setSyncAuditEventType(AlarmPointSyncAuditEventType syncAuditEventType) {
        this.syncAuditEventType = syncAuditEventType;
    }

    public AlarmPointSyncStatusType getStatus() {
        return status;
    }

    public Long getOrgId() {
        return orgId;
    }

    public AlarmPointSyncLevelType getLevel() {
        return level;
    }

    /**
     * Package-private, so only package code such as the factory assigns the level; otherwise it
     * stays null and prints as "null".
     */
    void setLevel(AlarmPointSyncLevelType level) {
        this.level = level;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public List<?> getParamList() {
        return paramList;
    }

    public void setParamList(List<?> paramList) {
        this.paramList = paramList;
    }

    @Override
    public String toString() {
        // For name "hr", level ROW, type SYSTEM_START, status FAILURE, org 5, no message and
        // parameters [7], this gives "hr ROW SYSTEM_START FAILURE org=5 [7]"; a null message or an
        // empty list adds nothing.
        return synchronizationName + " " + level + " " + syncAuditEventType + " " + status + " org=" + orgId
                + (auditMessage == null ? "" : " " + auditMessage) + (paramList.isEmpty() ? "" : " " + paramList);
    }
}
