/*
 * Maps an integration-builder provisioning reminder between its domain object and the v1 reminder
 * record. The id goes through UUIDMapper, the time as epoch milliseconds, and the job reference
 * through JobReferenceMapper.Reminder.V1, which rebuilds it as a UUID on the left of the Either.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.IntegrationBuilderProvisioningReminder;
import com.quabelor.scheduler.shared.domain.reminders.IntegrationBuilderProvisioningReminderDO;

import javax.validation.constraints.NotNull;

final class IntegrationBuilderProvisioningReminderMapper {

    private IntegrationBuilderProvisioningReminderMapper() {}

    static class V1 {

        private V1() {
        }

        static IntegrationBuilderProvisioningReminder fromDomain(@NotNull final IntegrationBuilderProvisioningReminderDO job) {
            return IntegrationBuilderProvisioningReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .build();
        }

        /**
         * The time left fromDomain as the long from getAtAsEpochMillis and comes back here as that
         * same long, passed to the builder's at method.
         */
        static IntegrationBuilderProvisioningReminderDO toDomain(@NotNull final IntegrationBuilderProvisioningReminder job) {
            return IntegrationBuilderProvisioningReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .build();
        }
    }
}
