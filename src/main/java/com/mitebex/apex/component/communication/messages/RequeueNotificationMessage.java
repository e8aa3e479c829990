package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.Date;

/** Asks the node to notify a recipient of an event's notification again at the target date. */
public class RequeueNotificationMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private final long eventId;
    private final long notificationId;
    private final String recipientTargetName;
    /**
     * Kept as passed. Date is mutable, so changing the caller's object moves the requeue time.
     */
    private final Date targetDate;

    public RequeueNotificationMessage(long eventId, long notificationId, String recipientTargetName, Date targetDate) {
        this.eventId = eventId;
        this.notificationId = notificationId;
        this.recipientTargetName = recipientTargetName;
        this.targetDate = targetDate;
    }
}
