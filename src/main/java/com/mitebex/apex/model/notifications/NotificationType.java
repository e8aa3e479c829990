package com.mitebex.apex.model.notifications;

/** The kind of a source notification. */
public enum NotificationType {
    /** The update sent to its own targets when an application message starts. */
    INITIATION
}
