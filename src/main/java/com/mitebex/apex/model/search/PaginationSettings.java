package com.mitebex.apex.model.search;

import java.util.Comparator;

/**
 * Which page of a list to show and how it is sorted.
 */
public interface PaginationSettings {

    /** The page to show, counted from 1. */
    int getCurrentPageNumber();

    /** How many entries a page shows. */
    int getDisplayListSize();

    /**
     * Pages count from 1, so page 3 with 20 entries a page holds entries 41 to 60.
     */
    Comparator<Object> getComparator();

    /** The sort direction as shown ("ascending" or "descending"). */
    String getSortDirectionLabel();
}
