package com.mitebex.apex.services;

import java.time.Instant;

/**
 * Hands the database jobs to the scheduling service, which runs them one after another; while it
 * is toggled on, the local scheduled jobs stand aside.
 */
public interface DbJobSequencerService {

    /** Whether the database jobs are sequenced by the scheduling service instead of run here. */
    boolean isDbSequencerToggled();

    /** Schedules the job on the cron expression, from the start time on. */
    void sendScheduledJob(DbJobSequencerServiceImpl.JobType jobType, String cronExpression, Instant start);
}
