/*
 * Persisted event domain of an organization, holding its predicates, response configurations,
 * subscription domains and an optional script package. Predicates stay in insertion order in a
 * list, and getRankedPredicates returns a sorted copy that leaves the list as is. The response
 * configurations decide isContainPositiveResponse. The script package supplies its name and its
 * production version; both are null when no package is set. compareTo orders domains by name,
 * ignoring case.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** A domain of events of an organization: its name and the predicates its events carry. */
public class EventDomainImpl extends AlarmPointModelObject implements EventDomain {
    private static final long serialVersionUID = 1L;

    private String name;
    private Organization organization;
    /**
     * getPredicates returns this live list, so callers that change it change the domain directly.
     * The field is final and never replaced.
     */
    private final List<Predicate> predicates = new ArrayList<Predicate>();
    private String description;
    private String integrationVersion;
    /**
     * A TreeSet orders its elements by their own compareTo, so they must be Comparable.
     * setResponseConfigurations replaces it with whatever set is passed, which may be of another
     * kind.
     */
    private Set<ResponseConfiguration> responseConfigurations = new TreeSet<ResponseConfiguration>();
    private ScriptPackage scriptPackage;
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

    /**
     * Adds without any name check, so duplicate names can occur; the two-argument form with
     * checkName false behaves the same.
     */
    public void addPredicate(Predicate predicate) {
        predicates.add(predicate);
    }

    @Override
    public void addPredicate(Predicate predicate, boolean checkName) {
        // Names must match exactly, case included. With "Host" present, adding "host" succeeds,
        // while adding "Host" throws and leaves the list unchanged.
        if (checkName && predicates.stream().anyMatch(p -> p.getName().equals(predicate.getName()))) {
            throw new IllegalArgumentException("Event property already exists: " + predicate.getName());
        }
        predicates.add(predicate);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getIntegrationVersion() {
        return integrationVersion;
    }

    @Override
    public void setIntegrationVersion(String integrationVersion) {
        this.integrationVersion = integrationVersion;
    }

    @Override
    public Set<ResponseConfiguration> getResponseConfigurations() {
        return responseConfigurations;
    }

    @Override
    public boolean isContainPositiveResponse() {
        for (ResponseConfiguration response : responseConfigurations) {
            if (response.getContribution() == Contribution.POSITIVE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setResponseConfigurations(Set<ResponseConfiguration> responseConfigurations) {
        this.responseConfigurations = responseConfigurations;
    }

    @Override
    public void setScriptPackage(ScriptPackage scriptPackage) {
        this.scriptPackage = scriptPackage;
    }

    @Override
    public String getScriptPackageName() {
        return scriptPackage == null ? null : scriptPackage.getName();
    }

    @Override
    public ScriptPackageVersion getProductionScriptPackageVersion() {
        if (scriptPackage == null) {
            return null;
        }
        // Takes the first PRODUCTION version in the order getVersions iterates; the result is null
        // when the package has no version in production.
        return scriptPackage.getVersions().stream()
                .filter(v -> v.getStatus() == ScriptPackageVersionStatus.PRODUCTION).findFirst().orElse(null);
    }

    @Override
    public Collection<Predicate> getRankedPredicates() {
        List<Predicate> ranked = new ArrayList<Predicate>(predicates);
        // List.sort is stable, so predicates with equal ranking numbers keep their insertion
        // order.
        ranked.sort(Comparator.comparingInt(Predicate::getRankingNumber));
        return ranked;
    }

    @Override
    public int compareTo(EventDomain other) {
        // String.valueOf turns a null name into the text "null". A domain without a name therefore
        // sorts as if named that, after "alpha" and before "zeta".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return EventDomainImpl.class;
    }
}
