package com.mitebex.apex.dao;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;

import java.util.List;
import java.util.UUID;

/** Access to stored live notifications (delivery attempts) and their reply tokens. */
public interface LiveNotificationDAO {

    LiveNotification getNotification(long notificationId);

    void saveOrUpdateNotification(LiveNotification notification);

    /**
     * One look-up takes a UUID, and the next takes its string form.
     */
    LiveNotification getLiveNotificationByUuid(UUID notificationUuid);

    LiveNotification getNotificationByUUID(String uuid);

    List<LiveNotification> getAllNotificationsForPerson(Person person);

    /**
     * Kept in the session for saving. For reading alone there is
     * getAllLiveNotificationsForReadOnly below.
     */
    List<LiveNotification> getAllLiveNotifications(List<Long> notificationIds);

    /** The notifications, loaded only to be read (not kept in the session for saving). */
    List<LiveNotification> getAllLiveNotificationsForReadOnly(List<Long> notificationIds);

    /** The event's live notifications in the state. */
    List<LiveNotification> getLiveNotifications(Event event, LiveNotificationState state);

    /**
     * Up to maxResults notifications of the node in one of the states that have been in it longer
     * than the expiry period (milliseconds).
     */
    List<LiveNotification> queryExpiredNotifications(List<LiveNotificationState> states, long nodeId, long expiryPeriod,
            int maxResults);

    /** Up to batchSize notifications of the node, delivered by the protocol, whose state is to be queried. */
    List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize);

    /**
     * Sets the same state on every id in the list.
     */
    void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds);

    /**
     * Stores all the reply tokens in one call; getLiveNotificationId maps a token back.
     */
    void saveTokenizedLiveNotification(List<TokenizedLiveNotification> tokenizedLiveNotifications);

    /** The live notification a reply token was sent with, or null. */
    Long getLiveNotificationId(String token);
}
