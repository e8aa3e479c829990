package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob;
import com.quabelor.scheduler.shared.domain.reference.ImportJobReferenceDO;
import com.quabelor.scheduler.shared.domain.reminders.ProcessImportDataReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.ProcessImportDataJobDO;

import javax.validation.constraints.NotNull;

final class ProcessImportDataJobMapper {
    private ProcessImportDataJobMapper() {
    }

    static class V1 {
        private V1() {
        }

        /**
         * Copies firstAttemptTime and retryCount unchanged, so the reminder carries the same retry
         * state as the job. It also gets a new random id and the current time.
         */
        static ProcessImportDataReminderDO toReminder(@NotNull final ProcessImportDataJobDO job) {
            return ProcessImportDataReminderDO.newBuilder()
                    .firstAttemptTime(job.getFirstAttemptTime())
                    .useRandomId()
                    .importJob(job.getImportJob())
                    .retryCount(job.getRetryCount())
                    .atNow()
                    .job(job.getId())
                    .build();
        }

        /**
         * The first attempt time is passed through as read from the message, with no epoch
         * conversion in either direction.
         */
        static ProcessImportDataJobDO toDomain(@NotNull final ProcessImportDataJob job) {
            return ProcessImportDataJobDO.newBuilder()
                    .firstAttemptTime(job.getFirstAttemptTime())
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .importJob(job.getImportJob().getId())
                    .retryCount(job.getRetryCount())
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .build();
        }

        static ProcessImportDataJob fromDomain(@NotNull final ProcessImportDataJobDO job) {
            return ProcessImportDataJob.newBuilder()
                    .setFirstAttemptTime(job.getFirstAttemptTime())
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setImportJob(ImportJobReferenceMapper.Scheduling.V1.fromDomain(new ImportJobReferenceDO(job.getImportJob())))
                    .setRetryCount(job.getRetryCount())
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .build();
        }
    }
}
