/*
 * Eight recurrence frequencies; OnceRecurrence fixes its own frequency to ONCE.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum RecurrenceFrequency {
    ONCE, DAILY, WEEKLY, EVERY_WEEKDAY, EVERY_WEEKEND_DAY, MONTHLY, YEARLY, HOLIDAY
}
