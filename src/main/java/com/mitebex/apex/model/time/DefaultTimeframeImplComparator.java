/*
 * Sorts timeframes by name without regard to case, putting those without a name before named ones.
 */
package com.mitebex.apex.model.time;

import java.util.Comparator;

/**
 * Orders timeframes by name, ignoring case; unnamed ones first.
 */
public class DefaultTimeframeImplComparator implements Comparator<TimeframeImpl> {
    @Override
    public int compare(TimeframeImpl first, TimeframeImpl second) {
        if (first.getName() == null || second.getName() == null) {
            // When a name is null, both null gives 0 and only the first null gives -1.
            return first.getName() == null ? (second.getName() == null ? 0 : -1) : 1;
        }
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
