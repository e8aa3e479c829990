package com.quabelor.scheduler.shared.domain.scheduling;

import java.util.Optional;
import java.util.UUID;

/**
 * The abstraction of a scheduled job.
 */
public interface ScheduledJob {

    /**
     * Identity of the job within the scheduler.
     */
    UUID getId();

    /**
     * Empty for job types that carry no name.
     */
    Optional<String> getJobName();

    ScheduleTriggerDO getTrigger();

}
