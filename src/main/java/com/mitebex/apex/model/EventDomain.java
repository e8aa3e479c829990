package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;

import java.util.Collection;
import java.util.Set;

/**
 * A domain of events of an organization, with the subscription domains under it.
 */
public interface EventDomain extends Comparable<EventDomain> {
    long getId();

    String getName();

    /**
     * True while the domain is unsaved; EventDomainImpl checks for id 0.
     */
    boolean isNew();

    /**
     * EventDomainImpl returns its own list, so changes through it affect the domain.
     */
    Collection<SubscriptionDomain> getSubscriptionDomains();

    Organization getOrganization();

    /** The predicates (properties) of the domain's events. */
    Collection<Predicate> getPredicates();

    /** The predicates in the order of their ranking. */
    Collection<Predicate> getRankedPredicates();

    String getDescription();

    void setDescription(String description);

    /** The version the integration's author gives it. */
    String getIntegrationVersion();

    void setIntegrationVersion(String integrationVersion);

    /**
     * Adds a predicate; with checkName, one whose name the domain already has is refused.
     */
    void addPredicate(Predicate predicate, boolean checkName);

    /**
     * EventDomainImpl keeps these in a TreeSet, so configurations must be comparable with each
     * other.
     */
    Set<ResponseConfiguration> getResponseConfigurations();

    /** Whether a response of the domain contributes positively. */
    boolean isContainPositiveResponse();

    /**
     * Replaces the set itself; EventDomainImpl keeps the reference it is given.
     */
    void setResponseConfigurations(Set<ResponseConfiguration> responseConfigurations);

    /**
     * A null package makes getScriptPackageName and getProductionScriptPackageVersion return null.
     */
    void setScriptPackage(ScriptPackage scriptPackage);

    /** The name of the domain's script package, null when it has none. */
    String getScriptPackageName();

    /** The version of the domain's script package in production, null when there is none. */
    ScriptPackageVersion getProductionScriptPackageVersion();
}
