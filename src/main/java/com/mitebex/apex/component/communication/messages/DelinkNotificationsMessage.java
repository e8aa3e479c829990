package com.mitebex.apex.component.communication.messages;

import java.util.Date;

/**
 * Asks the node to delink (stop) the listed notifications of an event; for a delink of all but the
 * event's owner, it names the owner (recipient, target name, notification) and the source
 * notification.
 */
public class DelinkNotificationsMessage extends NotificationsMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The owner fields are boxed and stay null until set. Check them before unboxing, or a
     * NullPointerException follows.
     */
    private Long eventOwnerId;
    private String eventOwnerTargetName;
    private Long eventOwnerNtfnId;
    /**
     * This is a primitive, so it is 0 when not set, unlike the owner fields, which are null.
     */
    private long sourceNtfnId;
    private String auditMessage;
    private Date targetDate;

    public Long getEventOwnerId() {
        return eventOwnerId;
    }

    public void setEventOwnerId(Long eventOwnerId) {
        this.eventOwnerId = eventOwnerId;
    }

    public String getEventOwnerTargetName() {
        return eventOwnerTargetName;
    }

    public void setEventOwnerTargetName(String eventOwnerTargetName) {
        this.eventOwnerTargetName = eventOwnerTargetName;
    }

    public Long getEventOwnerNtfnId() {
        return eventOwnerNtfnId;
    }

    public void setEventOwnerNtfnId(Long eventOwnerNtfnId) {
        this.eventOwnerNtfnId = eventOwnerNtfnId;
    }

    public long getSourceNtfnId() {
        return sourceNtfnId;
    }

    public void setSourceNtfnId(long sourceNtfnId) {
        this.sourceNtfnId = sourceNtfnId;
    }

    /** The message each delinked notification is audited with, or null for no audit. */
    public String getAuditMessage() {
        return auditMessage;
    }

    public boolean shouldAddAudit() {
        // An audit is added whenever a message is set, even an empty one.
        return auditMessage != null;
    }

    /** When the delink is due, or null for at once. */
    public Date getTargetDate() {
        return targetDate;
    }
}
