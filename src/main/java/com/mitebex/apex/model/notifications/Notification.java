package com.mitebex.apex.model.notifications;

import java.util.Set;

/** A notification of an event, with the notifications it fans out to below it. */
public interface Notification extends NotificationBase {

    long getId();

    Set<Notification> getChildren();

    /** Handles an event sent to this notification, according to its state. */
    void process(NotificationEvent event);
}
