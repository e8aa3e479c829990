package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.model.notifications.Notification;

/** The notification of one device of a person; its children are the live notifications. */
public interface DeviceNotification extends Notification {
}
