package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.scripts.Script;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The top notification of an event, one per targeting of its recipients. */
public interface SourceNotification extends Notification {

    /** The content of the notification for each type of device. */
    Map<DeviceType, NotificationCommodity> getDeviceContent();

    NotificationCommodity getGenericContent();

    void setGenericContent(NotificationCommodity genericContent);

    NotificationType getType();

    /**
     * LOW until set in the shown implementation.
     */
    NotificationPriority getPriority();

    boolean isActive();

    void setActive(boolean active);

    void setAllowOutOfCoverageNotifications(boolean allowOutOfCoverageNotifications);

    /** The target names the event named. */
    Collection<String> getTargetedRecipients();

    /** The recipients the targeted names resolved to. */
    Collection<Recipient> getRecipients();

    /**
     * Adds one resolved recipient; the targeted names are left unchanged.
     */
    void addRecipient(Recipient recipient);

    /** Links the recipients (target names) to the notification, to be notified. */
    void link(List<String> recipients);

    /** The device names the notification is limited to; empty for no limit. */
    Collection<String> getDeviceFilters();

    /** The device names whose devices must be validated ones. */
    Collection<String> getValidatedDeviceNames();

    /**
     * The script for the whole notification, apart from the scripts set per device type.
     */
    void setPresentationScript(Script script);

    /**
     * One script per device type; setting it again for the same type replaces the earlier one.
     */
    void setDeviceTypePresentationScript(DeviceType deviceType, Script script);

    void setResponseScript(Script script);

    /** A description of the notification for logs and audits. */
    String buildDescriptionString();

    void setPriority(NotificationPriority priority);

    /**
     * Publishing sets PROCESSING in the shown implementation.
     */
    void setState(SourceNotificationState state);

    /** Whether it is the notification sent to the event's own recipients. */
    boolean isDirect();

    /** The recipients left after their preferences and the notification's filters are applied. */
    List<Recipient> getFilteredRecipients();
}
