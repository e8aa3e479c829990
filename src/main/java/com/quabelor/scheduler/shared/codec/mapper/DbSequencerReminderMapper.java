/*
 * Maps a DB sequencer reminder between its domain object and the v1 reminder record. The id goes
 * through UUIDMapper, the time travels as epoch milliseconds, the job goes out through
 * JobReferenceMapper.Reminder.V1, and the job key is carried as text.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.DbSequencerReminder;
import com.quabelor.scheduler.shared.domain.reminders.DbSequencerReminderDO;

import javax.validation.constraints.NotNull;

public class DbSequencerReminderMapper {

    private DbSequencerReminderMapper() {}

    static class V1 {
        private V1() {
        }

        static DbSequencerReminder fromDomain(@NotNull final DbSequencerReminderDO reminder) {
            return DbSequencerReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(reminder.getId()))
                    .setAt(reminder.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(reminder.getJob()))
                    .setJobKey(reminder.getJobKey())
                    .build();
        }

        /**
         * On the way in, the job is taken as the bare UUID from the nested reference, and the
         * millisecond time is passed to the builder unconverted.
         */
        static DbSequencerReminderDO toDomain(@NotNull final DbSequencerReminder reminder) {
            return DbSequencerReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(reminder.getId()))
                    .at(reminder.getAt())
                    .job(UUIDMapper.fromCharSequence(reminder.getJob().getId()))
                    .jobKey(reminder.getJobKey().toString())
                    .build();
        }
    }
}
