package com.mitebex.apex.model.notifications;

import com.mitebex.apex.AlarmPointObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A state of a notification; each state is one shared instance, named by its class.
 */
public abstract class NotificationState extends AlarmPointObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getName() {
        // The simple class name, so renaming a state class changes its name and its toString.
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getName();
    }

    /** Sends each child of the notification a DELINKED event in the event's context. */
    protected void delinkChildren(Notification notification, NotificationEvent event) {
        // Iterates over a copy, so changes to the children made while a child processes its delink
        // do not disturb the loop.
        for (Notification child : new ArrayList<Notification>(notification.getChildren())) {
            NotificationEvent delink = new NotificationEventImpl();
            delink.setContext(event.getContext());
            delink.setCompanyName(event.getCompanyName());
            delink.setStatus(NotificationEventStatus.DELINKED);
            delink.setOriginNotificationID(notification.getId());
            delink.setTargetNotification(child);
            // Each child processes its delink at once; the delink is not offered to the context's
            // queue.
            child.process(delink);
        }
    }
}
