package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob;
import com.quabelor.scheduler.shared.domain.reminders.PersonOnCallReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.PersonOnCallJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class PersonOnCallJobMapper {
    private PersonOnCallJobMapper() {
    }

    static class V1 {
        private V1() {
        }

        /**
         * The reminder stores the bare person and shift ids taken out of the job's references,
         * plus a new random id and the current time, so every call makes a distinct reminder. The
         * trigger is not carried over.
         */
        static PersonOnCallReminderDO toReminder(@NotNull final PersonOnCallJobDO job) {
            return PersonOnCallReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .person(job.getPerson().getId())
                    .shift(job.getShift().getId())
                    .build();
        }

        static com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob fromDomain(@NotNull final PersonOnCallJobDO job) {
            return com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setPerson(PersonReferenceMapper.Scheduling.V1.fromDomain(job.getPerson()))
                    .setShift(ShiftReferenceMapper.Scheduling.V1.fromDomain(job.getShift()))
                    .build();
        }

        static PersonOnCallJobDO toDomain(@NotNull final PersonOnCallJob job) {
            return PersonOnCallJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .person(PersonReferenceMapper.Scheduling.V1.toDomain(job.getPerson()))
                    .shift(ShiftReferenceMapper.Scheduling.V1.toDomain(job.getShift()))
                    .build();
        }
    }
}
