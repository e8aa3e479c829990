package com.mitebex.apex.component.broker.process.java;

import java.util.List;

/**
 * A source notification created for a subscription: its recipients and the minutes the
 * subscription delays it by (0 to send now).
 */
public class SubscriptionNotificationCreationResult {

    private final long sourceNotificationId;
    /**
     * Kept as passed and not copied, so later changes to the caller's list show here.
     */
    private final List<Long> recipientIds;
    /**
     * In minutes, not milliseconds; 0 means send now.
     */
    private final int delay;

    public SubscriptionNotificationCreationResult(long sourceNotificationId, List<Long> recipientIds, int delay) {
        this.sourceNotificationId = sourceNotificationId;
        this.recipientIds = recipientIds;
        this.delay = delay;
    }

    public long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public List<Long> getRecipientIds() {
        return recipientIds;
    }

    public int getDelay() {
        return delay;
    }
}
