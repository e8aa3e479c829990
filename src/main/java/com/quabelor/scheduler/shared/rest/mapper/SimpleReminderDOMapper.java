/*
 * Turns a domain reminder into its REST post. The reminder's id and time go on the outer object,
 * and a nested job summary is built from the reminder's job.
 */
package com.quabelor.scheduler.shared.rest.mapper;

import com.quabelor.scheduler.shared.domain.reminders.SimpleReminderDO;
import com.quabelor.scheduler.shared.rest.model.SimpleReminderJob;
import com.quabelor.scheduler.shared.rest.model.SimpleReminderPost;

public class SimpleReminderDOMapper {
    /**
     * The job name is not taken from the reminder and must be passed into toRest separately.
     */
    public static SimpleReminderPost toRest(SimpleReminderDO r, String jobName) {
        return SimpleReminderPost.builder()
            .at(r.getAt())
            .id(r.getId())
            .job(simpleReminderDOToRest(r, jobName))
            .build();
    }

    /**
     * The summary's id comes from the reminder's job, not from the reminder itself. The job name
     * is the caller's argument.
     */
    private static SimpleReminderJob simpleReminderDOToRest(SimpleReminderDO r, String jobName) {
        return SimpleReminderJob.builder()
            .id(r.getJob().getId())
            .jobType(r.getPayloadType())
            .payload(r.getPayload())
            .jobName(jobName)
            .build();
    }
}
