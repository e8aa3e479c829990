package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.CheckWctpNotificationResponsesReminder;
import com.quabelor.scheduler.shared.domain.reminders.CheckWctpNotificationResponseReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class CheckWctpNotificationResponsesReminderMapper {

    private CheckWctpNotificationResponsesReminderMapper() {
    }

    /**
     * Package internal mapper for version 1.x of the {@link com.quabelor.messaging.schema.reminders.v1.CheckWctpNotificationResponsesReminder}
     * command.
     */
    static class V1 {

        private V1() {
        }

        static CheckWctpNotificationResponsesReminder fromDomain(@NotNull final CheckWctpNotificationResponseReminderDO job) {
            return CheckWctpNotificationResponsesReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .setNotification(NotificationReferenceMapper.Reminder.V1.fromDomain(job.getNotification()))
                    .setClaim(job.getClaim())
                    .build();
        }

        /**
         * The claim comes back through toString(), so a record without a claim makes this call
         * throw a NullPointerException. The time is handed to the builder as the raw millisecond
         * value read from the record.
         */
        static CheckWctpNotificationResponseReminderDO toDomain(@NotNull final CheckWctpNotificationResponsesReminder job) {
            return CheckWctpNotificationResponseReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .notification(NotificationReferenceMapper.Reminder.V1.toDomain(job.getNotification()))
                    .claim(job.getClaim().toString())
                    .build();
        }
    }
}
