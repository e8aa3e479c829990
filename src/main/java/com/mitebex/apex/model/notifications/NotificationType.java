package com.mitebex.apex.model.notifications;

/** What a notification is sent for: a subscription, the opening or ending of an event, or the event itself. */
public enum NotificationType {
    SUBSCRIPTION, INITIATION, CONCLUSION, REGULAR;

    /** Whether the text names a type, exactly as the constant is written. */
    public static boolean isValidNotificationType(String type) {
        for (NotificationType value : values()) {
            // Case-sensitive and null-safe: "subscription" or null gives false.
            if (value.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
