package com.mitebex.apex.services.view;

import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;

/**
 * Event domains, subscriptions and the notifications made for them; the methods are those the
 * services and the event runner call.
 */
public interface SubscriptionService {

    /**
     * Whether an event domain of the name exists in the organization, other than the one with
     * the given id (-1: none excluded).
     */
    boolean checkIfEventDomainNameInUse(long eventDomainId, String name, long orgId);

    /**
     * For a new domain, calling checkIfEventDomainNameInUse with id -1 checks the name without
     * excluding any domain.
     */
    EventDomain createEventDomain(String name, Organization organization, boolean integration);

    /**
     * The three getEventDomainByName overloads give the organization as an id, a company name or
     * the sender's organization.
     */
    EventDomain getEventDomainByName(String name, long orgId);

    /** The event domain of the name in the organization the company name names. */
    EventDomain getEventDomainByName(String name, String companyName);

    /** The event domain of the name in the sender's organization. */
    EventDomain getEventDomainByName(String name, Person sender);

    /**
     * The recipient is the only argument, so no event domain narrows the result.
     */
    Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient);

    /** The device filter of the subscription form of the subscription domain, or null. */
    SubscriptionFormDeviceFilter getDeviceFilterBySubscriptionDomainId(long subscriptionDomainId);

    /**
     * Creates a source notification of the event for each subscription, limited to its device
     * names; one result for each notification created.
     */
    List<SubscriptionNotificationCreationResult> createNotificationForSubscription(long eventId,
            List<SubscriptionNotificationCreationData> creationData);
}
