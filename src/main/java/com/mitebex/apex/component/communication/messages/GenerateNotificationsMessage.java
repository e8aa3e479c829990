package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.Date;

/** Asks the node to generate the notifications of a source notification of an event, at the target date. */
public class GenerateNotificationsMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private final long eventId;
    private final long sourceNotificationId;
    /**
     * Stored as passed, not copied. Date is mutable, so a caller changing it afterwards changes
     * this target.
     */
    private final Date targetDate;

    public GenerateNotificationsMessage(long eventId, long sourceNotificationId, Date targetDate) {
        this.eventId = eventId;
        this.sourceNotificationId = sourceNotificationId;
        this.targetDate = targetDate;
    }
}
