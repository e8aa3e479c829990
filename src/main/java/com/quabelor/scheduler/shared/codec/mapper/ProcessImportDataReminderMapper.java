package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.ProcessImportDataReminder;
import com.quabelor.scheduler.shared.domain.reminders.ProcessImportDataReminderDO;

import javax.validation.constraints.NotNull;

final class ProcessImportDataReminderMapper {
    private ProcessImportDataReminderMapper() {
    }

    static class V1 {
        private V1() {
        }

        /**
         * The import job and the job go through the Reminder version 1 reference mappers, keeping
         * both in the reminders schema family.
         */
        static ProcessImportDataReminder fromDomain(@NotNull final ProcessImportDataReminderDO reminder) {
            return ProcessImportDataReminder.newBuilder()
                    .setFirstAttemptTime(reminder.getFirstAttemptTimeAsEpochMillis())
                    .setId(UUIDMapper.toCharSequence(reminder.getId()))
                    .setImportJob(ImportJobReferenceMapper.Reminder.V1.fromDomain(reminder.getImportJob()))
                    .setRetryCount(reminder.getRetryCount())
                    .setAt(reminder.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(reminder.getJob()))
                    .build();
        }

        /**
         * The import job comes back as the bare id from the message reference. The job id is
         * parsed directly with UUIDMapper instead of through the job reference mapper that
         * fromDomain uses.
         */
        static ProcessImportDataReminderDO toDomain(@NotNull final ProcessImportDataReminder reminder) {
            return ProcessImportDataReminderDO.newBuilder()
                    .firstAttemptTime(reminder.getFirstAttemptTime())
                    .id(UUIDMapper.fromCharSequence(reminder.getId()))
                    .importJob(reminder.getImportJob().getId())
                    .retryCount(reminder.getRetryCount())
                    .at(reminder.getAt())
                    .job(UUIDMapper.fromCharSequence(reminder.getJob().getId()))
                    .build();
        }
    }
}
