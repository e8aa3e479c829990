/*
 * Maps an events-property-indexer reminder between its domain object and the v1 reminder record.
 * The id goes through UUIDMapper, the time travels as epoch milliseconds, and the job reference is
 * converted by JobReferenceMapper.Reminder.V1 in both directions.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.EventsPropertyIndexerReminder;
import com.quabelor.scheduler.shared.domain.reminders.EventsPropertyIndexerReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for version 1.x of the {@link com.quabelor.messaging.schema.reminders.v1.EventsPropertyIndexerReminder} command.
 */
@Immutable
@ThreadSafe
final class EventsPropertyIndexerReminderMapper {

    private EventsPropertyIndexerReminderMapper() {
    }

    static class V1 {

        private V1() {
        }

        static EventsPropertyIndexerReminder fromDomain(@NotNull final EventsPropertyIndexerReminderDO job) {
            return EventsPropertyIndexerReminder.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setAt(job.getAtAsEpochMillis())
                    .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
                    .build();
        }

        /**
         * The millisecond time goes to the builder as a raw number, and the job comes back as a
         * JobReferenceDO whose Either holds the UUID on the left side.
         */
        static EventsPropertyIndexerReminderDO toDomain(@NotNull final EventsPropertyIndexerReminder job) {
            return EventsPropertyIndexerReminderDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .at(job.getAt())
                    .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
                    .build();
        }
    }
}
