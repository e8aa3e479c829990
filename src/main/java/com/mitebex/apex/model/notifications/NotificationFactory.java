package com.mitebex.apex.model.notifications;

import java.util.Date;

/** Makes the events that notifications send one another. */
public class NotificationFactory {

    /** An event from the origin notification to the target, in the context, due at the date. */
    public NotificationEvent createNotificationEvent(Notification origin, Notification target,
            NotificationEventContext context, NotificationEventStatus status, Date targetDate) {
        // Company name, priority and script object keep their defaults; callers set them where
        // needed.
        NotificationEvent event = new NotificationEventImpl();
        // Only the origin's id is kept, and the origin must not be null.
        event.setOriginNotificationID(origin.getId());
        event.setTargetNotification(target);
        event.setContext(context);
        event.setStatus(status);
        event.setTargetDate(targetDate);
        return event;
    }
}
