/*
 * Maps a DB sequencer scheduling job between its domain object and the v1 wire record, and derives
 * a reminder from it. Conversion mirrors field by field: ids go through UUIDMapper, the trigger
 * through ScheduleTriggerMapper.V2, an empty job name becomes null, and the job key is copied as
 * text. toReminder makes a DbSequencerReminderDO for the current moment that points at the job's
 * id and repeats its job key.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.DbSequencerJob;
import com.quabelor.scheduler.shared.domain.reminders.DbSequencerReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.DbSequencerJobDO;

import javax.validation.constraints.NotNull;

/**
 * Package internal mapper for version 1.x of the {@link com.quabelor.messaging.schema.scheduling.v1.DbSequencerJob} command.
 */
final class DbSequencerJobMapper {

    private DbSequencerJobMapper() {
    }

    static class V1 {
        private V1() {
        }

        static DbSequencerJob fromDomain(@NotNull final DbSequencerJobDO job) {
            return DbSequencerJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJobName(job.getJobName().orElse(null))
                    .setTrigger(ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()))
                    .setJobKey(job.getJobKey())
                    .build();
        }

        /**
         * The job key is read with toString(), so a record without a key throws a
         * NullPointerException here, while a missing job name stays null.
         */
        static DbSequencerJobDO toDomain(@NotNull final DbSequencerJob job) {
            return DbSequencerJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .jobName(job.getJobName() == null ? null : job.getJobName().toString())
                    .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
                    .jobKey(job.getJobKey().toString())
                    .build();
        }

        static DbSequencerReminderDO toReminder(@NotNull final DbSequencerJobDO job) {
            return DbSequencerReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .jobKey(job.getJobKey())
                    .build();
        }
    }
}
