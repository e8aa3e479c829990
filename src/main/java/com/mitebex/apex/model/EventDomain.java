package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.Collection;

/**
 * A domain of events of an organization, with the subscription domains under it.
 */
public interface EventDomain extends Comparable<EventDomain> {
    long getId();

    String getName();

    boolean isNew();

    Collection<SubscriptionDomain> getSubscriptionDomains();

    Organization getOrganization();

    /** The predicates (properties) of the domain's events. */
    Collection<Predicate> getPredicates();

    /** The predicates in the order of their ranking. */
    Collection<Predicate> getRankedPredicates();
}
