package com.mitebex.apex.model;

import java.util.Collection;

/**
 * A domain of events of an organization, with the subscription domains under it.
 */
public interface EventDomain extends Comparable<EventDomain> {
    long getId();

    String getName();

    boolean isNew();

    Collection<SubscriptionDomain> getSubscriptionDomains();
}
