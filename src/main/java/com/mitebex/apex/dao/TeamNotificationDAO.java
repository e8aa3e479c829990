package com.mitebex.apex.dao;

import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.team.TeamNotification;

import java.util.List;

/** Access to stored team notifications. */
public interface TeamNotificationDAO {

    /**
     * The team notification with the numeric id.
     */
    TeamNotification getNotification(long notificationId);

    /**
     * Inserts the team notification when new, otherwise updates the stored one.
     */
    void saveOrUpdateNotification(TeamNotification notification);

    /** The notifications of the team. */
    List<TeamNotification> retrieveRelatedNotifications(Team team);

    /** How many of the notification's children, the excluded one aside, were not attempted yet. */
    int unAttemptedChildCount(TeamNotification teamNotification, Notification excludedChild);

    /** How many of the notification's children, the excluded one aside, did not fail. */
    int nonFailedChildCount(TeamNotification teamNotification, Notification excludedChild);
}
