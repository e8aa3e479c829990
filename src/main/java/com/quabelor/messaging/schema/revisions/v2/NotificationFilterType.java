/*
 * Lists the kinds of notification filter; flood control is the only one.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum NotificationFilterType {
    NOTIFICATION_FLOOD_CONTROL
}
