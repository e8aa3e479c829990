package com.mitebex.apex.services.node;

import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.List;

/** The node's notification service (members the event and notification models call). */
public interface NotificationService {

    /** Stops the notification of the event for the recipients (target names), with an audit record if asked. */
    void delink(long eventId, long notificationId, List<String> recipients, boolean shouldAudit);

    void delink(long eventId, long notificationId, List<String> recipients, boolean shouldAudit,
            ResponseChoiceAction responseChoiceAction);

    /** Records that the notification of the event reached the recipients. */
    void delivered(long eventId, long notificationId, List<String> recipients, NodeComponentContext context);

    /** Drops the queued events aimed at the notification. */
    void deleteAllNotificationEvents(long targetNotificationId);

    DeviceNotification castToDeviceNotification(Notification notification);

    LiveNotification getLiveNotificationById(long notificationId);

    /** Audits the notifications of a team that is being deleted and delinks them. */
    boolean orphanTeamNotifications(Team team);

    void saveOrUpdateSourceNotification(SourceNotification n);

    /** Adds the event's recipients to the source notification; returns how many it has. */
    int populateSourceRecipients(SourceNotification source);

    /** Links the named recipients (target names) to the source notification. */
    void linkRecipientsForNotification(SourceNotification sourceNotification, List<String> recipients);

    /** Limits the source notification to the org's devices of the given names ("NONE": no device). */
    void setDeviceFilterForNotification(SourceNotification sourceNotification, List<String> deviceNames);

    /** Drops the entity from the persistence session. */
    void evict(Object entity);
}
