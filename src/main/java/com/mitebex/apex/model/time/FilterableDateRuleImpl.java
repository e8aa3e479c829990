package com.mitebex.apex.model.time;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A date rule whose occurrences in a window can be taken whole or cut to the window.
 */
public abstract class FilterableDateRuleImpl extends DateRuleImpl {
    private static final long serialVersionUID = 1L;

    public SortedSet<DateRange> getDateRanges(DateRange window, FilterMode mode) {
        // Unlike getDateRanges(window), ranges that touch are not joined here.
        return filterDateRangeSet(getStartRanges(window), window, mode);
    }

    /** The ranges that overlap the window, whole ({@code FILTER_ONLY}) or cut to it ({@code TRUNCATE_ONLY}). */
    protected SortedSet<DateRange> filterDateRangeSet(SortedSet<DateRange> ranges, DateRange window, FilterMode mode) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        for (DateRange range : ranges) {
            if (!range.overlaps(window)) {
                continue;
            }
            if (mode == FilterMode.TRUNCATE_ONLY) {
                DateRange part = range.intersection(window);
                // Empty cuts are dropped, while FILTER_ONLY adds the ranges as they are.
                if (!part.isEmptyRange()) {
                    result.add(part);
                }
            } else {
                result.add(range);
            }
        }
        return result;
    }
}
