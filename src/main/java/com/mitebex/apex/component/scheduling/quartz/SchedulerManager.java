/*
 * Wraps a Quartz Scheduler, set through the setter, and builds a JobKey or TriggerKey from a name
 * and a group to fetch what the scheduler stores under it.
 */
package com.mitebex.apex.component.scheduling.quartz;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * Looks up the jobs and triggers of a Quartz scheduler by name and group.
 */
public class SchedulerManager {
    private Scheduler scheduler;

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Quartz returns null when no job is stored under the key. A SchedulerException from the
     * scheduler passes to the caller.
     */
    public JobDetail getJobDetail(String jobName, String groupName) throws SchedulerException {
        return scheduler.getJobDetail(JobKey.jobKey(jobName, groupName));
    }

    public Trigger getTrigger(String triggerName, String groupName) throws SchedulerException {
        return scheduler.getTrigger(TriggerKey.triggerKey(triggerName, groupName));
    }
}
