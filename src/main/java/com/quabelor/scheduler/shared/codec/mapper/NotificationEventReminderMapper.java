/*
 * Converts notification event reminders between the domain object and the version 1 reminders
 * message. The reminder's time is written as epoch milliseconds. The job and notification event
 * references go through the Reminder variants of their mappers, so both stay in the reminders
 * schema family.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder;
import com.quabelor.scheduler.shared.domain.reminders.NotificationEventReminderDO;

import javax.validation.constraints.NotNull;

class NotificationEventReminderMapper {
    private NotificationEventReminderMapper() {
    }

    static class V1 {
        private V1() {
        }

        static com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder fromDomain(@NotNull final NotificationEventReminderDO job) {
            return com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .setNotificationEvent(NotificationEventReferenceMapper.Reminder.V1.fromDomain(job.getNotificationEvent()))
                    .build();
        }

        /**
         * The message's at field is passed to the builder unchanged, so it receives the same
         * epoch-millisecond value that fromDomain stored with getAtAsEpochMillis.
         */
        static NotificationEventReminderDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder job) {
            return NotificationEventReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .notificationEvent(NotificationEventReferenceMapper.Reminder.V1.toDomain(job.getNotificationEvent()))
                    .build();
        }
    }
}
