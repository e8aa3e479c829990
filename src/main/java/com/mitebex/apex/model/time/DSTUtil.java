package com.mitebex.apex.model.time;

import java.util.Date;
import java.util.TimeZone;

/**
 * Daylight-saving changes inside a date range.
 */
public final class DSTUtil {

    private DSTUtil() {
    }

    /** Whether the clocks go forward between the range's start and end. */
    public static boolean includesSpringDST(DateRange range, TimeZone timeZone) {
        // Only the two ends are compared, so a range holding both a forward and a backward change
        // counts as neither.
        return timeZone.getOffset(range.getStartDate().getTime()) < timeZone.getOffset(range.getEndDate().getTime());
    }

    /** Whether the clocks go back between the range's start and end. */
    public static boolean includesFallDST(DateRange range, TimeZone timeZone) {
        return timeZone.getOffset(range.getStartDate().getTime()) > timeZone.getOffset(range.getEndDate().getTime());
    }

    /**
     * How long before {@code end} the clocks last went forward, at most the zone's DST saving: the
     * part of the saving a range ending then has lost.
     */
    public static long calculateEndingTimeOffset(TimeZone timeZone, Date end) {
        long savings = timeZone.getDSTSavings();
        long high = end.getTime();
        long low = high - savings;
        // The offset is already as high one saving before the end, so no forward change lies that
        // close and the full saving is returned.
        if (timeZone.getOffset(low) >= timeZone.getOffset(high)) {
            return savings;
        }
        // Binary search for the first millisecond having the offset of the end; low stays before
        // it and high at or after it.
        while (high - low > 1) {
            long middle = (low + high) >>> 1;
            if (timeZone.getOffset(middle) < timeZone.getOffset(end.getTime())) {
                low = middle;
            } else {
                high = middle;
            }
        }
        // For example, a change 20 minutes before the end with a 60 minute saving gives 1,200,000
        // ms.
        return end.getTime() - high;
    }
}
