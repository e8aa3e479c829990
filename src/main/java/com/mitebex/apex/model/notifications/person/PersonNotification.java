package com.mitebex.apex.model.notifications.person;

import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * The notification of one person for an event: its children are the person's device
 * notifications, and its state ({@link PersonNotificationState}) decides how it handles events.
 */
public interface PersonNotification extends RecipientNotification {

    PersonNotificationState getState();

    /**
     * The state decides how every later event is handled, so setting it changes how the next event
     * is treated.
     */
    void setState(PersonNotificationState state);

    DeliveryStatus getDeliveryStatus();

    void setDeliveryStatus(DeliveryStatus deliveryStatus);

    Iterator<Notification> getChildrenIterator();

    /**
     * The set recipient when there is one, otherwise the person.
     */
    Recipient getRecipient();

    Person getPerson();

    /**
     * Null, not 0, when no person is set.
     */
    Long getPersonId();

    /** The content for the type of device. */
    NotificationCommodity getContent(DeviceType deviceType);

    /** The one device the person is to be notified on, or null for all. */
    void setDeviceOnlyDevice(Device device);

    SourceNotification getSourceNotification();

    /** The device notifications held back until the notification escalates. */
    Set<Notification> getEscalationDeviceNotifications();

    /** The device notifications to publish now. */
    Set<Notification> publish(NotificationEvent event);

    /** Publishes the device notifications held back for escalation. */
    void escalateMemberNotifications(NotificationEvent event);

    /** Takes the content of each device type from the source notification. */
    void populateDeviceContent(NotificationEventContext context);

    boolean isEscalateOnActivate();

    void setEscalateOnActivate(boolean escalateOnActivate);

    boolean isPublishOnActivate();

    void setPublishOnActivate(boolean publishOnActivate);

    void setDelivered(boolean delivered);

    void setAttempted(boolean attempted);

    void setActive(boolean active);

    /** What the reply contributes, by the event's response choices, or null. */
    Contribution determineResponseContribution(NotificationEventContext context, String reply);

    /**
     * Holds only the latest reply; addNotificationResponse keeps the full history.
     */
    void setLastResponseValue(String reply);

    void setLastResponseReceived(Date received);

    void setLastResponseContribution(Contribution contribution);

    /**
     * Appended to the history in arrival order, duplicates included.
     */
    void addNotificationResponse(String reply, Date received, DeviceType deviceType, Contribution contribution);
}
