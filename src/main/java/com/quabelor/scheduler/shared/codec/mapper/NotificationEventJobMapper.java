package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob;
import com.quabelor.scheduler.shared.domain.reminders.NotificationEventReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.NotificationEventJobDO;

import javax.validation.constraints.NotNull;

class NotificationEventJobMapper {
    private NotificationEventJobMapper() {
    }

    static class V1 {
        private V1() {
        }

        /**
         * Each call gives the reminder a new random id and the current time, so mapping the same
         * job twice yields two distinct reminders. Only the job id and notification event are
         * carried over; the trigger is dropped.
         */
        static NotificationEventReminderDO toReminder(@NotNull final NotificationEventJobDO job) {
            return NotificationEventReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .notificationEvent(job.getNotificationEvent())
                    .build();
        }

        static com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob fromDomain(@NotNull final NotificationEventJobDO job) {
            return com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setNotificationEvent(NotificationEventReferenceMapper.Scheduling.V1.fromDomain(job.getNotificationEvent()))
                    .build();
        }

        static NotificationEventJobDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob job) {
            return NotificationEventJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .notificationEvent(NotificationEventReferenceMapper.Scheduling.V1.toDomain(job.getNotificationEvent()))
                    .build();
        }
    }
}
