/*
 * Every method of the group notification access throws UnsupportedOperationException carrying the
 * method's own name, so a caller fails at once instead of getting an empty or null answer. None of
 * them touches the session or the tables.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GroupNotificationDAO;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.time.Group;

import java.util.List;

/** Group notifications (ntfns rows of kind GROUP; the group in recipient_ntfn). */
public class GroupNotificationDAOImpl extends GenericDAOImpl implements GroupNotificationDAO {

    // What no caller of the server reaches
    @Override
    public GroupNotification getNotification(long notificationId) {
        // The message is the method name, so a stack trace shows which lookup was called.
        throw new UnsupportedOperationException("getNotification");
    }

    @Override
    public List<GroupNotification> getActiveNotifications(Group group) {
        throw new UnsupportedOperationException("getActiveNotifications");
    }

    @Override
    public int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        throw new UnsupportedOperationException("unattemptedChildCount");
    }

    @Override
    public int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild) {
        throw new UnsupportedOperationException("nonFailedChildCount");
    }
}
