/*
 * Reads and writes source notifications and the recipient notifications under them, mixing native
 * SQL on sns_recipients and recipients with HQL on the notification entities. Lookups by recipient
 * reach two levels below the source notification: its children and their children. Target names
 * are lowercased before they are compared with each recipient's lowerTargetName.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;

import java.util.Collections;
import java.util.List;

/**
 * Source notifications (ntfns rows of kind SOURCE; the recipients they resolved to in sns_recipients) and the recipient
 * notifications below them.
 */
public class SourceNotificationDAOImpl extends GenericDAOImpl implements SourceNotificationDAO {

    @Override
    public int retrieveRecipientCount(long sourceNotificationId) {
        // count(*) comes back as a Number whose exact class depends on the driver, so it is
        // narrowed through Number; a notification with no rows counts 0.
        return ((Number) getSession().createSQLQuery("select count(*) from sns_recipients where ntfn_id = :id")
                .setParameter("id", sourceNotificationId)
                .uniqueResult()).intValue();
    }

    /** The recipients' uuid, target name and category, by target name, at most limit of them. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Object[]> getRecipients(long sourceNotificationId, int limit) {
        // The uuid is cast to varchar in SQL, so the first element of each row arrives as text.
        // Rows are sorted by target name before setMaxResults cuts the list, so the first limit
        // names in that order are kept.
        return getSession().createSQLQuery("select cast(r.uuid as varchar), r.target_name, r.recipient_cat from sns_recipients s"
                + " join recipients r on r.recipient_id = s.recipient_id where s.ntfn_id = :id order by r.target_name")
                .setParameter("id", sourceNotificationId)
                .setMaxResults(limit)
                .list();
    }

    @Override
    public SourceNotification getNotification(long notificationId) {
        return get(SourceNotificationImpl.class, notificationId);
    }

    @Override
    public void saveOrUpdateNotification(SourceNotification notification) {
        saveOrUpdate(notification);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId) {
        return findBy("from SourceNotificationImpl where subscriptionId = :subscriptionId", "subscriptionId", subscriptionId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getSourceNotificationIdsByEventId(long eventId) {
        // Only ids are selected, so no notification entity is loaded.
        return findBy("select id from SourceNotificationImpl where event.id = :eventId", "eventId", eventId);
    }

    /** The notifications under the source notification (its children and theirs) that went to the target names. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getRelatedRecipientNotificationIds(long parentNotificationId, List<String> targetNames) {
        // targetNames must not be null. An empty list returns at once and no query runs.
        if (targetNames.isEmpty()) {
            return Collections.emptyList();
        }
        // The parent test covers two levels: n is a child of the source notification, or a child
        // of one of its children. Names are lowered to match lowerTargetName, e.g. "Ops.Team"
        // matches "ops.team".
        return getSession().createQuery("select n.id from PersonNotificationImpl n where (n.parent.id = :id"
                + " or n.parent.id in (select p.id from NotificationBase p where p.parent.id = :id))"
                + " and n.recipient.lowerTargetName in (:names)")
                .setParameter("id", parentNotificationId)
                .setParameterList("names", lowerCase(targetNames))
                .list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getRecipientNotificationIds(long sourceNotificationId, Recipient recipient) {
        // The same two-level parent test as the lookup by target name, narrowed here to one
        // recipient's id; recipient must not be null.
        return getSession().createQuery("select n.id from com.mitebex.apex.model.notifications.RecipientNotificationImpl n"
                + " where n.recipient.id = :recipientId and (n.parent.id = :id"
                + " or n.parent.id in (select p.id from NotificationBase p where p.parent.id = :id))")
                .setParameter("id", sourceNotificationId)
                .setParameter("recipientId", recipient.getId())
                .list();
    }

    private static List<String> lowerCase(List<String> names) {
        // toLowerCase with no argument follows the default locale's rules.
        return names.stream().map(String::toLowerCase).collect(java.util.stream.Collectors.toList());
    }
}
