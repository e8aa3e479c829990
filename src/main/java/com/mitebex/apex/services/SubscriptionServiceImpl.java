/*
 * Looks up and creates event domains, and builds subscription source notifications for an event,
 * all through the one GenericDAOImpl field, which setGenericDAO must set before any other call.
 * The domain look-ups share one name query and append their own organization condition to it.
 * createNotificationForSubscription loads the event once. For each creation data entry it then
 * builds a notification, reads the recipient ids with native SQL, attaches each recipient, links
 * the notification to the event, and saves it before reading its id for the result.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.GroupableRecipientImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.services.view.SubscriptionService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Event domains (EventDomainImpl on ev_dmns) and the source notifications of an event made for subscriptions (their
 * recipients from sub_recipients), through the generic DAO.
 */
public class SubscriptionServiceImpl extends AlarmPointObject implements SubscriptionService {

	/**
	 * Compares the lowercased stored name with a parameter that callers always bind lowercased, so
	 * "Ops" and "OPS" both match a domain named "ops"; each caller appends an "and" condition for
	 * the organization.
	 */
	private static final String DOMAIN = "from EventDomainImpl d where lower(d.name) = :name";

	private GenericDAOImpl genericDAO;

	@Override
	public boolean checkIfEventDomainNameInUse(long eventDomainId, String name, long orgId) {
		// The count is limited to the organization and skips the domain's own id, so a domain
		// being renamed does not clash with itself; a count above 0 means another domain holds the
		// name. A null name throws NullPointerException at toLowerCase.
		Number count = (Number) genericDAO.findFirstBy("select count(d) " + DOMAIN + " and d.organization.id = :orgId and d.id <> :id",
				"name", name.toLowerCase(), "orgId", orgId, "id", eventDomainId);
		return count.longValue() > 0;
	}

	/** A new event domain of the name in the organization, stored. */
	@Override
	public EventDomain createEventDomain(String name, Organization organization, boolean integration) {
		EventDomainImpl domain = new EventDomainImpl();
		domain.setName(name);
		domain.setOrganization(organization);
		genericDAO.saveOrUpdate(domain);
		return domain;
	}

	@Override
	public EventDomain getEventDomainByName(String name, long orgId) {
		return (EventDomain) genericDAO.findFirstBy(DOMAIN + " and d.organization.id = :orgId", "name", name.toLowerCase(), "orgId", orgId);
	}

	@Override
	public EventDomain getEventDomainByName(String name, String companyName) {
		return (EventDomain) genericDAO.findFirstBy(DOMAIN + " and d.organization.name = :companyName", "name", name.toLowerCase(),
				"companyName", companyName);
	}

	/** Without a sender there is no organization to look in: null. */
	@Override
	public EventDomain getEventDomainByName(String name, Person sender) {
		// The sender's organization must be set, or getId throws NullPointerException.
		return sender == null ? null : getEventDomainByName(name, sender.getOrganization().getId());
	}

	/**
	 * For each subscription a SUBSCRIPTION source notification of the event, limited to the device names given, whose
	 * recipients are the subscription's; sent now (no delay).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionNotificationCreationResult> createNotificationForSubscription(long eventId,
			List<SubscriptionNotificationCreationData> creationData) {
		// The event is loaded once and shared by every notification; if it is missing, the first
		// addSourceNotification call throws NullPointerException, while an empty creationData
		// returns an empty list.
		Event event = genericDAO.get(EventImpl.class, eventId);
		List<SubscriptionNotificationCreationResult> results = new ArrayList<SubscriptionNotificationCreationResult>();
		for (SubscriptionNotificationCreationData data : creationData) {
			SourceNotificationImpl notification = new SourceNotificationImpl();
			notification.setEvent(event);
			notification.setType(NotificationType.SUBSCRIPTION);
			notification.setSubscriptionId(data.getId());
			// Null filters leave the notification's own filter collection untouched.
			if (data.getDeviceFilters() != null) {
				notification.getDeviceFilters().addAll(data.getDeviceFilters());
			}
			// Ordering by recipient_id makes the ids in the result ascending: rows 7 and 3 give
			// [3, 7].
			List<Long> recipientIds = genericDAO.getSession()
					.createSQLQuery("select recipient_id from sub_recipients where sub_id = :id order by recipient_id")
					.setParameter("id", data.getId())
					.list();
			List<Long> ids = new ArrayList<Long>();
			for (Object id : recipientIds) {
				// Native query rows are read through Number, so any integral column type converts
				// to long; the same id both fills the result and loads the recipient.
				ids.add(((Number) id).longValue());
				notification.addRecipient(genericDAO.get(GroupableRecipientImpl.class, ((Number) id).longValue()));
			}
			event.addSourceNotification(notification);
			// The id is read only after saveOrUpdate, so an identifier assigned on save is the one
			// that goes into the result.
			genericDAO.saveOrUpdate(notification);
			results.add(new SubscriptionNotificationCreationResult(notification.getId(), ids, 0));
		}
		return results;
	}

	public void setGenericDAO(GenericDAOImpl genericDAO) {
		this.genericDAO = genericDAO;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient) {
		// Only subscriptions that are not deleted (deletedId -1) and that have the recipient among
		// their recipients are returned.
		return genericDAO.getSession().createQuery("select s from SubscriptionImpl s join s.recipients r"
				+ " where r.id = :recipientId and s.deletedId = -1")
				.setParameter("recipientId", recipient.getId())
				.list();
	}

	/** The device names of the subscription domain's form; null for no such domain. */
	@Override
	public SubscriptionFormDeviceFilter getDeviceFilterBySubscriptionDomainId(long subscriptionDomainId) {
		SubscriptionDomainImpl domain = genericDAO.get(SubscriptionDomainImpl.class, subscriptionDomainId);
		if (domain == null) {
			return null;
		}
		SubscriptionFormDeviceFilter filter = new SubscriptionFormDeviceFilter();
		// Only the names are copied, in the order the domain yields them.
		for (OrgDeviceName deviceName : domain.getDeviceNames()) {
			filter.getDeviceNames().add(deviceName.getName());
		}
		return filter;
	}
}
