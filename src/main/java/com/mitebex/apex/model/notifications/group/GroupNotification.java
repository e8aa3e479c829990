package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.model.notifications.RecipientNotification;

/** The notification of a group: its members are notified through it. */
public interface GroupNotification extends RecipientNotification {
}
