/*
 * Loads, saves and queries the notifications of events, whose kinds share the base class
 * AbstractNotificationImpl, so lookups load the base class or NotificationBase and then check or
 * cast to the kind asked for. delinkNotifications is the main write path: it gathers the chosen
 * notifications with all their descendants, marks them inactive, cancels the person notifications,
 * deletes their pending notification events and hands the Apple push device notifications to a
 * callback the caller gives. The counts come from single HQL count queries, and the content
 * methods filter a field map down to its non-null values. The interaction context and phone
 * methods throw UnsupportedOperationException.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The notifications of events' trees (notification.hbm.xml: one table, ntfns, for every kind; the recipient
 * notifications' own columns in recipient_ntfn).
 */
public class NotificationDAOImpl extends GenericDAOImpl implements NotificationDAO {

    /** The notification of the id, of any kind; null when there is none or it is not of the type. */
    @Override
    public <T> T get(long notificationId, Class<? super T> type) {
        // Loading the base class finds a notification of any kind; isInstance then turns a wrong
        // kind, or the null of a missing id, into null instead of a ClassCastException.
        Object notification = getSession().get(AbstractNotificationImpl.class, notificationId);
        @SuppressWarnings("unchecked")
        T found = type.isInstance(notification) ? (T) notification : null;
        return found;
    }

    @Override
    public Notification getNotificationByUuid(String notificationUuid) {
        // UUID.fromString rejects text that is not a UUID before the query runs; null when no
        // notification has the UUID.
        return (Notification) findFirstBy("from NotificationBase where uuid = :uuid", "uuid", UUID.fromString(notificationUuid));
    }

    @Override
    public void saveOrUpdate(Notification notification) {
        super.saveOrUpdate(notification);
    }

    @Override
    public void refresh(Notification notification) {
        // refresh reloads the notification's state from the database, replacing changes not yet
        // flushed.
        getSession().refresh(notification);
    }

    @Override
    public void evict(Object entity) {
        // Once evicted, the entity is detached and later changes to it are not flushed.
        getSession().evict(entity);
    }

    @Override
    public DeviceNotification castToDeviceNotification(Notification notification) {
        // The cast applies to what NotificationBase.getImplementation returns and throws
        // ClassCastException when that is not a device notification; the three casts below work
        // the same way.
        return (DeviceNotification) NotificationBase.getImplementation(notification);
    }

    @Override
    public PersonNotification castToPersonNotification(Notification notification) {
        return (PersonNotification) NotificationBase.getImplementation(notification);
    }

    @Override
    public TeamNotification castToTeamNotification(Notification notification) {
        return (TeamNotification) NotificationBase.getImplementation(notification);
    }

    @Override
    public GroupNotification castToGroupNotification(Notification notification) {
        return (GroupNotification) NotificationBase.getImplementation(notification);
    }

    /**
     * Ends the event's notifications of the ids with all below them: each is no longer active, a person notification is
     * DELINKED and CANCELLED, and their waiting notification events go. The notifier is handed the (person
     * notification, device) pairs of the Apple push devices delinked, when there are any.
     */
    @Override
    public void delinkNotifications(long eventId, Collection<Long> notificationIds, long companyId,
            ResponseChoiceAction responseChoiceAction, Consumer<List<Pair<Long, Long>>> applePushNotifier) {
        // The LinkedHashSet keeps the order the ids came in, each listed notification before its
        // descendants, and holds a notification once even when it is both listed and below another
        // listed one.
        Set<AbstractNotificationImpl> delinked = new LinkedHashSet<AbstractNotificationImpl>();
        for (Long id : notificationIds) {
            AbstractNotificationImpl notification = getSession().get(AbstractNotificationImpl.class, id);
            // Ids with no notification, or whose notification belongs to another event, are
            // skipped without error: with eventId 7, a listed notification of event 8 is not
            // added, nor are the descendants reached through it.
            if (notification != null && notification.getEventId() == eventId) {
                delinked.add(notification);
                // Descendants are added without a check of their own event id.
                for (Notification below : notification.getChildrenRecursive()) {
                    delinked.add((AbstractNotificationImpl) below);
                }
            }
        }
        List<Pair<Long, Long>> applePush = new ArrayList<Pair<Long, Long>>();
        for (AbstractNotificationImpl notification : delinked) {
            // Every gathered notification is made inactive, whatever its kind.
            notification.setActive(false);
            if (notification instanceof PersonNotificationImpl) {
                PersonNotificationImpl person = (PersonNotificationImpl) notification;
                person.setState(PersonNotificationState.DELINKED);
                person.setDeliveryStatus(DeliveryStatus.CANCELLED);
            } else if (notification instanceof DeviceNotification
                    && ((DeviceNotification) notification).getDevice().getType() == DeviceType.APPLE_PUSH) {
                // The pair is the parent's id and the device notification's recipient id, for
                // Apple push devices only; device notifications of other types are only made
                // inactive.
                applePush.add(Pair.of(notification.getParent().getId(),
                        ((DeviceNotification) notification).getRecipientId()));
            }
            // One bulk delete runs per gathered notification, so a tree of five notifications
            // issues five deletes; they go past the session, so notification events already loaded
            // stay in memory.
            getSession().createQuery("delete from NotificationEventImpl where targetNotification = :notification")
                    .setParameter("notification", notification)
                    .executeUpdate();
        }
        // The notifier is not called when no Apple push device notification was gathered, so it
        // never receives an empty list.
        if (!applePush.isEmpty()) {
            applePushNotifier.accept(applePush);
        }
    }

    /** The recipient of the event's person notification that owns it: the first that responded, or null. */
    @Override
    public Long getNotificationOwner(long notificationId) {
        // Ordered by lastResponseReceived ascending, so the first to respond among the person
        // notifications made from this source notification is the owner; null when nobody has
        // responded.
        return (Long) findFirstBy("select pn.person.id from PersonNotificationImpl pn where pn.sourceNotification.id = :id"
                + " and pn.lastResponseValue is not null order by pn.lastResponseReceived", "id", notificationId);
    }

    /** The content fields whose values can be stored, in their order. */
    @Override
    public Map<String, CommodityField> getSerializableTransientContent(LiveNotification live) {
        Event event = live.getEvent();
        Map<String, CommodityField> content = new LinkedHashMap<String, CommodityField>();
        // Without an event, or an event without a commodity, the map stays empty and an empty map
        // is returned.
        if (event != null && event.hasEventCommodity()) {
            content.putAll(event.getEventCommodity().getData());
        }
        return getSerializableTransientContent(content);
    }

    @Override
    public Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content) {
        // The input order is kept and entries with a null value are dropped, so {a=x, b=null}
        // yields {a=x}; the input map itself is left unchanged.
        Map<String, CommodityField> serializable = new LinkedHashMap<String, CommodityField>();
        for (Map.Entry<String, CommodityField> field : content.entrySet()) {
            if (field.getValue() != null) {
                serializable.put(field.getKey(), field.getValue());
            }
        }
        return serializable;
    }

    /** Whether no source notification of the event is still active. */
    @Override
    public boolean sourceNotificationsCompleted(Event event) {
        // True when the count of active source notifications is 0, which includes an event that
        // has no source notifications at all.
        Number active = (Number) findFirstBy("select count(n) from SourceNotificationImpl n where n.event.id = :eventId"
                + " and n.active = true", "eventId", event.getId());
        return active.longValue() == 0;
    }

    @Override
    public Long getNotificationEventId(Long notificationId) {
        // Null when no notification has the id.
        return (Long) findFirstBy("select n.event.id from NotificationBase n where n.id = :id", "id", notificationId);
    }

    /** The last response of the person notification of the id, or of the person notification above it. */
    @Override
    public String getUserLastResponse(Long notificationId, Long eventId) {
        // Matches the person notification itself, or one whose child or grandchild has the id;
        // both routes are limited to the event, so an id from another event yields null.
        return (String) findFirstBy("select pn.lastResponseValue from PersonNotificationImpl pn where pn.event.id = :eventId"
                + " and (pn.id = :id or exists (from NotificationBase n where n.id = :id and (n.parent = pn or n.parent.parent = pn)))",
                "eventId", eventId, "id", notificationId);
    }

    /** Whether the recipient's notification of the event last responded with the response (any case). */
    @Override
    public boolean hasResponse(Long eventId, Long recipientId, String response) {
        // Both sides are lower-cased, so a stored YES matches an asked yes; a null stored response
        // never matches.
        Number count = (Number) findFirstBy("select count(pn) from PersonNotificationImpl pn where pn.event.id = :eventId"
                + " and pn.recipient.id = :recipientId and lower(pn.lastResponseValue) = :response",
                "eventId", eventId, "recipientId", recipientId, "response", response.toLowerCase());
        return count.longValue() > 0;
    }

    /** The device notifications of the organization's events, of the device type, that were delivered. */
    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType) {
        // Counts device notifications whose parent person notification is marked delivered, not by
        // any status of the device notification; the organization is matched on the event's
        // companyId.
        return ((Number) findFirstBy("select count(dn) from DeviceNotificationImpl dn, PersonNotificationImpl pn"
                + " where dn.parent = pn and pn.delivered = true and dn.event.companyId = :orgId and dn.device.type = :type",
                "orgId", orgId, "type", deviceType)).intValue();
    }

    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType, long eventId) {
        // The same count, narrowed to one event.
        return ((Number) findFirstBy("select count(dn) from DeviceNotificationImpl dn, PersonNotificationImpl pn"
                + " where dn.parent = pn and pn.delivered = true and dn.event.companyId = :orgId and dn.device.type = :type"
                + " and dn.event.id = :eventId", "orgId", orgId, "type", deviceType, "eventId", eventId)).intValue();
    }

    /** The voice notifications of the event that are queued or were delivered. */
    @Override
    public int getInProgressOrDeliveredVoiceNotificationCount(long eventId, long orgId) {
        // A voice notification counts once it has made at least one attempt, whatever the outcome;
        // only devices of type VOICE are counted.
        return ((Number) findFirstBy("select count(dn) from DeviceNotificationImpl dn where dn.event.id = :eventId"
                + " and dn.event.companyId = :orgId and dn.device.type = :type and dn.numberOfAttemptsMade > 0",
                "eventId", eventId, "orgId", orgId, "type", DeviceType.VOICE)).intValue();
    }

    // What rests on the script engine (interaction contexts of processes), the phone engine (call durations, the phone
    // introduction) and their data, which the project does not hold
    @Override
    public InteractionContext getInteractionContext(long notificationId) {
        // Like the methods below it, does nothing but throw UnsupportedOperationException with its
        // own name.
        throw new UnsupportedOperationException("getInteractionContext");
    }

    @Override
    public ConclusionNotificationContextKey prepareConclusionInteractionContextKeys(long notificationId) {
        throw new UnsupportedOperationException("prepareConclusionInteractionContextKeys");
    }

    @Override
    public InteractionContext getConclusionInteractionContext(PersonNotification notification, ScriptObjectProxy scriptObjectProxy,
            ScriptPackageVersion scriptPackageVersion, long processId) {
        throw new UnsupportedOperationException("getConclusionInteractionContext");
    }

    @Override
    public boolean isNotificationBypassPhoneIntro(List<Long> notificationIds) {
        throw new UnsupportedOperationException("isNotificationBypassPhoneIntro");
    }

    @Override
    public boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds) {
        throw new UnsupportedOperationException("isNotificationBypassPhoneIntroConst");
    }

    @Override
    public boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds) {
        throw new UnsupportedOperationException("isNotificationBypassPhoneIntroSet");
    }

    @Override
    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long orgId) {
        throw new UnsupportedOperationException("getTotalVoiceNotificationDurationInSecondsForTrialCompany");
    }
}
