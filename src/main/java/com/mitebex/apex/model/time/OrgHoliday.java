/*
 * Models a holiday tied to an organization: the copy constructor takes the name, country and date
 * of a given holiday, while the organization is set separately and stays null until then.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;

/**
 * A holiday an organization observes, taken over from a country's holiday.
 */
public class OrgHoliday extends Holiday {
    private static final long serialVersionUID = 1L;

    private Organization organization;

    public OrgHoliday() {
    }

    public OrgHoliday(Holiday holiday) {
        super(holiday.getName(), holiday.getCountry(), holiday.getDate());
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgHoliday.class;
    }
}
