/*
 * Checks CronUtils' fire-time lookups against a fixed zoned time, and its rejection of an
 * expression outside the Quartz dialect.
 */
package com.quabelor.scheduler.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CronUtilsTest {

    @Test
    void givesPreviousAndNextFireTimeInUtc() {
        // 14:30 in Paris is 13:30 UTC; the expression fires at 12:00 UTC every day.
        ZonedDateTime time = ZonedDateTime.of(2024, 3, 15, 14, 30, 0, 0, ZoneId.of("Europe/Paris"));
        // Results are in UTC whatever the input zone.
        assertEquals(Optional.of(ZonedDateTime.parse("2024-03-15T12:00Z")), CronUtils.getPreviousFireTime("0 0 12 * * ?", time));
        assertEquals(Optional.of(ZonedDateTime.parse("2024-03-16T12:00Z")), CronUtils.getNextFireTime("0 0 12 * * ?", time));
    }

    @Test
    void rejectsAnExpressionOutsideTheQuartzDialect() {
        // Five fields without the seconds field the Quartz format requires, so a
        // SchedulerException is expected.
        assertThrows(SchedulerException.class, () -> CronUtils.getNextFireTime("0 12 * * *", ZonedDateTime.now()));
    }
}
