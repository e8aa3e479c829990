package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The top notification of an event, one per targeting of its recipients. */
public interface SourceNotification extends Notification {

    long getEventId();

    /** The content of the notification for each type of device. */
    Map<DeviceType, NotificationCommodity> getDeviceContent();

    /** The kind of the notification, or null. */
    NotificationType getType();

    void setType(NotificationType type);

    void setPriority(NotificationPriority priority);

    void setState(SourceNotificationState state);

    void setActive(boolean active);

    /** Whether it is the notification sent to the event's own recipients. */
    boolean isDirect();

    /** Whether it is the notification that concludes the event. */
    boolean isConclusion();

    /** The names of the recipients the notification targets. */
    Collection<String> getTargetedRecipients();

    /** The recipients left after their preferences and the notification's filters are applied. */
    List<Recipient> getFilteredRecipients();
}
