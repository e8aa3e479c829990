package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.Recipient;

/** The notification of one recipient (a person, team, group or device) of an event. */
public interface RecipientNotification extends Notification {

    /** The recipient notification furthest up the tree above this one (this one when there is none above). */
    RecipientNotification getAncestorRecipientNotification();

    /**
     * 0 when no recipient is set.
     */
    long getRecipientId();

    /** The recipient the notification was meant for, before any replacement. */
    Recipient getIntendedRecipient();

    /** The escalation level within the team that notified the recipient. */
    int getEscalationLevel();

    /**
     * A device notification adds one per PUBLISH; team and group notifications throw.
     */
    int getNumberOfAttemptsMade();

    boolean isPersonNotification();

    String getLastResponseValue();
}
