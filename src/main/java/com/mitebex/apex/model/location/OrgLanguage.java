/*
 * Pairs an organization with one Language under its own display name and code, and orders these
 * entries by that name.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A language an organization offers, by code (such as "en") and display name.
 */
public class OrgLanguage extends AlarmPointModelObject implements Comparable<OrgLanguage> {
    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    private Organization organization;
    private Language language;

    public OrgLanguage() {
    }

    /**
     * Leaves the Language null; setLanguage must supply it before getLanguage returns one.
     */
    public OrgLanguage(String name, String code, Organization organization) {
        this.name = name;
        this.code = code;
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The language offered. */
    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public int compareTo(OrgLanguage other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgLanguage.class;
    }
}
