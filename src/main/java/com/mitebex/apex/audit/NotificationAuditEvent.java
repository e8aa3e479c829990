package com.mitebex.apex.audit;

import com.mitebex.apex.model.notifications.Notification;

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
    private String tokenMessage;
    private boolean initiationOrConclusion;

    public NotificationAuditEvent(AlarmPointAuditEventType type, Long eventId, long notificationId) {
        super(type, eventId);
        this.notificationId = notificationId;
    }

    /** An audit of the notification of its event. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type) {
        return new NotificationAuditEvent(type, notification.getEvent().getId(), notification.getId());
    }

    /** An audit of a response to the notification, noting whether it opens or concludes the event. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type,
            String response, boolean initiationOrConclusion) {
        NotificationAuditEvent audit = createEvent(notification, type);
        audit.setResponse(response);
        audit.initiationOrConclusion = initiationOrConclusion;
        return audit;
    }

    public boolean isInitiationOrConclusion() {
        return initiationOrConclusion;
    }

    /** The contribution of the response, by name. */
    public String getTokenMessage() {
        return tokenMessage;
    }

    public void setTokenMessage(String tokenMessage) {
        this.tokenMessage = tokenMessage;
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
