/*
 * Converts scheduled message reminders between the domain object and the version 1 reminders
 * message. The message carries only an id, the time as epoch milliseconds and a job reference
 * mapped by the Reminder version 1 job mapper, and the two methods mirror each other field by
 * field.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.ScheduledMessageReminder;
import com.quabelor.scheduler.shared.domain.reminders.ScheduledMessageReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class ScheduledMessageReminderMapper {
    private ScheduledMessageReminderMapper() {
    }

    static class V1 {
        private V1() {
        }

        static ScheduledMessageReminder fromDomain(@NotNull final ScheduledMessageReminderDO job) {
            return ScheduledMessageReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .build();
        }

        /**
         * The at value read from the message is the epoch-millisecond number that fromDomain
         * wrote, passed to the builder without conversion.
         */
        static ScheduledMessageReminderDO toDomain(@NotNull final ScheduledMessageReminder job) {
            return ScheduledMessageReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .build();
        }
    }
}
