package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.time.DateRange;
import com.quabelor.reb.client.user.UsersFilter;

/**
 * The users filter of the performance report, with the range of event creation times reported.
 */
public class UserPerformanceReportFilter extends UsersFilter {

    /**
     * No constructor or setter in this class assigns it, so it starts null.
     */
    private DateRange reportDateRange;

    /** The range of event creation times reported, or null for all. */
    public DateRange getReportDateRange() {
        return reportDateRange;
    }
}
