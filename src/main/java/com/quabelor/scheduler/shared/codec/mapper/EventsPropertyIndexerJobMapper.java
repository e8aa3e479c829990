/*
 * Maps an events-property-indexer scheduling job between its domain object and the v1 wire record,
 * and derives a reminder from a job. The id goes through UUIDMapper, the trigger through
 * ScheduleTriggerMapper.V1, and the optional job name becomes null when absent and back again.
 * toReminder makes an EventsPropertyIndexerReminderDO for the current moment that refers to the
 * job by its id.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.EventsPropertyIndexerJob;
import com.quabelor.scheduler.shared.domain.reminders.EventsPropertyIndexerReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.EventsPropertyIndexerJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for version 1.x of the {@link com.quabelor.messaging.schema.scheduling.v1.EventsPropertyIndexerJob} command.
 */
@Immutable
@ThreadSafe
final class EventsPropertyIndexerJobMapper {

    private EventsPropertyIndexerJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        static EventsPropertyIndexerReminderDO toReminder(@NotNull final EventsPropertyIndexerJobDO job) {
            return EventsPropertyIndexerReminderDO.newBuilder()
                    .useRandomId()
                    .atNow()
                    .job(job.getId())
                    .build();
        }

        static EventsPropertyIndexerJob fromDomain(@NotNull final EventsPropertyIndexerJobDO job) {
            return EventsPropertyIndexerJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJobName(job.getJobName().orElse(null))
                    .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
                    .build();
        }

        static EventsPropertyIndexerJobDO toDomain(@NotNull final EventsPropertyIndexerJob job) {
            return EventsPropertyIndexerJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .jobName(job.getJobName() == null ? null : job.getJobName().toString())
                    .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
                    .build();
        }
    }
}
