/*
 * The six values a Notification's category field can take.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum NotificationCategory {
    SOURCE,
    GROUP,
    TEAM,
    PERSON,
    DEVICE,
    LIVE
}
