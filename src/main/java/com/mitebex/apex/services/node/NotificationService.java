package com.mitebex.apex.services.node;

import com.mitebex.apex.component.node.NodeComponentContext;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.List;

/** The node's notification service (members the event model calls). */
public interface NotificationService {

    /** Stops the notification of the event for the recipients (target names), with an audit record if asked. */
    void delink(long eventId, long notificationId, List<String> recipients, boolean shouldAudit);

    void delink(long eventId, long notificationId, List<String> recipients, boolean shouldAudit,
            ResponseChoiceAction responseChoiceAction);

    /** Records that the notification of the event reached the recipients. */
    void delivered(long eventId, long notificationId, List<String> recipients, NodeComponentContext context);
}
