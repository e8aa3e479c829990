/*
 * Plain enum of the repeat frequencies a shift value can take.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum ShiftFrequency
{
    ONCE,
    DAILY,
    WEEKLY,
    EVERY_WEEKDAY,
    EVERY_WEEKEND_DAY,
    MONTHLY,
    YEARLY,
    HOLIDAY
}
