package com.mitebex.apex.model.search;

/**
 * Text fields a search of teams can test, each with the property it reads.
 */
public enum GroupSearchFieldName {
    /**
     * NAME reads the targetName property, not one called name.
     */
    NAME("targetName"),
    DESCRIPTION("description");

    private final String accessorName;

    GroupSearchFieldName(String accessorName) {
        this.accessorName = accessorName;
    }

    public String getAccessorName() {
        return accessorName;
    }
}
