package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.CollectiveNotificationImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.List;

/** The notification of a team (ntfns rows of kind TEAM): what finds the notifications of a deleted team. */
public class TeamNotificationImpl extends CollectiveNotificationImpl<Team> implements TeamNotification {

    private static final long serialVersionUID = 1L;

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.TEAM;
    }

    // What rests on the escalation among the members, which is not mapped
    @Override
    public List<RecipientNotification> getEscalationNotifications() {
        // Always throws UnsupportedOperationException, so callers must not ask a team notification
        // of this class for its escalation order.
        throw new UnsupportedOperationException("getEscalationNotifications");
    }
}
