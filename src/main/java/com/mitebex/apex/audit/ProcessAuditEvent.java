package com.mitebex.apex.audit;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.reportstatus.CallbackType;

/** An audit of an event: its type, the event, and the user who last acted on it. */
public class ProcessAuditEvent extends AuditEvent {

    private static final long serialVersionUID = 1L;

    private AlarmPointAuditEventType apAuditEventType;
    private Long eventId;
    private transient Event event;
    private String lastActionUser;

    public ProcessAuditEvent(AlarmPointAuditEventType apAuditEventType, Long eventId) {
        this.apAuditEventType = apAuditEventType;
        this.eventId = eventId;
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
