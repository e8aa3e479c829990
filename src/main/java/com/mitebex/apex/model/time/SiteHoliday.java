package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Site;

/**
 * The holidays of a site as whole days (midnight to midnight).
 */
public class SiteHoliday extends HolidayContainer {
    private static final long serialVersionUID = 1L;

    public SiteHoliday() {
    }

    public SiteHoliday(Site site) {
        // The values 0, 0, 24 and 0 give the midnight-to-midnight whole day the class describes.
        super(site, 0, 0, 24, 0);
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return SiteHoliday.class;
    }
}
