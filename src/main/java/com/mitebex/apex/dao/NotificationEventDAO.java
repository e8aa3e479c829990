package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Access to the stored (queued) notification events. */
public interface NotificationEventDAO {

    /**
     * The queued event with the numeric id.
     */
    NotificationEvent getNotificationEvent(long notificationEventId);

    /**
     * The queued event looked up by its UUID instead of the numeric id.
     */
    NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid);

    /**
     * Inserts the event when it is new, otherwise updates the stored one.
     */
    void saveOrUpdateNotificationEvent(NotificationEvent event);

    void deleteNotificationEvent(NotificationEvent event);

    /** Up to batchSize events of the node due now. */
    List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize);

    /** Deletes the events due before the date; returns how many. */
    int deleteExpiredNotificationEvents(Date expiryDate);

    /** The ids of the events aimed at the notification. */
    List<Long> getAllNotificationEvents(long targetNotificationId);

    /**
     * Deletes every queued event aimed at the notification.
     */
    void deleteAllNotificationEvents(long targetNotificationId);

    /**
     * Deletes the queued events that belong to the event.
     */
    void deleteAllNotificationEventsForEvent(long eventId);

    /**
     * Deletes the queued events aimed at the person.
     */
    void deleteAllNotificationEventsForRecipient(Person person);

    /**
     * Deletes the queued events aimed at the device.
     */
    void deleteAllNotificationEventsForRecipient(Device device);

    /** Makes the team notification's next escalation due now, on behalf of the recipient. */
    TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId);
}
