package com.mitebex.apex.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A domain of events of an organization, with the subscription domains under it.
 */
public class EventDomainImpl extends AlarmPointModelObject implements EventDomain {
    private static final long serialVersionUID = 1L;

    private String name;
    private Collection<SubscriptionDomain> subscriptionDomains = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isNew() {
        return getId() == 0;
    }

    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomains() {
        return subscriptionDomains;
    }

    @Override
    public int compareTo(EventDomain other) {
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventDomainImpl.class;
    }
}
