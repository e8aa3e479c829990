package com.mitebex.apex.model.notifications;

/** How far a notification got with its recipient. */
public enum DeliveryStatus {
    /**
     * A person notification holds no status (null) until one is set.
     */
    DELIVERED, FAILED, CANCELLED, RESPONDED
}
