/*
 * Stores, finds and deletes notification events through the session of GenericDAOImpl: single
 * events by id or UUID, a batch of events already due, and bulk HQL deletes by target date or by
 * the notifications the events aim at. The bulk deletes share the OF_NOTIFICATIONS prefix and
 * differ only in the subquery that picks the target notifications. They run as delete statements
 * in the database, so no event entity is loaded for them.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.NotificationEventDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The notification events waiting for their target date (ntfn_evs), each aimed at a notification. Events carry no node,
 * so every node is given the events due.
 */
public class NotificationEventDAOImpl extends GenericDAOImpl implements NotificationEventDAO {

    /**
     * Each caller appends a parenthesised subquery yielding NotificationBase rows, giving "where
     * ne.targetNotification in (select n ...)".
     */
    private static final String OF_NOTIFICATIONS = "delete from NotificationEventImpl ne where ne.targetNotification in ";

    @Override
    public NotificationEvent getNotificationEvent(long notificationEventId) {
        return get(NotificationEventImpl.class, notificationEventId);
    }

    @Override
    public NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid) {
        // The result is cast because findFirstBy hands back a plain object.
        return (NotificationEvent) findFirstBy("from NotificationEventImpl where uuid = :uuid", "uuid", notificationEventUuid);
    }

    @Override
    public void saveOrUpdateNotificationEvent(NotificationEvent event) {
        saveOrUpdate(event);
    }

    @Override
    public void deleteNotificationEvent(NotificationEvent event) {
        delete(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize) {
        // Events due now or earlier, oldest target date first, so a batch of batchSize takes the
        // most overdue ones; the time is read at call time and "<=" includes an event due at that
        // very instant.
        return getSession().createQuery("from NotificationEventImpl where targetDate <= :now order by targetDate")
                .setParameter("now", new Date())
                .setMaxResults(batchSize)
                .list();
    }

    @Override
    public int deleteExpiredNotificationEvents(Date expiryDate) {
        // Strictly before expiryDate: an event whose target date equals it stays; the count
        // returned is what executeUpdate reports.
        return getSession().createQuery("delete from NotificationEventImpl where targetDate < :expiryDate")
                .setParameter("expiryDate", expiryDate)
                .executeUpdate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getAllNotificationEvents(long targetNotificationId) {
        // Only ids are selected, so no event entity is loaded.
        return findBy("select id from NotificationEventImpl where targetNotification.id = :id", "id", targetNotificationId);
    }

    @Override
    public void deleteAllNotificationEvents(long targetNotificationId) {
        // The subquery matches at most the one notification with this id; when none exists nothing
        // is deleted.
        getSession().createQuery(OF_NOTIFICATIONS + "(select n from NotificationBase n where n.id = :id)")
                .setParameter("id", targetNotificationId)
                .executeUpdate();
    }

    @Override
    public void deleteAllNotificationEventsForEvent(long eventId) {
        // All notifications whose event has this id are matched.
        getSession().createQuery(OF_NOTIFICATIONS + "(select n from NotificationBase n where n.event.id = :eventId)")
                .setParameter("eventId", eventId)
                .executeUpdate();
    }

    /** The events aimed at the person's notifications and at those below them. */
    @Override
    public void deleteAllNotificationEventsForRecipient(Person person) {
        // Three levels are covered: the person notification itself, its children, and through the
        // nested subquery its grandchildren; example: pn, a device notification under it and a
        // child of that lose their events, while a fourth level would keep them.
        getSession().createQuery(OF_NOTIFICATIONS + "(select n from NotificationBase n, PersonNotificationImpl pn"
                + " where pn.person.id = :personId and (n = pn or n.parent = pn"
                + " or n.parent in (select d from NotificationBase d where d.parent = pn)))")
                .setParameter("personId", person.getId())
                .executeUpdate();
    }

    /** The events aimed at the device's notifications and at the live notifications below them. */
    @Override
    public void deleteAllNotificationEventsForRecipient(Device device) {
        // Two levels only: the device notification itself and its direct children.
        getSession().createQuery(OF_NOTIFICATIONS + "(select n from NotificationBase n, DeviceNotificationImpl dn"
                + " where dn.recipient.id = :deviceId and (n = dn or n.parent = dn))")
                .setParameter("deviceId", device.getId())
                .executeUpdate();
    }

    // What rests on team notifications, which the team group maps
    @Override
    public TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId) {
        throw new UnsupportedOperationException("processEscalatedEventNow");
    }
}
