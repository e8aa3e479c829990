/*
 * Maps a conference-status reminder between its domain object and the v1 reminder record in both
 * directions, turning ids into character sequences through UUIDMapper and the time into epoch
 * milliseconds.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.ConferenceStatusReminder;
import com.quabelor.scheduler.shared.domain.reminders.ConferenceStatusReminderDO;

import java.time.Instant;

import javax.validation.constraints.NotNull;

final class ConferenceStatusReminderMapper {

    private ConferenceStatusReminderMapper() {
    }

    static class V1 {
        private V1() {
        }

        static ConferenceStatusReminder fromDomain(@NotNull final ConferenceStatusReminderDO reminder) {
            return ConferenceStatusReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(reminder.getId()))
                    .setAt(reminder.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(reminder.getJob()))
                    .setConferenceId(UUIDMapper.toCharSequence(reminder.getConferenceId()))
                    .setIsTrial(reminder.isTrial())
                    .build();
        }

        /**
         * The time is rebuilt with Instant.ofEpochMilli, so a value of 1500 becomes 1.5 seconds
         * past the epoch. The job is reduced to the id it holds, read straight from the nested
         * record instead of through JobReferenceMapper.
         */
        static ConferenceStatusReminderDO toDomain(@NotNull final ConferenceStatusReminder reminder) {
            return ConferenceStatusReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(reminder.getId()))
                    .at(Instant.ofEpochMilli(reminder.getAt()))
                    .job(UUIDMapper.fromCharSequence(reminder.getJob().getId()))
                    .conferenceId(UUIDMapper.fromCharSequence(reminder.getConferenceId()))
                    .isTrial(reminder.getIsTrial())
                    .build();
        }
    }
}
