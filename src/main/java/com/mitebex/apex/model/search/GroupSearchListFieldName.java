package com.mitebex.apex.model.search;

/**
 * Fields a search of teams selects from a list of values, each with the property it reads.
 */
public enum GroupSearchListFieldName {
    /** The team type. */
    TYPE("type");

    /**
     * The property the search reads; TYPE reads "type".
     */
    private final String accessorName;

    GroupSearchListFieldName(String accessorName) {
        this.accessorName = accessorName;
    }

    public String getAccessorName() {
        return accessorName;
    }
}
