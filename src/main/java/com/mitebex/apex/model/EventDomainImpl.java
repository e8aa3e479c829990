package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** A domain of events of an organization: its name and the predicates its events carry. */
public class EventDomainImpl extends AlarmPointModelObject implements EventDomain {
    private static final long serialVersionUID = 1L;

    private String name;
    private Organization organization;
    private final List<Predicate> predicates = new ArrayList<Predicate>();
    private final List<SubscriptionDomain> subscriptionDomains = new ArrayList<SubscriptionDomain>();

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
    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public Collection<Predicate> getPredicates() {
        return predicates;
    }

    public void addPredicate(Predicate predicate) {
        predicates.add(predicate);
    }

    @Override
    public Collection<Predicate> getRankedPredicates() {
        List<Predicate> ranked = new ArrayList<Predicate>(predicates);
        ranked.sort(Comparator.comparingInt(Predicate::getRankingNumber));
        return ranked;
    }

    @Override
    public int compareTo(EventDomain other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventDomainImpl.class;
    }
}
