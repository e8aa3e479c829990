/*
 * Converts scheduled message jobs between the domain object and the version 1 scheduling message,
 * and derives a reminder from a job. A job holds only an id and a trigger. The trigger goes
 * through the version 2 trigger mapper, which carries the zone id along with start, end and cron.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob;
import com.quabelor.scheduler.shared.domain.reminders.ScheduledMessageReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledMessageJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class ScheduledMessageJobMapper {
    private ScheduledMessageJobMapper() {
    }

    static class V1 {
        private V1() {
        }

        static ScheduledMessageJob fromDomain(@NotNull final ScheduledMessageJobDO job) {
            return new ScheduledMessageJob(UUIDMapper.toCharSequence(job.getId()), ScheduleTriggerMapper.V2.fromDomain(job.getTrigger()));
        }

        static ScheduledMessageJobDO toDomain(@NotNull final ScheduledMessageJob job) {
            // The version 2 trigger mapper picks the trigger kind from the message: no cron gives
            // a one-time trigger, a cron with no end time repeats forever, and anything else is a
            // bounded repeating trigger.
            return new ScheduledMessageJobDO(UUIDMapper.fromCharSequence(job.getId()), ScheduleTriggerMapper.V2.toDomain(job.getTrigger()));
        }

        /**
         * Only the job id is kept; the reminder gets a new random id and the current time.
         */
        static ScheduledMessageReminderDO toReminder(@NotNull final ScheduledMessageJobDO job) {
            return ScheduledMessageReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .build();
        }
    }
}
