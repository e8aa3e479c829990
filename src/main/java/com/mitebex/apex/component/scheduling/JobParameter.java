package com.mitebex.apex.component.scheduling;

import java.util.concurrent.TimeUnit;

/**
 * The retention periods, in milliseconds, that the job data of the expired-data job may hold under
 * these names; each has a default used when the job data holds none.
 */
public enum JobParameter {
    /**
     * Defaults are in days, and defaultLongValue converts them; 30 days is 2,592,000,000 ms. The
     * job data key is the constant's name.
     */
    ARCHIVE_RUNTIME_DATA_PERIOD(30),
    PURGE_ARCHIVE_DATA_PERIOD(365),
    EXPIRED_COVERAGES_RETENTION_PERIOD(30),
    RECIPIENT_PERFORMANCE_RETENTION_PERIOD(90),
    EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD(90),
    EXPIRED_STATISTICS_RETENTION_PERIOD(365),
    REVISION_DATA_RETENTION_PERIOD(90);

    private final long defaultDays;

    JobParameter(long defaultDays) {
        this.defaultDays = defaultDays;
    }

    /**
     * @return the default period in milliseconds
     */
    public long defaultLongValue() {
        return TimeUnit.DAYS.toMillis(defaultDays);
    }
}
