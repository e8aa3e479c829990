package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.event.Event;

/** What every notification has: its level in the notification tree, and its event. */
public interface NotificationBase {

    NotificationCategory getCategory();

    Event getEvent();
}
