/*
 * Converts the scheduling UpdateJob record to and from UpdateJobDO field by field, handing the id,
 * trigger and job reference to the matching version 1 mappers.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.UpdateJob;
import com.quabelor.scheduler.shared.domain.scheduling.UpdateJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for version 1.x of the {@link UpdateJob} command.
 */
@Immutable
@ThreadSafe
final class UpdateJobMapper {

    private UpdateJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        static UpdateJob fromDomain(@NotNull final UpdateJobDO job) {
            // An absent job name is written as null.
            return UpdateJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJobName(job.getJobName().orElse(null))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setJob(JobReferenceMapper.Scheduling.V1.fromDomain(job.getJob()))
                    .build();
        }

        static UpdateJobDO toDomain(@NotNull final UpdateJob job) {
            // The record holds text as CharSequence, so the job name is turned into a String, and
            // a missing name stays null.
            return UpdateJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .jobName(job.getJobName() == null ? null : job.getJobName().toString())
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .job(JobReferenceMapper.Scheduling.V1.toDomain(job.getJob()))
                    .build();
        }
    }
}
