/*
 * Converts an event-timeout check job between its domain object and its version 1 scheduling
 * schema record, and derives a check reminder from a job. In both directions the id goes through
 * UUIDMapper, the trigger through version 1 of the trigger mapper, and the event reference through
 * the scheduling flavour of the event reference mapper.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.CheckEventTimeoutJob;
import com.quabelor.scheduler.shared.domain.reminders.CheckEventTimeoutReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckEventTimeoutJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class CheckEventTimeoutJobMapper {

    private CheckEventTimeoutJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The reminder gets a fresh id and time from the builder, the job's id as its link, and
         * the job's event object as it is; the trigger stays with the job.
         */
        @SuppressWarnings("argument")
        static CheckEventTimeoutReminderDO toReminder(@NotNull final CheckEventTimeoutJobDO job) {
            return CheckEventTimeoutReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .event(job.getEvent())
                    .build();
        }

        static CheckEventTimeoutJob fromDomain(@NotNull final CheckEventTimeoutJobDO job) {
            return CheckEventTimeoutJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setEvent(EventReferenceMapper.Scheduling.V1.fromDomain(job.getEvent()))
                    .build();
        }

        @SuppressWarnings({"argument", "dereference.of.nullable"})
        static CheckEventTimeoutJobDO toDomain(@NotNull final CheckEventTimeoutJob job) {
            return CheckEventTimeoutJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .event(EventReferenceMapper.Scheduling.V1.toDomain(job.getEvent()))
                    .build();
        }
    }
}
