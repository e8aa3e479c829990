package com.quabelor.reb.services.report;

import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.user.UserSortingUtil;

/**
 * Builds the order-by clause of performance report queries: the user list's, on the report's
 * columns.
 */
public final class PerformanceReportSortingUtil {

    private PerformanceReportSortingUtil() {
    }

    /**
     * The field's sort paths must name columns that the report query selects.
     */
    public static String buildOrderByClause(SortableField field, boolean ascending) {
        return UserSortingUtil.buildOrderByClause(field, ascending);
    }
}
