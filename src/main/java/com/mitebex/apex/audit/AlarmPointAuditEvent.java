package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

/** An audit of an organization's system work, not tied to one event: its type and message. */
public class AlarmPointAuditEvent extends AuditEvent {

    private static final long serialVersionUID = 1L;

    private final AlarmPointAuditEventType apAuditEventType;
    private final String auditMessage;
    private final Long companyId;

    /**
     * Any argument may be null; a null type only means the audit reports no callback.
     */
    public AlarmPointAuditEvent(AlarmPointAuditEventType apAuditEventType, String auditMessage, Long companyId) {
        this.apAuditEventType = apAuditEventType;
        this.auditMessage = auditMessage;
        this.companyId = companyId;
    }

    /** An audit of the type with the message, filed under the organization. */
    public static AlarmPointAuditEvent createEvent(AlarmPointAuditEventType type, String auditMessage, Long companyId) {
        return new AlarmPointAuditEvent(type, auditMessage, companyId);
    }

    @Override
    public CallbackType getCallbackType() {
        // A null type gives no callback rather than an error.
        return apAuditEventType == null ? null : apAuditEventType.getCallbackType();
    }
}
