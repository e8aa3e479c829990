/*
 * Specializes the collective team-or-group notification for a Group recipient; it only fixes the
 * category as GROUP, while event handling and recipient lookups come from
 * CollectiveNotificationImpl.
 */
package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.model.notifications.CollectiveNotificationImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.time.Group;

/** The notification of a group (ntfns rows of kind GROUP). */
public class GroupNotificationImpl extends CollectiveNotificationImpl<Group> implements GroupNotification {

    private static final long serialVersionUID = 1L;

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.GROUP;
    }
}
