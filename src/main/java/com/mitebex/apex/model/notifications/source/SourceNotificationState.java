package com.mitebex.apex.model.notifications.source;

/** The states of a source notification. */
public enum SourceNotificationState {
    /** Its recipients are being notified. */
    PROCESSING
}
