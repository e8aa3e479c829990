package com.mitebex.apex.audit;

/**
 * An audit of one notification of an event: who it went to (the recipient, the person, the
 * device), the response given, and the audit's message.
 */
public class NotificationAuditEvent extends ProcessAuditEvent {

    private static final long serialVersionUID = 1L;

    private long notificationId;
    private long parentNotificationId;
    private long recipientId;
    private Long notificationRecipientId;
    private Long personId;
    private Long deviceId;
    private String response;
    private String auditMessage;

    public NotificationAuditEvent(AlarmPointAuditEventType type, Long eventId, long notificationId) {
        super(type, eventId);
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getParentNotificationId() {
        return parentNotificationId;
    }

    public void setParentNotificationId(long parentNotificationId) {
        this.parentNotificationId = parentNotificationId;
    }

    /** The recipient (person, team or group) notified, or 0. */
    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public Long getNotificationRecipientId() {
        return notificationRecipientId;
    }

    public void setNotificationRecipientId(Long notificationRecipientId) {
        this.notificationRecipientId = notificationRecipientId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }
}
