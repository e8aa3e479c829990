package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.model.notifications.Notification;

/** One attempt to deliver a notification to a device. */
public interface LiveNotification extends Notification {

    LiveNotificationState getState();
}
