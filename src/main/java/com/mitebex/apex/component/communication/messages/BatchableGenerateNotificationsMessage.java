package com.mitebex.apex.component.communication.messages;

import java.util.Date;

/** A request to generate notifications whose recipients are resolved in batches. */
public class BatchableGenerateNotificationsMessage extends GenerateNotificationsMessage {

    private static final long serialVersionUID = 1L;

    public BatchableGenerateNotificationsMessage(long eventId, long sourceNotificationId, Date targetDate) {
        // Adds no fields; only the type marks that recipients are resolved in batches.
        super(eventId, sourceNotificationId, targetDate);
    }
}
