package com.mitebex.apex.component.scheduling;

import org.quartz.Job;

/**
 * A job the server schedules: its Quartz job key (name and group), the class and Spring bean that
 * run it, and the name of its trigger.
 */
public interface JobType {
    /**
     * A readable name for display, apart from the Quartz job name.
     */
    String getDisplayName();

    String getName();

    String getGroup();

    Class<? extends Job> getJobClass();

    String getBeanName();

    String getTriggerName();
}
