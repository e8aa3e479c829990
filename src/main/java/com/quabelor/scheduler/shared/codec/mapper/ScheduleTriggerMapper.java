package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v2.ScheduleTrigger;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;

import java.time.Instant;
import java.time.ZoneId;
import java.util.TimeZone;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * A set of mappers for converting {@link ScheduleTriggerDO} objects to and from messaging objects of earlier or later schemas.
 */
@Immutable
@ThreadSafe
final class ScheduleTriggerMapper {
    private ScheduleTriggerMapper() {
    }

    /**
     * Mappers for version {@code 1} schemas.
     */
    static class V1 {
        private V1() {
        }

        /**
         * Maps a {@link ScheduleTriggerDO} to the schema.
         * <p>
         * Discards the {@link ScheduleTriggerDO#getTimeZone() timezone}.
         *
         * @param trigger the trigger to map.
         * @return the schema.
         */
        static com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger fromDomain(@NotNull final ScheduleTriggerDO trigger) {
            // No timezone is written; a reader of this schema gets whatever default the domain
            // factory applies.
            return com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.newBuilder()
                    .setStartTime(trigger.getStartTimeAsEpochMillis())
                    .setEndTime(trigger.getEndTimeAsEpochMillis())
                    .setCron(trigger.getCronExpression())
                    .build();
        }

        /**
         * Maps the schema to a {@link ScheduleTriggerDO}.
         *
         * @param trigger the schema to map.
         * @return the trigger.
         */
        static ScheduleTriggerDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger trigger) {
            // The cron and end time decide the trigger kind: no cron means one time, cron without
            // end means repeat forever, and cron with end means a bounded repeat.
            final Instant startTime = Instant.ofEpochMilli(trigger.getStartTime());
            // A missing end time must stay null, because the null here selects the repeat-forever
            // trigger below.
            final Instant endTime = (trigger.getEndTime() == null ? null : Instant.ofEpochMilli(trigger.getEndTime()));
            final CharSequence cron = trigger.getCron();

            // When there is no cron, any end time is ignored, because a one time trigger takes
            // only the start.
            if (cron == null) {
                return ScheduleTriggerDO.newOneTimeTrigger(startTime);
            } else if (endTime == null) {
                return ScheduleTriggerDO.newRepeatingForeverTrigger(startTime, cron.toString());
            } else {
                return ScheduleTriggerDO.newRepeatingTrigger(startTime, endTime, cron.toString());
            }
        }
    }

    /**
     * Mappers for version {@code 2} schemas.
     */
    static class V2 {
        private V2() {
        }

        /**
         * Maps the {@link ScheduleTriggerDO} to the schema, including the {@link ScheduleTriggerDO#getTimeZone() timezone}.
         *
         * @param trigger the trigger to map.
         * @return the schema.
         */
        static ScheduleTrigger fromDomain(@NotNull final ScheduleTriggerDO trigger) {
            // The zone is written as its ZoneId string, for example "Europe/Paris", so a reader
            // can rebuild the same zone.
            return ScheduleTrigger.newBuilder()
                    .setStartTime(trigger.getStartTimeAsEpochMillis())
                    .setEndTime(trigger.getEndTimeAsEpochMillis())
                    .setCron(trigger.getCronExpression())
                    .setZoneId(trigger.getTimeZone().toZoneId().getId())
                    .build();
        }

        /**
         * Maps a V2 schema to the domain, including the {@link ScheduleTriggerDO#getTimeZone() timezone}.
         *
         * @param trigger the schema to map.
         * @return the trigger.
         */
        static ScheduleTriggerDO toDomain(@NotNull final ScheduleTrigger trigger) {
            final Instant startTime = Instant.ofEpochMilli(trigger.getStartTime());
            final Instant endTime = (trigger.getEndTime() == null ? null : Instant.ofEpochMilli(trigger.getEndTime()));
            final CharSequence cron = trigger.getCron();
            // ZoneId.of throws on a zone string it cannot parse, so a bad zone id fails the whole
            // mapping instead of falling back to a default zone.
            final TimeZone timeZone = TimeZone.getTimeZone(ZoneId.of(trigger.getZoneId().toString()));

            // Same choice of trigger kind as version 1, with the parsed zone passed to every
            // factory.
            if (cron == null) {
                return ScheduleTriggerDO.newOneTimeTrigger(startTime, timeZone);
            } else if (endTime == null) {
                return ScheduleTriggerDO.newRepeatingForeverTrigger(startTime, cron.toString(), timeZone);
            } else {
                return ScheduleTriggerDO.newRepeatingTrigger(startTime, endTime, cron.toString(), timeZone);
            }
        }
    }
}
