/*
 * Finds the previous or next fire time of a Quartz-format cron expression around a given moment,
 * via cron-utils. Each public call parses the expression afresh, moves the reference time to UTC
 * at millisecond precision, asks for the last or next execution, and returns any result in UTC. A
 * malformed expression surfaces as SchedulerException.
 */
package com.quabelor.scheduler.sdk.util;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Optional;

import java.time.chrono.ChronoZonedDateTime;

public final class CronUtils {
    /**
     * Quartz definition, whose expressions begin with a seconds field; every parse in this class
     * uses it.
     */
    private static CronDefinition quartzCronDef = CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ);

    private CronUtils() {
    }

    /**
     * Empty when the schedule has no execution before the given time; for example "0 0 12 * * ?"
     * with a reference of 13:30 UTC yields 12:00 UTC that same day.
     */
    public static Optional<ZonedDateTime> getPreviousFireTime(final String cron, final ZonedDateTime time) {
        ExecutionTime executionTime = getExecutionTime(cron);
        return toJavaOptionalTime(executionTime.lastExecution(fromJavaTime(time)));
    }

    public static Optional<ZonedDateTime> getNextFireTime(final String cron, final ZonedDateTime time) {
        ExecutionTime executionTime = getExecutionTime(cron);
        return toJavaOptionalTime(executionTime.nextExecution(fromJavaTime(time)));
    }

    private static ExecutionTime getExecutionTime(final String cron) {
        final CronParser parser = new CronParser(quartzCronDef);
        try {
            return ExecutionTime.forCron(parser.parse(cron));
        } catch (IllegalArgumentException e) {
            throw new SchedulerException("Unable to parse cron expression", e);
        }
    }

    // cron-utils answers in the UTC zone it was given; convert back to java.time in UTC, truncated to milliseconds
    private static java.util.Optional<ZonedDateTime> toJavaOptionalTime(final java.util.Optional<ZonedDateTime> optional) {
        if (optional.isPresent()) {
            return java.util.Optional.of(toJavaTime(optional.get()));
        }
        return java.util.Optional.empty();
    }

    private static ZonedDateTime toJavaTime(final ChronoZonedDateTime date) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.toInstant().toEpochMilli()), ZoneOffset.UTC);
    }

    private static ZonedDateTime fromJavaTime(final java.time.chrono.ChronoZonedDateTime date) {
        // A reference of 10:00+02:00 becomes 08:00Z, and any nanoseconds below the millisecond are
        // dropped.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.toInstant().toEpochMilli()), ZoneOffset.UTC);
    }
}
