/*
 * Maps an integration-builder provisioning job between its domain object and the v1 wire record,
 * and derives a reminder from a job. The id goes through UUIDMapper, the trigger through
 * ScheduleTriggerMapper.V1, and an empty job name is written as null and read back as null.
 * toReminder makes an IntegrationBuilderProvisioningReminderDO for the current moment that refers
 * to the job by its id.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.IntegrationBuilderProvisioningJob;
import com.quabelor.scheduler.shared.domain.reminders.IntegrationBuilderProvisioningReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.IntegrationBuilderProvisioningJobDO;

import javax.validation.constraints.NotNull;

final class IntegrationBuilderProvisioningJobMapper {

    private IntegrationBuilderProvisioningJobMapper() {}

    static class V1 {

        private V1() {
        }

        static IntegrationBuilderProvisioningJob fromDomain(@NotNull IntegrationBuilderProvisioningJobDO job) {
            return IntegrationBuilderProvisioningJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setJobName(job.getJobName().orElse(null))
                    .build();
        }

        static IntegrationBuilderProvisioningJobDO toDomain(@NotNull final IntegrationBuilderProvisioningJob job) {
            return IntegrationBuilderProvisioningJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .jobName(job.getJobName() != null ? job.getJobName().toString() : null)
                    .build();
        }

        /**
         * The reminder's id and time come from useRandomId and atNow rather than from the job;
         * only the job id links the two.
         */
        static IntegrationBuilderProvisioningReminderDO toReminder(@NotNull final IntegrationBuilderProvisioningJobDO job) {
            return IntegrationBuilderProvisioningReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .build();
        }
    }
}
