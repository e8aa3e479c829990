package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.model.notifications.Notification;

/** The top notification of an event, one per targeting of its recipients. */
public interface SourceNotification extends Notification {

    long getEventId();
}
