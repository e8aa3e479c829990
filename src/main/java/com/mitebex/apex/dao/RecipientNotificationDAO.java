package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;
import java.util.List;

/** Access to stored recipient notifications. */
public interface RecipientNotificationDAO {

    /**
     * The recipient notification with the numeric id.
     */
    RecipientNotification getNotification(long notificationId);

    /** The notifications sent for the subscriptions. */
    Collection<RecipientNotification> getSubscribedNotifications(Collection<Subscription> subscriptions);

    /** The target names of every recipient the source notification notified. */
    List<String> getRelatedRecipients(SourceNotification sourceNotification);

    /**
     * Target names of the recipients whose notifications under the source notification are still
     * linked.
     */
    List<String> getLinkedRecipients(SourceNotification sourceNotification);

    /**
     * Target names of the recipients whose notifications were delivered.
     */
    List<String> getDeliveredRecipients(SourceNotification sourceNotification);

    /**
     * Target names of the recipients whose notifications were delinked.
     */
    List<String> getDelinkedRecipients(SourceNotification sourceNotification);

    /** Whether a notification of the entity (class name) under the source notification went to the recipient. */
    boolean isRecipientRelated(String entity, long sourceNotificationId, Recipient recipient);

    /** The notifications of the recipient. */
    List<RecipientNotification> retrieveRelatedNotifications(Recipient recipient);

    /**
     * Ids of the notifications sent to the person.
     */
    List<Long> getNotificationIdsByRecipient(Person person);

    /**
     * Ids of the notifications sent to the device.
     */
    List<Long> getNotificationIdsByRecipient(Device device);

    /** How many children of the notification are still in progress. */
    int countActiveChildNotifications(Notification notification);

    /** Whether the recipient (target name) responded to the event. */
    boolean hasRecipientResponded(long eventId, String targetName);
}
