package com.mitebex.apex.model;

/**
 * Whether a person is active.
 */
public enum Status {
    ACTIVE, INACTIVE;

    public boolean isActive() {
        return this == ACTIVE;
    }

    /** The status of the given name, ignoring case; null for a null or unknown name. */
    public static Status toEnum(String name) {
        for (Status status : values()) {
            // equalsIgnoreCase is false for null, so a null name matches nothing and falls through
            // to null.
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
