/*
 * Converts a job that checks Snpp notification responses between its domain object and its version
 * 1 scheduling schema record, and derives a check reminder from a job. The id, trigger and
 * notification reference each go through their own mapper. The claim is a list of Strings in the
 * domain object and a list of character sequences in the record.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.google.common.collect.Lists;
import com.quabelor.messaging.schema.scheduling.v1.CheckSnppNotificationResponsesJob;
import com.quabelor.scheduler.shared.domain.reminders.CheckSnppNotificationResponseReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckSnppNotificationResponseJobDO;

import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class CheckSnppNotificationResponsesJobMapper {

    private CheckSnppNotificationResponsesJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The job's id, notification and claim are copied into the reminder, and the builder
         * supplies a fresh id and time; the trigger is not carried over.
         */
        @SuppressWarnings("argument")
        static CheckSnppNotificationResponseReminderDO toReminder(@NotNull final CheckSnppNotificationResponseJobDO job) {
            return CheckSnppNotificationResponseReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .notification(job.getNotification())
                    .claim(job.getClaim())
                    .build();
        }

        /**
         * Lists.newArrayList copies the domain claim into a new list, so the record does not share
         * the domain's collection.
         */
        static CheckSnppNotificationResponsesJob fromDomain(@NotNull final CheckSnppNotificationResponseJobDO job) {
            return CheckSnppNotificationResponsesJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .setNotification(NotificationReferenceMapper.Scheduling.V1.fromDomain(job.getNotification()))
                    .setClaim(Lists.newArrayList(job.getClaim()))
                    .build();
        }

        /**
         * Each claim element is turned into a String, keeping its order. An empty list gives an
         * empty claim, and a null list makes stream throw NullPointerException.
         */
        @SuppressWarnings({"argument", "dereference.of.nullable", "method.invocation.on.nullable"})
        static CheckSnppNotificationResponseJobDO toDomain(@NotNull final CheckSnppNotificationResponsesJob job) {
            return CheckSnppNotificationResponseJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .notification(NotificationReferenceMapper.Scheduling.V1.toDomain(job.getNotification()))
                    .claim(job.getClaim()
                            .stream()
                            .map(CharSequence::toString)
                            .collect(Collectors.toList())
                    )
                    .build();
        }
    }
}
