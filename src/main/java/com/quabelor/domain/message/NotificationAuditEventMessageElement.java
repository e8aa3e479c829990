/*
 * Mutable record of one audit entry about a notification. It holds an org and event with the
 * event's status, the last acting user, the recipient, person and device involved, a source and a
 * notification id, plus response and audit-message text. It implements NotificationMessageElement,
 * so an instance can sit in a NotificationMessage element list. Every field is a boxed or
 * reference value with a plain getter and setter. No defaults, checks or copies are applied, so a
 * field reads null until it is set.
 */
package com.quabelor.domain.message;

import java.util.Date;

public class NotificationAuditEventMessageElement implements NotificationMessageElement {

    /**
     * Every field starts null, including the numeric ids, because boxed Long is used instead of
     * long.
     */
    private Long id;
    
    private Long orgId;
    
    private String apAuditEventType;
    
    /**
     * Two separate timestamps are kept, this one and eventCreationDate below. Setting one never
     * touches the other.
     */
    private Date auditEventCreationDate;

    private Long eventId;
    
    private String lastActionUser;
    
    private String eventStatus;
    
    private Date eventCreationDate;
    
    private Long recipientId;
    
    private Long personId;
    
    private Long deviceId;
    
    /**
     * Kept next to notificationId as a second, independent id. Nothing here links or compares the
     * two.
     */
    private Long sourceNotificationId;
    
    private Long notificationId;
    
    private String response;
    
    private String auditMessage;

    public Long getId() {
        return id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getApAuditEventType() {
        return apAuditEventType;
    }

    public Date getAuditEventCreationDate() {
        return auditEventCreationDate;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public Date getEventCreationDate() {
        return eventCreationDate;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public Long getPersonId() {
        return personId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public String getResponse() {
        return response;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setApAuditEventType(String apAuditEventType) {
        this.apAuditEventType = apAuditEventType;
    }

    /**
     * Only the reference is stored, so changing the passed Date later also changes what
     * getAuditEventCreationDate returns.
     */
    public void setAuditEventCreationDate(Date auditEventCreationDate) {
        this.auditEventCreationDate = auditEventCreationDate;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setLastActionUser(String lastActionUser) {
        this.lastActionUser = lastActionUser;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * Same as the other date setter: the caller's Date object is shared, not copied.
     */
    public void setEventCreationDate(Date eventCreationDate) {
        this.eventCreationDate = eventCreationDate;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSourceNotificationId(Long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }
    
    
}
