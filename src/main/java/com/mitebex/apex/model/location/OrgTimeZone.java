/*
 * Links an organization to one TimeZone under a display name of its own, and orders these entries
 * by that name.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A time zone an organization offers its persons, sites and shifts, under a display name.
 */
public class OrgTimeZone extends AlarmPointModelObject implements Comparable<OrgTimeZone> {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The zone whose id, not the display name, decides offsets and daylight saving.
     */
    private TimeZone timeZone;
    private Organization organization;

    public OrgTimeZone() {
    }

    public OrgTimeZone(String name, TimeZone timeZone, Organization organization) {
        this.name = name;
        this.timeZone = timeZone;
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public int compareTo(OrgTimeZone other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgTimeZone.class;
    }
}
