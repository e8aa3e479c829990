package com.mitebex.apex.dao;

import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.time.Group;

import java.util.List;

/** Access to stored group notifications. */
public interface GroupNotificationDAO {

    /**
     * The counts below leave the excluded child out. With children A, B and C all unattempted and
     * A excluded, unattemptedChildCount gives 2.
     */
    GroupNotification getNotification(long notificationId);

    /** The group's notifications still in progress. */
    List<GroupNotification> getActiveNotifications(Group group);

    /** How many of the notification's children, the excluded one aside, were not attempted yet. */
    int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild);

    /** How many of the notification's children, the excluded one aside, did not fail. */
    int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild);
}
