package com.quabelor.reb.services.user;

import com.quabelor.reb.helper.sorting.SortableField;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the order-by clause of user list queries.
 */
public final class UserSortingUtil {

    private UserSortingUtil() {
    }

    /** " order by " each sort path of the field, all ascending or all descending. */
    public static String buildOrderByClause(SortableField field, boolean ascending) {
        List<String> orders = new ArrayList<String>();
        for (String path : field.getSortPaths()) {
            orders.add(path + (ascending ? " asc" : " desc"));
        }
        // The padding spaces let the clause be appended straight to a query. For example, paths a
        // and b, descending, give " order by a desc, b desc ".
        return " order by " + String.join(", ", orders) + " ";
    }
}
