package com.quabelor.utility;

/**
 * The units of a team's rotation interval.
 */
public enum TimeUnit {
    /**
     * Ordered from the largest unit to the smallest, which is also their ordinal order.
     */
    MONTHS, WEEKS, DAYS, HOURS, MINUTES
}
