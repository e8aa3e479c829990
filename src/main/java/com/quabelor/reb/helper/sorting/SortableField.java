package com.quabelor.reb.helper.sorting;

import java.util.List;

/**
 * A column a list can be sorted by, named by the query paths it sorts on, most significant first.
 */
public interface SortableField {

    /**
     * Order matters: the first path sorts, and later paths break ties.
     */
    List<String> getSortPaths();
}
