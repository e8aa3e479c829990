package com.quabelor.reb.client.reporting;

import com.quabelor.reb.helper.sorting.SortableField;

import java.util.Arrays;
import java.util.List;

/**
 * The columns the performance report can be sorted by.
 */
public enum PerformanceReportSortableField implements SortableField {
    /** By first name, then last name. */
    PERSON_NAME("pn.firstName", "pn.lastName");

    private final List<String> sortPaths;

    PerformanceReportSortableField(String... sortPaths) {
        // Arrays.asList gives a fixed-size list, so adding or removing paths throws
        // UnsupportedOperationException.
        this.sortPaths = Arrays.asList(sortPaths);
    }

    @Override
    public List<String> getSortPaths() {
        return sortPaths;
    }
}
