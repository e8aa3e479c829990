/*
 * Converts an abandoned-notification check job between its domain object and its version 1
 * scheduling schema record, and derives a reminder from a job. The conversions are static helpers
 * in the nested V1 class. The trigger goes through version 2 of the trigger mapper in both
 * directions, while the other job mappers here use version 1.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.AbandonedNotificationCheckJob;
import com.quabelor.scheduler.shared.domain.reminders.AbandonedNotificationCheckReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.AbandonedNotificationCheckJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class AbandonedNotificationCheckJobMapper {

    private AbandonedNotificationCheckJobMapper() {
    }


    static class V1 {

        private V1() {
        }

        /**
         * The id and time come from the builder's useRandomId and atNow steps, and the job's id is
         * the reminder's only link back; the job name and trigger are not copied.
         */
        @SuppressWarnings("argument")
        static AbandonedNotificationCheckReminderDO toReminder(@NotNull final AbandonedNotificationCheckJobDO job) {
            return AbandonedNotificationCheckReminderDO
                    .newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .build();
        }

        static AbandonedNotificationCheckJob fromDomain(@NotNull final AbandonedNotificationCheckJobDO job) {
            return AbandonedNotificationCheckJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJobName(job.getJobName().orElse(null))
                    .setTrigger(ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()))
                    .build();
        }

        /**
         * Reverses fromDomain field by field; a present name is turned into a String with
         * toString.
         */
        @SuppressWarnings({"dereference.of.nullable", "method.invocation.on.nullable"})
        static AbandonedNotificationCheckJobDO toDomain(@NotNull final AbandonedNotificationCheckJob job) {
            return AbandonedNotificationCheckJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .jobName(job.getJobName() == null ? null : job.getJobName().toString())
                    .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
                    .build();
        }

    }


}
