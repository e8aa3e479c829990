package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.List;

/** The notification of a team: its members are notified in escalation order. */
public interface TeamNotification extends RecipientNotification {

    /** The members' notifications in escalation order (lowest level first). */
    List<RecipientNotification> getEscalationNotifications();
}
