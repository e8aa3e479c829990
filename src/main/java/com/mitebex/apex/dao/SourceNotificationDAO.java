package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.List;

/** Access to source notifications, the roots of the notifications of an event. */
public interface SourceNotificationDAO {

    /** How many recipients the source notification resolved. */
    int retrieveRecipientCount(long sourceNotificationId);

    /** Up to limit resolved recipients, each as {UUID, target name, category name}. */
    List<Object[]> getRecipients(long sourceNotificationId, int limit);

    /**
     * The source notification with the numeric id.
     */
    SourceNotification getNotification(long notificationId);

    /**
     * Inserts the source notification when new, otherwise updates the stored one.
     */
    void saveOrUpdateNotification(SourceNotification notification);

    /**
     * The source notifications sent for the subscription.
     */
    List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId);

    /**
     * Ids of the source notifications of the event.
     */
    List<Long> getSourceNotificationIdsByEventId(long eventId);

    /** The ids of the notifications under the source notification that went to the target names. */
    List<Long> getRelatedRecipientNotificationIds(long parentNotificationId, List<String> targetNames);

    /** The ids of the notifications under the source notification that went to the recipient. */
    List<Long> getRecipientNotificationIds(long sourceNotificationId, Recipient recipient);
}
