package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;

/** Access to stored device notifications. */
public interface DeviceNotificationDAO {

    /**
     * The notification with the id. The other reads go by device, or check for a duplicate.
     */
    DeviceNotification getNotification(long notificationId);

    void saveOrUpdateNotification(DeviceNotification notification);

    /** The notifications of the device. */
    Collection<DeviceNotification> getNotifications(Device device);

    /** Whether the source notification already notifies the device of the device notification. */
    boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification);
}
