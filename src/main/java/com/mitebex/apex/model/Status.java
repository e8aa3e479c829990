package com.mitebex.apex.model;

/**
 * Whether a person is active.
 */
public enum Status {
    ACTIVE, INACTIVE;

    public boolean isActive() {
        return this == ACTIVE;
    }
}
