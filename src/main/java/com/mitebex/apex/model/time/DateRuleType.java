package com.mitebex.apex.model.time;

/**
 * The kind of a date rule: a set of one-time ranges, a container of other rules, a repeating
 * pattern, or holiday shifts.
 */
public enum DateRuleType {
    /**
     * Each rule reports its kind through getDateRuleType; HolidayContainer reports HOLIDAYS.
     */
    RANGES, CONTAINER, PATTERN, HOLIDAYS
}
