package com.mitebex.apex.audit;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.reportstatus.CallbackType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** An audit of an event: its type, the event, and the user who last acted on it. */
public class ProcessAuditEvent extends AuditEvent {

    private static final long serialVersionUID = 1L;

    private AlarmPointAuditEventType apAuditEventType;
    private Long eventId;
    /**
     * Being transient, the event object is not serialized; after deserialization only eventId and
     * eventUuid remain.
     */
    private transient Event event;
    private String lastActionUser;
    private UUID eventUuid;
    private long companyId;
    /**
     * Starts as an immutable empty list, so an audit without parameters never needs a null check.
     */
    private List<String> messageParameters = Collections.emptyList();
    private Date eventCreationDate;
    private Date auditDate;

    public ProcessAuditEvent(AlarmPointAuditEventType apAuditEventType, Long eventId) {
        this.apAuditEventType = apAuditEventType;
        this.eventId = eventId;
    }

    /** An audit of the event whose message is filled with the parameters. */
    public static ProcessAuditEvent createEventWithMessageList(Event event, AlarmPointAuditEventType type,
            List<String> messageParameters, long companyId) {
        // The event must be non-null. Its id and UUID are copied into the audit, and the event
        // object itself is kept only transiently.
        ProcessAuditEvent audit = createEvent(event.getId(), event.getUUID(), type, null, companyId);
        audit.setEvent(event);
        // Copied so that later changes to the caller's list do not change the audit.
        audit.messageParameters = new ArrayList<String>(messageParameters);
        return audit;
    }

    /** An audit of the event whose message takes the one parameter (none if it is null). */
    public static ProcessAuditEvent createEvent(long eventId, UUID eventUuid, AlarmPointAuditEventType type,
            String messageParameter, long companyId) {
        ProcessAuditEvent audit = new ProcessAuditEvent(type, eventId);
        audit.eventUuid = eventUuid;
        audit.companyId = companyId;
        if (messageParameter != null) {
            // One parameter is stored as an immutable one-element list; null leaves the list
            // empty.
            audit.messageParameters = Collections.singletonList(messageParameter);
        }
        return audit;
    }

    /** An audit of the event, filed under the company. */
    public static ProcessAuditEvent createEvent(Event event, AlarmPointAuditEventType type, Long companyId) {
        // companyId must not be null, because it is unboxed to long here.
        ProcessAuditEvent audit = createEvent(event.getId(), event.getUUID(), type, null, companyId);
        audit.setEvent(event);
        return audit;
    }

    /** An audit of what the user did to the event (created at the creation date), made at the audit date. */
    public static ProcessAuditEvent createEvent(Event event, String user, Date eventCreationDate, AlarmPointAuditEventType type,
            Long companyId, Date auditDate) {
        ProcessAuditEvent audit = createEvent(event, type, companyId);
        audit.lastActionUser = user;
        audit.eventCreationDate = eventCreationDate;
        audit.auditDate = auditDate;
        return audit;
    }

    /** Sets the parameters the audit's message is filled with. */
    public void setAuditMessage(List<String> messages) {
        // Copied so the caller's list can change afterwards without affecting the audit; the list
        // must not be null.
        messageParameters = new ArrayList<String>(messages);
    }

    public UUID getEventUuid() {
        return eventUuid;
    }

    public long getCompanyId() {
        return companyId;
    }

    /** Files the audit under the organization. */
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * The stored list itself, not a copy. The empty and single-parameter forms reject changes.
     */
    public List<String> getMessageParameters() {
        return messageParameters;
    }

    @Override
    public CallbackType getCallbackType() {
        return apAuditEventType == null ? null : apAuditEventType.getCallbackType();
    }

    public AlarmPointAuditEventType getApAuditEventType() {
        return apAuditEventType;
    }

    public Long getEventId() {
        return eventId;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public void setLastActionUser(String lastActionUser) {
        this.lastActionUser = lastActionUser;
    }
}
