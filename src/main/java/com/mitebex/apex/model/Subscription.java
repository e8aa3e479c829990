package com.mitebex.apex.model;

/** A person's subscription to the events of a domain that match its criteria. */
public interface Subscription {

    long getId();
}
