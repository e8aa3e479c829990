package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.event.Event;

import org.hibernate.proxy.HibernateProxy;

/** What every notification has: its level in the notification tree, and its event. */
public interface NotificationBase {

    NotificationCategory getCategory();

    Event getEvent();

    /** The notification itself behind a lazily loaded proxy (the notification when it is none). */
    static Notification getImplementation(Notification notification) {
        // Unwrapping loads a lazy proxy if it is not yet loaded, so the Hibernate session must
        // still be open.
        if (notification instanceof HibernateProxy) {
            return (Notification) ((HibernateProxy) notification).getHibernateLazyInitializer().getImplementation();
        }
        return notification;
    }
}
