/*
 * Reads and updates live notifications through the shared session and keeps the reply tokens that
 * point back to them. Lookups go by id, UUID, person, event and state, or age. The batch reads and
 * the state update take lists of ids and return at once, or do nothing, when the list is empty.
 * Tokens are written with one native insert each and read back as the id of the notification they
 * name.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Live notifications, the attempts to deliver to devices (ntfns rows of kind LIVE), and the reply tokens sent with them
 * (live_ntfn_tokens). Live notifications carry no node, so every node is given them.
 */
public class LiveNotificationDAOImpl extends GenericDAOImpl implements LiveNotificationDAO {

    @Override
    public LiveNotification getNotification(long notificationId) {
        return get(LiveNotificationImpl.class, notificationId);
    }

    @Override
    public void saveOrUpdateNotification(LiveNotification notification) {
        saveOrUpdate(notification);
    }

    @Override
    public LiveNotification getLiveNotificationByUuid(UUID notificationUuid) {
        // Null when no live notification has the UUID.
        return (LiveNotification) findFirstBy("from LiveNotificationImpl where uuid = :uuid", "uuid", notificationUuid);
    }

    @Override
    public LiveNotification getNotificationByUUID(String uuid) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, before any
        // query runs.
        return getLiveNotificationByUuid(UUID.fromString(uuid));
    }

    /** The live notifications below the person's device notifications. */
    @Override
    @SuppressWarnings("unchecked")
    public List<LiveNotification> getAllNotificationsForPerson(Person person) {
        // Matches the live notifications two levels below a person notification of the person,
        // joined through ln.parent.parent, ordered by id.
        return findBy("select ln from LiveNotificationImpl ln, PersonNotificationImpl pn where ln.parent.parent = pn"
                + " and pn.person.id = :personId order by ln.id", "personId", person.getId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LiveNotification> getAllLiveNotifications(List<Long> notificationIds) {
        // An empty list returns a new empty list at once, since an in list with no values is not
        // valid in most SQL dialects.
        if (notificationIds.isEmpty()) {
            return new ArrayList<LiveNotification>();
        }
        return getSession().createQuery("from LiveNotificationImpl where id in (:ids) order by id")
                .setParameterList("ids", notificationIds)
                .list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LiveNotification> getAllLiveNotificationsForReadOnly(List<Long> notificationIds) {
        if (notificationIds.isEmpty()) {
            return new ArrayList<LiveNotification>();
        }
        // setReadOnly(true) keeps the session from checking these entities for changes at flush,
        // so changes made to them are not written back.
        return getSession().createQuery("from LiveNotificationImpl where id in (:ids) order by id")
                .setParameterList("ids", notificationIds)
                .setReadOnly(true)
                .list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<LiveNotification> getLiveNotifications(Event event, LiveNotificationState state) {
        return findBy("from LiveNotificationImpl where event.id = :eventId and state = :state order by id",
                "eventId", event.getId(), "state", state);
    }

    /** Those in the states made longer than the expiry period ago, at most maxResults of them. */
    @Override
    @SuppressWarnings("unchecked")
    public List<LiveNotification> queryExpiredNotifications(List<LiveNotificationState> states, long nodeId, long expiryPeriod,
            int maxResults) {
        // The cutoff uses the server clock: with an expiry period of 3,600,000 ms, notifications
        // created more than an hour ago match; setMaxResults caps the batch at maxResults, lowest
        // ids first.
        return getSession().createQuery("from LiveNotificationImpl where state in (:states) and creationDate < :expiry order by id")
                .setParameterList("states", states)
                .setParameter("expiry", new Date(System.currentTimeMillis() - expiryPeriod))
                .setMaxResults(maxResults)
                .list();
    }

    @Override
    public void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds) {
        // Nothing runs for an empty id list; the bulk update goes past the session, so live
        // notifications already loaded keep their old state in memory until refreshed.
        if (!liveNotificationIds.isEmpty()) {
            getSession().createQuery("update LiveNotificationImpl set state = :state where id in (:ids)")
                    .setParameter("state", state)
                    .setParameterList("ids", liveNotificationIds)
                    .executeUpdate();
        }
    }

    @Override
    public void saveTokenizedLiveNotification(List<TokenizedLiveNotification> tokenizedLiveNotifications) {
        // One native insert per token, in list order; an empty list writes nothing.
        for (TokenizedLiveNotification tokenized : tokenizedLiveNotifications) {
            getSession().createSQLQuery("insert into live_ntfn_tokens (token, ntfn_id) values (:token, :id)")
                    .setParameter("token", tokenized.getToken())
                    .setParameter("id", tokenized.getLiveNotificationId())
                    .executeUpdate();
        }
    }

    @Override
    public Long getLiveNotificationId(String token) {
        // uniqueResult throws when more than one row holds the token, and gives null when none
        // does.
        Object id = getSession().createSQLQuery("select ntfn_id from live_ntfn_tokens where token = :token")
                .setParameter("token", token)
                .uniqueResult();
        // The native column comes back as a Number of the driver's choosing, hence the conversion
        // to long.
        return id == null ? null : ((Number) id).longValue();
    }

    // What rests on the device engines that deliver by the protocols, which the project does not hold
    @Override
    public List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize) {
        // Throws for every protocol, node and batch size.
        throw new UnsupportedOperationException("findQueryableNotifications");
    }
}
