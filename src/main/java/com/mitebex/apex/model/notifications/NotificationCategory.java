package com.mitebex.apex.model.notifications;

/** The level of a notification in the tree an event builds: from the source down to devices. */
public enum NotificationCategory {
    /**
     * Listed from the top of the tree down; LIVE sits below DEVICE.
     */
    SOURCE, GROUP, TEAM, PERSON, DEVICE, LIVE
}
