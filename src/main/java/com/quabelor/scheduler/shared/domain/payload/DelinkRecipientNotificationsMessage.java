/*
 * Mutable holder for one recipient UUID; the field stays null until setRecipientId is called.
 */
package com.quabelor.scheduler.shared.domain.payload;

import java.util.UUID;

public class DelinkRecipientNotificationsMessage {
    private UUID recipientId;

    public UUID getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(UUID recipientId) {
        this.recipientId = recipientId;
    }
}
