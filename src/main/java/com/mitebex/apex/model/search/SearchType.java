package com.mitebex.apex.model.search;

/**
 * How a search criterion compares a field with its value.
 */
public enum SearchType {
    /**
     * One constant for each comparison a criterion can make between a field and its value.
     */
    EQUALS, CONTAINS, STARTS_WITH, ENDS_WITH, IN
}
