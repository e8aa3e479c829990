package com.mitebex.apex.model.notifications.live;

/** The states of a live notification, the delivery attempt to a device. */
public enum LiveNotificationState {
    /**
     * A new attempt starts as CREATED.
     */
    CREATED, QUEUED, QUEUED_SUSPENDED, PROXY_QUEUED, FAILURE
}
