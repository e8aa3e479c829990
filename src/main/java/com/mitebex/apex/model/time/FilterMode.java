package com.mitebex.apex.model.time;

/**
 * How ranges found for a window are cut to it: {@link #FILTER_ONLY} keeps whole the ranges that
 * overlap the window, {@link #TRUNCATE_ONLY} cuts each range to the window.
 */
public enum FilterMode {
    FILTER_ONLY, TRUNCATE_ONLY;

    /**
     * FILTER_ONLY applies unless a caller asks for cut ranges.
     */
    public static FilterMode getDefault() {
        return FILTER_ONLY;
    }
}
