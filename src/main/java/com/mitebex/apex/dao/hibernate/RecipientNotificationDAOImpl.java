/*
 * Queries the notifications aimed at recipients: lookups by id, the person notifications of
 * subscriptions, the target names of the person notifications under a source notification filtered
 * by state or delivery, counts of related or active child notifications, and whether a recipient
 * has responded to an event. The target-name queries all extend TARGETS and go through targets,
 * which puts the source id first in the name-value pairs that findBy takes.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.RecipientNotificationDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recipient notifications of every kind (the entity name com.mitebex.apex.model.notifications.RecipientNotificationImpl
 * stands for them all; their recipient in recipient_ntfn). The recipients of a source notification are those of the
 * person notifications below it.
 */
public class RecipientNotificationDAOImpl extends GenericDAOImpl implements RecipientNotificationDAO {

    /**
     * Used as an HQL entity name by retrieveRelatedNotifications.
     */
    private static final String RECIPIENT_NOTIFICATION = "com.mitebex.apex.model.notifications.RecipientNotificationImpl";
    /**
     * Base of every target-name query; extra conditions are appended as " and ...", and :sourceId
     * is bound by targets.
     */
    private static final String TARGETS = "select pn.recipient.targetName from PersonNotificationImpl pn"
            + " where pn.sourceNotification.id = :sourceId";

    @Override
    public RecipientNotification getNotification(long notificationId) {
        // Loaded through the abstract base, so any notification kind comes back; a kind that is
        // not a RecipientNotification gives null, and so does a missing id, since instanceof is
        // false for null.
        Object notification = get(AbstractNotificationImpl.class, notificationId);
        return notification instanceof RecipientNotification ? (RecipientNotification) notification : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<RecipientNotification> getSubscribedNotifications(Collection<Subscription> subscriptions) {
        // Subscriptions are matched by their id against the source notification's subscriptionId.
        List<Long> ids = new ArrayList<Long>();
        for (Subscription subscription : subscriptions) {
            ids.add(subscription.getId());
        }
        // With no subscriptions an empty list is returned without running a query with an empty in
        // list.
        if (ids.isEmpty()) {
            return new ArrayList<RecipientNotification>();
        }
        return getSession().createQuery("from PersonNotificationImpl pn where pn.sourceNotification.subscriptionId in (:ids)")
                .setParameterList("ids", ids)
                .list();
    }

    @Override
    public List<String> getRelatedRecipients(SourceNotification sourceNotification) {
        return targets(TARGETS, sourceNotification);
    }

    /** Those still linked: not delinked. */
    @Override
    public List<String> getLinkedRecipients(SourceNotification sourceNotification) {
        // Example: three person notifications under the source, one DELINKED: getRelatedRecipients
        // gives three names, this two, and getDelinkedRecipients one.
        return targets(TARGETS + " and pn.state <> :delinked", sourceNotification, "delinked", PersonNotificationState.DELINKED);
    }

    @Override
    public List<String> getDeliveredRecipients(SourceNotification sourceNotification) {
        // Only rows whose delivered flag is true; false or null are left out.
        return targets(TARGETS + " and pn.delivered = true", sourceNotification);
    }

    @Override
    public List<String> getDelinkedRecipients(SourceNotification sourceNotification) {
        return targets(TARGETS + " and pn.state = :delinked", sourceNotification, "delinked", PersonNotificationState.DELINKED);
    }

    @Override
    public boolean isRecipientRelated(String entity, long sourceNotificationId, Recipient recipient) {
        // The entity may name an interface that several mapped classes implement: one count each
        List<?> counts = getSession().createQuery("select count(n) from " + entity + " n where n.recipient.id = :recipientId"
                + " and (n.parent.id = :sourceId or n.parent.id in (select p.id from NotificationBase p where p.parent.id = :sourceId))")
                .setParameter("recipientId", recipient.getId())
                .setParameter("sourceId", sourceNotificationId)
                .list();
        // A count over an interface can come back as one row per implementing class, so any row
        // above zero means related; the query matches the recipient's notifications directly under
        // the source or one level lower.
        return counts.stream().anyMatch(count -> ((Number) count).longValue() > 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<RecipientNotification> retrieveRelatedNotifications(Recipient recipient) {
        // Every kind and state of notification of this recipient.
        return findBy("from " + RECIPIENT_NOTIFICATION + " n where n.recipient.id = :recipientId", "recipientId", recipient.getId());
    }

    /** The person's notifications that are still active. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getNotificationIdsByRecipient(Person person) {
        // Uses the active flag, not the state list that PersonNotificationDAOImpl applies.
        return findBy("select pn.id from PersonNotificationImpl pn where pn.person.id = :personId and pn.active = true",
                "personId", person.getId());
    }

    /** The device's notifications that are still active. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getNotificationIdsByRecipient(Device device) {
        return findBy("select dn.id from DeviceNotificationImpl dn where dn.recipient.id = :deviceId and dn.active = true",
                "deviceId", device.getId());
    }

    @Override
    public int countActiveChildNotifications(Notification notification) {
        // Direct children only; a count query returns a row even when it is zero, so the number is
        // present to convert.
        return ((Number) findFirstBy("select count(n) from NotificationBase n where n.parent.id = :id and n.active = true",
                "id", notification.getId())).intValue();
    }

    @Override
    public boolean hasRecipientResponded(long eventId, String targetName) {
        // The stored lower-case target name is compared with the argument lower-cased in the JVM
        // default locale, so case is ignored; targetName must not be null.
        Number count = (Number) findFirstBy("select count(pn) from PersonNotificationImpl pn where pn.event.id = :eventId"
                + " and pn.recipient.lowerTargetName = :name and pn.lastResponseValue is not null",
                "eventId", eventId, "name", targetName.toLowerCase());
        return count.longValue() > 0;
    }

    @SuppressWarnings("unchecked")
    private List<String> targets(String hql, SourceNotification sourceNotification, Object... namesAndValues) {
        // Two slots for the source id pair, then the caller's pairs: with "delinked" and DELINKED
        // the array reads "sourceId", the id, "delinked", DELINKED.
        Object[] parameters = new Object[namesAndValues.length + 2];
        parameters[0] = "sourceId";
        parameters[1] = sourceNotification.getId();
        System.arraycopy(namesAndValues, 0, parameters, 2, namesAndValues.length);
        return findBy(hql, parameters);
    }
}
