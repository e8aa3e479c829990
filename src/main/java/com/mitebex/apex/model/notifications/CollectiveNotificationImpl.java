package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.Recipient;

/**
 * The notification of a team or group, whose members are notified below it (the team or group in recipient_ntfn).
 * Only the recipient is mapped; delinked, the notification ends with its children.
 */
public abstract class CollectiveNotificationImpl<R extends Recipient> extends AbstractNotificationImpl
        implements RecipientNotification {

    /**
     * Only the recipient is held here; the members' notifications are the children.
     */
    private static final long serialVersionUID = 1L;

    /** The team or group notified, the recipient of the notification. */
    private R recipient;

    @Override
    public void process(NotificationEvent event) {
        // DELINKED is the only event acted on; any other event leaves a team or group notification
        // unchanged.
        if (event.getStatus() == NotificationEventStatus.DELINKED) {
            setActive(false);
            // The notification is deactivated first, then the delink is passed down so that every
            // child ends too.
            delinkChildren(event);
        }
    }

    @Override
    public long getRecipientId() {
        // 0 stands for no recipient set.
        return recipient == null ? 0 : recipient.getId();
    }

    @Override
    public Recipient getIntendedRecipient() {
        return recipient;
    }

    @Override
    public RecipientNotification getAncestorRecipientNotification() {
        return getAncestorRecipientNotification(this);
    }

    @Override
    public boolean isPersonNotification() {
        return false;
    }

    @Override
    public boolean isRecipientNotification() {
        return true;
    }

    // What rests on the escalation among the members, which is not mapped
    @Override
    public int getEscalationLevel() {
        throw new UnsupportedOperationException("getEscalationLevel");
    }

    @Override
    public int getNumberOfAttemptsMade() {
        // Like getEscalationLevel, this throws, so callers must check the category before asking a
        // team or group notification.
        throw new UnsupportedOperationException("getNumberOfAttemptsMade");
    }

    @Override
    public String getLastResponseValue() {
        throw new UnsupportedOperationException("getLastResponseValue");
    }
}
