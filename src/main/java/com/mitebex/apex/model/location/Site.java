/*
 * Ties a site to its organization, country, and the organization's language and time zone entries,
 * with an active flag; sites order by name, ignoring case.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A site of an organization: persons work at one, and it gives them a default language, time zone
 * and the holidays of its country.
 */
public class Site extends AlarmPointModelObject implements Comparable<Site> {
    private static final long serialVersionUID = 1L;

    private String name;
    private Organization organization;
    private Country country;
    /**
     * The language and time zone are the organization's OrgLanguage and OrgTimeZone entries, not
     * bare Language or TimeZone values.
     */
    private OrgLanguage language;
    private OrgTimeZone timezone;
    /**
     * New sites start active until setStatus changes that.
     */
    private SiteStatus status = SiteStatus.ACTIVE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public long getCountryId() {
        // Gives 0 when no country is set, so callers get a number without a null check; a country
        // with id 12 gives 12.
        return country == null ? 0 : country.getId();
    }

    public OrgLanguage getLanguage() {
        return language;
    }

    public void setLanguage(OrgLanguage language) {
        this.language = language;
    }

    public OrgTimeZone getTimezone() {
        return timezone;
    }

    public void setTimezone(OrgTimeZone timezone) {
        this.timezone = timezone;
    }

    public SiteStatus getStatus() {
        return status;
    }

    public void setStatus(SiteStatus status) {
        this.status = status;
    }

    /**
     * Only ACTIVE counts; INACTIVE and a null status both give false.
     */
    public boolean isActive() {
        return status == SiteStatus.ACTIVE;
    }

    @Override
    public int compareTo(Site other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return Site.class;
    }
}
