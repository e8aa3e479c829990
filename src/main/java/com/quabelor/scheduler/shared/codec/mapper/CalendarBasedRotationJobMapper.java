/*
 * Converts a calendar-based rotation job between its domain object and its version 1 scheduling
 * schema record, and derives a rotation reminder from a job. Both the id and the version are
 * UUIDs, carried as character sequences in the record. The trigger uses version 1 of the trigger
 * mapper.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.CalendarBasedRotationJob;
import com.quabelor.scheduler.shared.domain.reminders.CalendarBasedRotationReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.CalendarBasedRotationJobDO;

import javax.validation.constraints.NotNull;

final class CalendarBasedRotationJobMapper {

    private CalendarBasedRotationJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The builder supplies a fresh id and time, and the job's id, version and shift id are
         * copied over; the trigger stays with the job.
         */
        static CalendarBasedRotationReminderDO toReminder(@NotNull final CalendarBasedRotationJobDO job) {
            return CalendarBasedRotationReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .version(job.getVersion())
                    .shiftId(job.getShiftId())
                    .build();
        }

        /**
         * Each UUID is turned into a character sequence through UUIDMapper, and the shift id is
         * copied unchanged.
         */
        static CalendarBasedRotationJob fromDomain(@NotNull final CalendarBasedRotationJobDO job) {
            return CalendarBasedRotationJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setVersion(UUIDMapper.toCharSequence(job.getVersion()))
                    .setShiftId(job.getShiftId())
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .build();
        }

        /**
         * Mirrors fromDomain: both UUID strings go back through UUIDMapper, and the trigger goes
         * back through the same V1 trigger mapper, so the two methods must change together.
         */
        @SuppressWarnings({"argument", "dereference.of.nullable"})
        static CalendarBasedRotationJobDO toDomain(@NotNull final CalendarBasedRotationJob job) {
            return CalendarBasedRotationJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .version(UUIDMapper.fromCharSequence(job.getVersion()))
                    .shiftId(job.getShiftId())
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .build();
        }

    }

}
