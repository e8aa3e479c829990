/*
 * Holds a device name an organization offers, either copied from a standard name at construction,
 * which stays linked, or defined through the setters. Its e-mail domain list is created on first
 * use, and names sort by plain text comparison.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A device name of an organization, with the e-mail domains its devices may use.
 */
public class OrgDeviceName extends AlarmPointModelObject implements DeviceName, Comparable<OrgDeviceName> {
    private static final long serialVersionUID = 1L;

    private String name;
    private DeviceType type;
    private String description;
    private Organization organization;
    private List<String> domainsList;
    private StandardDeviceName standardDeviceName;

    public OrgDeviceName() {
    }

    /**
     * Copies the standard name's name, type and description, so later setters change only this
     * copy; a null standard name throws NullPointerException.
     */
    public OrgDeviceName(StandardDeviceName standardName, Organization organization) {
        this.name = standardName.getName();
        this.type = standardName.getType();
        this.description = standardName.getDescription();
        this.organization = organization;
        this.standardDeviceName = standardName;
    }

    /** The standard name this name was made from, or null for a name of the organization's own. */
    public StandardDeviceName getStandardDeviceName() {
        return standardDeviceName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The customer id of the organization, or null without one. */
    public UUID getOrgUuid() {
        return organization == null ? null : organization.getCustomerId();
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<String> getDomainsList() {
        // Creating and storing the list on first read means callers never get null, even after
        // setDomainsList(null).
        if (domainsList == null) {
            domainsList = new ArrayList<String>();
        }
        return domainsList;
    }

    public void setDomainsList(List<String> domainsList) {
        this.domainsList = domainsList;
    }

    /**
     * Goes through the getter so the list exists first; duplicate domains are added again.
     */
    public void addToDomainsList(String domain) {
        getDomainsList().add(domain);
    }

    /** Orders by name; names are unique within an organization. */
    @Override
    public int compareTo(OrgDeviceName other) {
        // A null name compares as the text "null", and case counts, so "Zebra" sorts before
        // "apple".
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgDeviceName.class;
    }
}
