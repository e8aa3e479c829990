/*
 * Reads and saves person notifications, mostly through two shared HQL strings. ACTIVE keeps a
 * person's notifications in the active states whose event is ACTIVE, and PRESENTABLE also requires
 * that the given device holds a device notification under them. activeQuery binds the person and
 * the state list to either string; callers prepend a select of ids or append an ordering, and the
 * device methods also bind deviceId. getPresentableNtfnsForDevice then filters the query result in
 * memory by excluded ids and by the preview flag.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.PersonNotificationDAO;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.query.Query;

/**
 * Person notifications (ntfns rows of kind PERSON with their recipient_ntfn row). A person's active notifications are
 * those in the active states (PersonNotificationState.getActiveStates) of events still running.
 */
public class PersonNotificationDAOImpl extends GenericDAOImpl implements PersonNotificationDAO {

    /**
     * The event status is compared with the enum constant by its fully qualified name inside the
     * HQL, so no parameter is bound for it.
     */
    private static final String ACTIVE = "from PersonNotificationImpl pn where pn.person.id = :personId and pn.state in (:states)"
            + " and pn.event.status = com.mitebex.apex.model.event.EventStatus.ACTIVE";
    /**
     * A null deviceId switches the exists check off through "is null or", so every active
     * notification counts; otherwise a DeviceNotificationImpl under pn for that device must exist.
     */
    private static final String PRESENTABLE = ACTIVE
            + " and (:deviceId is null or exists (from DeviceNotificationImpl dn where dn.parent = pn and dn.recipient.id = :deviceId))";

    @Override
    public PersonNotification getNotification(long notificationId) {
        return get(PersonNotificationImpl.class, notificationId);
    }

    @Override
    public PersonNotification getNotificationByUUID(UUID uuid) {
        return (PersonNotification) findFirstBy("from PersonNotificationImpl where uuid = :uuid", "uuid", uuid);
    }

    @Override
    public void saveOrUpdateNotification(PersonNotification notification) {
        saveOrUpdate(notification);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getActiveNotificationIds(long personId, ResponseOrder order) {
        // Prepending "select pn.id" turns ACTIVE into a query of ids.
        return activeQuery("select pn.id " + ACTIVE + orderBy(order), personId).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PersonNotification> getActiveNotifications(Person person) {
        return activeQuery(ACTIVE + " order by pn.creationDate", person.getId()).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getPresentableNtfnIdsForDevice(long personId, long deviceId, ResponseOrder order) {
        // deviceId is a primitive long here, so the null branch of PRESENTABLE never applies.
        return activeQuery("select pn.id " + PRESENTABLE + orderBy(order), personId).setParameter("deviceId", deviceId).list();
    }

    @Override
    public List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds) {
        return getPresentableNtfnsForDevice(personId, deviceId, excludeIds, false);
    }

    /** Without the preview, the notifications of events shown as a preview are left out. */
    @Override
    @SuppressWarnings("unchecked")
    public List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds,
            boolean includePreview) {
        List<PersonNotification> presentable = new ArrayList<PersonNotification>();
        // deviceId may be null here, which keeps all the person's active notifications.
        List<PersonNotification> found = activeQuery(PRESENTABLE + " order by pn.creationDate", personId)
                .setParameter("deviceId", deviceId).list();
        for (PersonNotification notification : found) {
            // A null excludeIds excludes nothing; without includePreview, a notification whose
            // event metadata is a preview is dropped even when its id is not excluded.
            if ((excludeIds == null || !excludeIds.contains(notification.getId()))
                    && (includePreview || !notification.getEvent().getEventMetadata().isPreview())) {
                presentable.add(notification);
            }
        }
        return presentable;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId) {
        // Same query as getActiveNotifications, with the person id given directly.
        return activeQuery(ACTIVE + " order by pn.creationDate", personId).list();
    }

    @Override
    public boolean isDelinked(long notificationId) {
        PersonNotification notification = getNotification(notificationId);
        // A missing notification counts as not delinked.
        return notification != null && notification.getState() == PersonNotificationState.DELINKED;
    }

    @SuppressWarnings("rawtypes")
    private Query activeQuery(String hql, long personId) {
        // Binds the two parameters both ACTIVE and PRESENTABLE need; setParameterList expands
        // :states into the in list, and deviceId is left to the caller.
        return getSession().createQuery(hql)
                .setParameter("personId", personId)
                .setParameterList("states", activeStates());
    }

    private static List<PersonNotificationState> activeStates() {
        List<PersonNotificationState> states = new ArrayList<PersonNotificationState>();
        for (PersonNotificationState state : PersonNotificationState.values()) {
            // getActiveStates holds state names, so each enum value whose name is listed is kept;
            // the query then receives the enum values, not the names.
            if (PersonNotificationState.getActiveStates().contains(state.getName())) {
                states.add(state);
            }
        }
        return states;
    }

    /** The order names no way of ordering yet: oldest first. */
    private static String orderBy(ResponseOrder order) {
        return " order by pn.creationDate";
    }
}
