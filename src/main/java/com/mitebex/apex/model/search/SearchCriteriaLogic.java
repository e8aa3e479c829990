package com.mitebex.apex.model.search;

/**
 * Whether all or any of the criteria of a search must hold.
 */
public enum SearchCriteriaLogic {
    /**
     * ALL joins the criteria by and, while ANY joins them by or.
     */
    ALL, ANY
}
