/*
 * Converts an event-timeout check reminder to and from its version 1 reminders schema record. Its
 * job and event references use the reminder flavours of their mappers, while the job mapper uses
 * the scheduling flavour for the event.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.CheckEventTimeoutReminder;
import com.quabelor.scheduler.shared.domain.reminders.CheckEventTimeoutReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class CheckEventTimeoutReminderMapper {

    private CheckEventTimeoutReminderMapper() {
    }


    static class V1 {

        private V1() {
        }

        static CheckEventTimeoutReminder fromDomain(@NotNull final CheckEventTimeoutReminderDO job) {
            return CheckEventTimeoutReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .setEvent(EventReferenceMapper.Reminder.V1.fromDomain(job.getEvent()))
                    .build();
        }

        /**
         * Each field is read back through the inverse of the mapper used in fromDomain, so the two
         * methods must change together.
         */
        static CheckEventTimeoutReminderDO toDomain(@NotNull final CheckEventTimeoutReminder job) {
            return CheckEventTimeoutReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .event(EventReferenceMapper.Reminder.V1.toDomain(job.getEvent()))
                    .build();
        }
    }
}
