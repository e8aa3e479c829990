package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;

import java.util.Collection;

/**
 * Data access contract for subscriptions: clean-up when a person or event domains go.
 */
public interface SubscriptionDAO {

    /** Removes the event domains of the organization and what subscribes to them. */
    void removeEventDomains(String orgId, Collection<String> eventDomainIds);

    /** Removes the subscriptions made for the person. */
    void removeSubscriptionsForRecipient(Person person);

    /** Removes the person from the recipients of subscriptions. */
    void removeRecipientFromSubscriptions(Person person);

    /** Removes the person from the managers of subscriptions. */
    void removeManagerFromSubscriptions(Person person);
}
