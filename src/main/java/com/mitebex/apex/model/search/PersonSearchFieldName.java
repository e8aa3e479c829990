package com.mitebex.apex.model.search;

/**
 * Fields a search of persons and their devices can test, each with the property it reads.
 */
public enum PersonSearchFieldName {
    /** The teams the recipient is a member of. */
    GROUP_MEMBER("groupMemberships");

    /**
     * The property path for the field, for example "groupMemberships" for GROUP_MEMBER.
     */
    private final String accessorName;

    PersonSearchFieldName(String accessorName) {
        this.accessorName = accessorName;
    }

    public String getAccessorName() {
        return accessorName;
    }
}
