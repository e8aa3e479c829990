package com.mitebex.apex.model.notifications;

/** What a notification event asks its target notification to do, or reports to it. */
public enum NotificationEventStatus {
    PUBLISH, ESCALATE, SUSPEND, RESUME, REQUEUE, DELINKED, DELIVERED, DELIVERY_FAILURE, SUCCESSFUL_DELIVERY,
    RECEIVED_RESPONSE, PHONE_DELIVERY, TIMED_OUT;

    /** Whether the status reports a response of a recipient. */
    public boolean isResponse() {
        // Only RECEIVED_RESPONSE counts; delivery statuses such as DELIVERED do not.
        return this == RECEIVED_RESPONSE;
    }
}
