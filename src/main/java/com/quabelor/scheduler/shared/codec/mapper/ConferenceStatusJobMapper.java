package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob;
import com.quabelor.scheduler.shared.domain.reminders.ConferenceStatusReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.ConferenceStatusJobDO;

import javax.validation.constraints.NotNull;

/**
 * Package internal mapper for various versions of the {@link ConferenceStatusJobDO} and
 * {@link com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob} commands.
 */
final class ConferenceStatusJobMapper {

    private ConferenceStatusJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        static ConferenceStatusReminderDO toReminder(@NotNull final ConferenceStatusJobDO job) {
            return ConferenceStatusReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .conferenceId(job.getConferenceId())
                    .isTrial(job.isTrial())
                    .build();
        }

        /**
         * An empty Optional job name is written as null, so the record carries no name.
         */
        static ConferenceStatusJob fromDomain(@NotNull final ConferenceStatusJobDO job) {
            return ConferenceStatusJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJobName(job.getJobName().orElse(null))
                    .setTrigger(ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()))
                    .setConferenceId(UUIDMapper.toCharSequence(job.getConferenceId()))
                    .setIsTrial(job.isTrial())
                    .build();
        }

        /**
         * A missing name on the record is passed on as null instead of calling toString() on it,
         * which matches how fromDomain writes an empty name.
         */
        static ConferenceStatusJobDO toDomain(@NotNull final ConferenceStatusJob job) {
            return ConferenceStatusJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .jobName(job.getJobName() == null ? null : job.getJobName().toString())
                    .trigger(ScheduleTriggerMapper.V2.toDomain(job.getTrigger()))
                    .conferenceId(UUIDMapper.fromCharSequence(job.getConferenceId()))
                    .isTrial(job.getIsTrial())
                    .build();
        }
    }
}
