package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.services.node.EventService;

import java.util.Date;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Events through the event DAO (EventImpl on evs), their source notifications and their termination. The generic DAO
 * stores what the event DAO does not.
 */
public class EventServiceImpl extends AlarmPointObject implements EventService {

	private EventDAO eventDAO;
	private GenericDAOImpl genericDAO;
	private NotificationDAO notificationDAO;

	@Override
	public Event getEvent(long eventId) {
		return eventDAO.getEvent(eventId);
	}

	@Override
	public long getEventIdByPersonNotificationId(long personNotificationId) {
		PersonNotification notification = notificationDAO.get(personNotificationId, PersonNotification.class);
		// A notification id that finds nothing gives 0 instead of throwing.
		return notification == null ? 0 : notification.getEventId();
	}

	/** The recipient that owns the event: the first whose notification of one of its source notifications responded. */
	@Override
	public Long getEventOwner(long eventId) {
		// Source notifications are tried in the order the event returns them. The first one with
		// an owner decides, and the rest are not looked at.
		for (SourceNotification source : getEvent(eventId).getSourceNotifications()) {
			Long owner = notificationDAO.getNotificationOwner(source.getId());
			if (owner != null) {
				return owner;
			}
		}
		return null;
	}

	@Override
	public void saveOrUpdateEvent(Event event) {
		genericDAO.saveOrUpdate(event);
	}

	@Override
	public void persistNow(Event event) {
		// The flush sends the write to the database now instead of at commit, so later queries in
		// the same session see it.
		genericDAO.saveOrUpdate(event);
		genericDAO.flush();
	}

	/** A new source notification of the event (REGULAR, not yet active), stored with it. */
	@Override
	public SourceNotification createNotificationForEvent(long eventId) {
		Event event = getEvent(eventId);
		SourceNotificationImpl notification = new SourceNotificationImpl();
		notification.setEvent(event);
		notification.setType(NotificationType.REGULAR);
		// The notification is added to the event as well as saved, so the loaded event lists it
		// without a reload.
		event.addSourceNotification(notification);
		genericDAO.saveOrUpdate(notification);
		return notification;
	}

	/** Events here carry no fill count, so it does not apply. */
	@Override
	public Boolean isFillCountMet(Event event) {
		return null;
	}

	@Override
	public void persistEventTermination(Event event, EventStatus status) {
		event.setStatus(status);
		// The termination date is this server's current time.
		event.setTerminationDate(new Date());
		genericDAO.saveOrUpdate(event);
	}

	/**
	 * The live subscriptions of the live subscription domains of the event's domain, one in each row, fetched
	 * fetchSize at a time; null for an event of no domain.
	 */
	@Override
	public ScrollableResults getBatchedSubscriptionsForEvent(Event event, int fetchSize) {
		if (event.getDomain() == null) {
			return null;
		}
		// A deletedId of -1 marks a live row, and both the subscription and its domain must be
		// live. Ordering by id keeps the batches stable. The cursor is forward-only, so rows are
		// read once and in order, and the caller must close the results.
		return genericDAO.getSession().createQuery("select s from SubscriptionImpl s join s.subscriptionDomain d"
				+ " where d.eventDomain.id = :domainId and s.deletedId = -1 and d.deletedId = -1 order by s.id")
				.setParameter("domainId", event.getDomain().getId())
				.setFetchSize(fetchSize)
				.scroll(ScrollMode.FORWARD_ONLY);
	}

	// What rests on the conclusion notifications the presentation scripts make (the script engine is outside the
	// project)

	/** An event that makes no conclusion notification has nothing to conclude. */
	@Override
	public void handleEventConclusion(Event event, NotificationEventContext context) {
		if (event.shouldCreateConclusionNotification()) {
			throw new UnsupportedOperationException("handleEventConclusion");
		}
	}

	public void setEventDAO(EventDAO eventDAO) {
		this.eventDAO = eventDAO;
	}

	public void setGenericDAO(GenericDAOImpl genericDAO) {
		this.genericDAO = genericDAO;
	}

	public void setNotificationDAO(NotificationDAO notificationDAO) {
		this.notificationDAO = notificationDAO;
	}
}
