/*
 * Converts an abandoned-notification check reminder to and from its version 1 reminders schema
 * record, field by field, through the static methods of the nested V1 class.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.AbandonedNotificationCheckReminder;
import com.quabelor.scheduler.shared.domain.reminders.AbandonedNotificationCheckReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class AbandonedNotificationCheckReminderMapper {

    private AbandonedNotificationCheckReminderMapper() {
    }


    static class V1 {

        private V1() {
        }

        static AbandonedNotificationCheckReminder fromDomain(@NotNull final AbandonedNotificationCheckReminderDO job) {
            return AbandonedNotificationCheckReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .build();
        }

        /**
         * The raw epoch-millisecond value from the record goes straight to the builder, with no
         * Instant conversion in this method.
         */
        static AbandonedNotificationCheckReminderDO toDomain(@NotNull final AbandonedNotificationCheckReminder job) {
            return AbandonedNotificationCheckReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .build();
        }
    }
}
