package com.mitebex.apex.model.notifications;

import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.component.communication.MessageBusMessage;

/**
 * What the node processing notification events hands each event: its services, and a queue for
 * events due later. The node implements it.
 */
public interface NotificationEventContext {

    NotificationService getNotificationService();

    AuditService getAuditService();

    /**
     * Notifications use this to build the events they send one another.
     */
    NotificationFactory getNotificationFactory();

    /** Queues an event to be processed at its target date. */
    void offer(NotificationEvent event);

    /**
     * The node processing the event, by id and by name below.
     */
    long getNodeId();

    String getNodeName();

    /** How many unposted messages the node may hold before it stops requeueing. */
    int getRequeueThreshold();

    /** Sends the message on the node's message bus. */
    void post(MessageBusMessage message);
}
