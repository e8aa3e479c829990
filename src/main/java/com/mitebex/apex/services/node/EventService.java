package com.mitebex.apex.services.node;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import org.hibernate.ScrollableResults;

/**
 * Events: storing and finding them, their owners, their subscriptions and their termination; the
 * methods are those the notification service and the event runner call.
 */
public interface EventService {

    /**
     * Takes a primitive id, so there is no null id to look up.
     */
    Event getEvent(long eventId);

    long getEventIdByPersonNotificationId(long personNotificationId);

    /** The id of the recipient that owns the event, or null. */
    Long getEventOwner(long eventId);

    void saveOrUpdateEvent(Event event);

    /** Stores the event at once rather than with the surrounding work. */
    void persistNow(Event event);

    /** Creates the source notification of the event. */
    SourceNotification createNotificationForEvent(long eventId);

    /**
     * The subscriptions that match the event, read in batches of fetchSize, or null when the
     * event takes no subscriptions.
     */
    ScrollableResults getBatchedSubscriptionsForEvent(Event event, int fetchSize);

    /**
     * Returns a boxed Boolean rather than a primitive boolean.
     */
    Boolean isFillCountMet(Event event);

    void persistEventTermination(Event event, EventStatus status);

    /**
     * The context is the same NotificationEventContext type that NotificationService methods take.
     */
    void handleEventConclusion(Event event, NotificationEventContext context);
}
