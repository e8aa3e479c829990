package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;

/**
 * A holiday an organization defines itself rather than taking over from a country's list.
 */
public class CustomHoliday extends Holiday {
    private static final long serialVersionUID = 1L;

    /**
     * The organization that defines the holiday, beside the country inherited from Holiday.
     */
    private Organization organization;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Reports CustomHoliday rather than Holiday as its model class.
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CustomHoliday.class;
    }
}
