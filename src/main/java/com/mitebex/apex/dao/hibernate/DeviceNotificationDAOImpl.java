/*
 * Loads, saves and lists device notifications through the GenericDAOImpl helpers. The list is
 * ordered by notification id for one device. The duplicate check counts other device notifications
 * to the same device whose parent person notification belongs to the same source notification.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.DeviceNotificationDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;

/** Device notifications (ntfns rows of kind DEVICE; the device in recipient_ntfn). */
public class DeviceNotificationDAOImpl extends GenericDAOImpl implements DeviceNotificationDAO {

    @Override
    public DeviceNotification getNotification(long notificationId) {
        return get(DeviceNotificationImpl.class, notificationId);
    }

    @Override
    public void saveOrUpdateNotification(DeviceNotification notification) {
        saveOrUpdate(notification);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<DeviceNotification> getNotifications(Device device) {
        // Matches on recipient.id, the device's id, in ascending id order.
        return findBy("from DeviceNotificationImpl where recipient.id = :deviceId order by id", "deviceId", device.getId());
    }

    /** Whether another device notification under the source notification already goes to the same device. */
    @Override
    public boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification) {
        // A theta join ties each device notification to its parent person notification. Excluding
        // the notification's own id keeps it from counting itself: two notifications to device 7
        // under source 3 each see the other, so both are duplicates.
        Number count = (Number) findFirstBy("select count(dn) from DeviceNotificationImpl dn, PersonNotificationImpl pn"
                + " where dn.parent = pn and pn.sourceNotification.id = :sourceId and dn.recipient.id = :deviceId and dn.id <> :id",
                "sourceId", sourceNotification.getId(), "deviceId", deviceNotification.getRecipientId(), "id", deviceNotification.getId());
        return count.longValue() > 0;
    }
}
