package com.mitebex.apex.model;

/**
 * A domain persons subscribe to within an event domain.
 */
public interface SubscriptionDomain extends Comparable<SubscriptionDomain> {
}
