package com.mitebex.apex.audit;

import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.List;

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
    private Long orgId;

    /**
     * Only notificationId is fixed at creation; the other fields start as null, 0 or false and are
     * filled in by the factories or setters.
     */
    public NotificationAuditEvent(AlarmPointAuditEventType type, Long eventId, long notificationId) {
        super(type, eventId);
        this.notificationId = notificationId;
    }

    /** An audit of the notification of its event. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type) {
        // The notification and its event must both be non-null, because both ids are read from
        // them here.
        return new NotificationAuditEvent(type, notification.getEvent().getId(), notification.getId());
    }

    /** An audit of a response to the notification, noting whether it opens or concludes the event. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type,
            String response, boolean initiationOrConclusion) {
        // Builds on the basic factory so the event and notification ids are always set the same
        // way.
        NotificationAuditEvent audit = createEvent(notification, type);
        audit.setResponse(response);
        // There is no setter for this flag; only the factories set it.
        audit.initiationOrConclusion = initiationOrConclusion;
        return audit;
    }

    /** An audit of the notification whose message is filled with the parameters. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type,
            List<String> messageParameters) {
        NotificationAuditEvent audit = createEvent(notification, type);
        // The list is copied into the inherited message parameters, and auditMessage stays null.
        audit.setAuditMessage(messageParameters);
        return audit;
    }

    /** An audit of the notification with the message. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type,
            String auditMessage) {
        NotificationAuditEvent audit = createEvent(notification, type);
        // Only the text message is set; the inherited message parameters stay empty.
        audit.setAuditMessage(auditMessage);
        return audit;
    }

    /** An audit of the notification filed under the organization. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type, long orgId) {
        NotificationAuditEvent audit = createEvent(notification, type);
        // Only this factory sets orgId; audits from the other factories leave it null.
        audit.orgId = orgId;
        return audit;
    }

    /** An audit of the notification, noting whether it opens or concludes the event. */
    public static NotificationAuditEvent createEvent(Notification notification, AlarmPointAuditEventType type,
            boolean initiationOrConclusion) {
        NotificationAuditEvent audit = createEvent(notification, type);
        audit.initiationOrConclusion = initiationOrConclusion;
        return audit;
    }

    /** An audit of the response of the person on the device to the recipient notification. */
    public static NotificationAuditEvent createEvent(RecipientNotification notification, Long personId, Long deviceId,
            String response, AlarmPointAuditEventType type, boolean initiationOrConclusion) {
        // The response and the opening/concluding flag are set first; recipient, person and device
        // are added on top.
        NotificationAuditEvent audit = createEvent(notification, type, response, initiationOrConclusion);
        audit.setRecipientId(notification.getRecipientId());
        audit.setPersonId(personId);
        audit.setDeviceId(deviceId);
        return audit;
    }

    /** The organization the audit is filed under when not its event's, or null. */
    public Long getOrgId() {
        return orgId;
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
