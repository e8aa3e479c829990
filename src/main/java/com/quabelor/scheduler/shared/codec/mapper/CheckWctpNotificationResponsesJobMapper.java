/*
 * Converts a Wctp notification-response check job between its domain object and its version 1
 * scheduling schema record, and derives a check reminder from a job. In the Snpp job mapper the
 * claim is a list, but here it is a single value, written as it is and read back with toString.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.CheckWctpNotificationResponsesJob;
import com.quabelor.scheduler.shared.domain.reminders.CheckWctpNotificationResponseReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckWctpNotificationResponseJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class CheckWctpNotificationResponsesJobMapper {

    private CheckWctpNotificationResponsesJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The reminder links to the job by id and copies its notification and claim; the builder
         * supplies a fresh id and time, and the trigger is not carried over.
         */
        @SuppressWarnings("argument")
        static CheckWctpNotificationResponseReminderDO toReminder(@NotNull final CheckWctpNotificationResponseJobDO job) {
            return CheckWctpNotificationResponseReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .notification(job.getNotification())
                    .claim(job.getClaim())
                    .build();
        }

        static CheckWctpNotificationResponsesJob fromDomain(@NotNull final CheckWctpNotificationResponseJobDO job) {
            return CheckWctpNotificationResponsesJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setNotification(NotificationReferenceMapper.Scheduling.V1.fromDomain(job.getNotification()))
                    .setClaim(job.getClaim())
                    .build();
        }

        /**
         * The claim must be present in the record, because a null claim makes toString throw
         * NullPointerException.
         */
        @SuppressWarnings({"argument", "dereference.of.nullable", "toString.on.nullable"})
        static CheckWctpNotificationResponseJobDO toDomain(@NotNull final CheckWctpNotificationResponsesJob job) {
            return CheckWctpNotificationResponseJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .notification(NotificationReferenceMapper.Scheduling.V1.toDomain(job.getNotification()))
                    .claim(job.getClaim().toString())
                    .build();
        }
    }
}
