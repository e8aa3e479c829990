/*
 * Converts a Snpp notification-response check reminder to and from its version 1 reminders schema
 * record. It uses the reminder flavours of the job and notification reference mappers, and epoch
 * milliseconds for the time.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.google.common.collect.Lists;
import com.quabelor.messaging.schema.reminders.v1.CheckSnppNotificationResponsesReminder;
import com.quabelor.scheduler.shared.domain.reminders.CheckSnppNotificationResponseReminderDO;

import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
class CheckSnppNotificationResponsesReminderMapper {

    private CheckSnppNotificationResponsesReminderMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The claim is copied into a new list for the record, so the record and the domain object
         * do not share one collection.
         */
        static CheckSnppNotificationResponsesReminder fromDomain(@NotNull final CheckSnppNotificationResponseReminderDO job) {
            return CheckSnppNotificationResponsesReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .setNotification(NotificationReferenceMapper.Reminder.V1.fromDomain(job.getNotification()))
                    .setClaim(Lists.newArrayList(job.getClaim()))
                    .build();
        }

        /**
         * Claim elements come back as character sequences and are turned into Strings one by one,
         * in order; for example, a two-element claim yields a two-element list with the same text.
         */
        static CheckSnppNotificationResponseReminderDO toDomain(@NotNull final CheckSnppNotificationResponsesReminder job) {
            return CheckSnppNotificationResponseReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .notification(NotificationReferenceMapper.Reminder.V1.toDomain(job.getNotification()))
                    .claim(job.getClaim()
                            .stream()
                            .map(CharSequence::toString)
                            .collect(Collectors.toList())
                    )
                    .build();
        }

    }
}
