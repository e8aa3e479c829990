package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.Notification;

import java.util.Map;

/** The top notification of an event, one per targeting of its recipients. */
public interface SourceNotification extends Notification {

    long getEventId();

    /** The content of the notification for each type of device. */
    Map<DeviceType, NotificationCommodity> getDeviceContent();
}
