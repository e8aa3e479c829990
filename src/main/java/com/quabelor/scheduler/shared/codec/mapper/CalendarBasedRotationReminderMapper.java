/*
 * Converts a calendar-based rotation reminder to and from its version 1 reminders schema record,
 * carrying its id, job link, shift id, time and version.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.CalendarBasedRotationReminder;
import com.quabelor.scheduler.shared.domain.reminders.CalendarBasedRotationReminderDO;

import java.time.Instant;

import javax.validation.constraints.NotNull;

final class CalendarBasedRotationReminderMapper {

    private CalendarBasedRotationReminderMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The job link is written through the reminder job reference mapper, and the time as epoch
         * milliseconds.
         */
        static CalendarBasedRotationReminder fromDomain(@NotNull final CalendarBasedRotationReminderDO reminder) {
            return CalendarBasedRotationReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(reminder.getId()))
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(reminder.getJob()))
                    .setShiftId(reminder.getShiftId())
                    .setAt(reminder.getAtAsEpochMillis())
                    .setVersion(UUIDMapper.toCharSequence(reminder.getVersion()))
                    .build();
        }

        /**
         * Reads back only the job reference's id and turns it into a UUID directly. The epoch
         * milliseconds become an Instant: for example, 1500 gives an instant one and a half
         * seconds after the epoch.
         */
        static CalendarBasedRotationReminderDO toDomain(@NotNull final CalendarBasedRotationReminder reminder) {
            return CalendarBasedRotationReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(reminder.getId()))
                    .job(UUIDMapper.fromCharSequence(reminder.getJob().getId()))
                    .shiftId(reminder.getShiftId())
                    .at(Instant.ofEpochMilli(reminder.getAt()))
                    .version(UUIDMapper.fromCharSequence(reminder.getVersion()))
                    .build();
        }
    }

}
