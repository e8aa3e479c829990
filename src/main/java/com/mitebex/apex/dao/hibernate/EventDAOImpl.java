package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;

import java.sql.Timestamp;
import java.util.List;

/** Events (EventImpl on evs). */
public class EventDAOImpl extends GenericDAOImpl implements EventDAO {

    @Override
    public Event getEvent(long eventId) {
        return get(EventImpl.class, eventId);
    }

    /** The events made before the expiry time: the terminated ones, and the active ones too when asked. */
    @Override
    @SuppressWarnings("unchecked")
    public List<Event> getExpiredEvents(Timestamp expiryTime, boolean includesActive) {
        // When :includesActive is true, the status test is skipped and every event made before the
        // expiry time is returned. When it is false, ACTIVE events are left out. Rows come in id
        // order.
        return getSession().createQuery("from EventImpl where creationDate < :expiryTime"
                + " and (:includesActive = true or status <> :active) order by id")
                .setParameter("expiryTime", expiryTime)
                .setParameter("includesActive", includesActive)
                .setParameter("active", EventStatus.ACTIVE)
                .list();
    }
}
