package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.PersonOnCallReminder;
import com.quabelor.scheduler.shared.domain.reminders.PersonOnCallReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class PersonOnCallReminderMapper {
    private PersonOnCallReminderMapper() {
    }

    static class V1 {
        private V1() {
        }

        static PersonOnCallReminder fromDomain(@NotNull final PersonOnCallReminderDO job) {
            return PersonOnCallReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .setPerson(PersonReferenceMapper.Reminder.V1.fromDomain(job.getPerson()))
                    .setShift(ShiftReferenceMapper.Reminder.V1.fromDomain(job.getShift()))
                    .build();
        }

        /**
         * The at value that fromDomain wrote as epoch milliseconds is handed to the builder
         * unchanged. Each reference is converted back by the same mapper group that wrote it.
         */
        static PersonOnCallReminderDO toDomain(@NotNull final PersonOnCallReminder job) {
            return PersonOnCallReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .person(PersonReferenceMapper.Reminder.V1.toDomain(job.getPerson()))
                    .shift(ShiftReferenceMapper.Reminder.V1.toDomain(job.getShift()))
                    .build();
        }
    }
}
