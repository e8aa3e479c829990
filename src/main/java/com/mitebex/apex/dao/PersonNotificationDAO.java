package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.person.PersonNotification;

import java.util.List;
import java.util.UUID;

/** Access to stored person notifications. */
public interface PersonNotificationDAO {

    /**
     * The person notification with the numeric id.
     */
    PersonNotification getNotification(long notificationId);

    /**
     * The person notification with the UUID.
     */
    PersonNotification getNotificationByUUID(UUID uuid);

    /**
     * Inserts the notification when new, otherwise updates the stored one.
     */
    void saveOrUpdateNotification(PersonNotification notification);

    /** The ids of the person's notifications still in progress, in the order. */
    List<Long> getActiveNotificationIds(long personId, ResponseOrder order);

    /**
     * The person's notifications still in progress, as objects rather than ids.
     */
    List<PersonNotification> getActiveNotifications(Person person);

    /** The ids of the person's notifications the device can show, in the order. */
    List<Long> getPresentableNtfnIdsForDevice(long personId, long deviceId, ResponseOrder order);

    /** The person's notifications the device can show, the excluded ones aside. */
    List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds);

    /** As above; with includePreview, also those only previewed. */
    List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds,
            boolean includePreview);

    /**
     * The person's presentable notifications; it returns notifications, not ids.
     */
    List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId);

    /**
     * Whether the notification is delinked, as delinkNotifications does for a response choice.
     */
    boolean isDelinked(long notificationId);
}
