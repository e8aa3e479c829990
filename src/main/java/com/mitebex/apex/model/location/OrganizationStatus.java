/*
 * Lists the states an organization passes through, with one test per state that is true for its
 * own constant only.
 */
package com.mitebex.apex.model.location;

/**
 * The life cycle of an organization (persisted by name).
 */
public enum OrganizationStatus {
    ASSIGNED, ACTIVE, TEST, MAINTENANCE, TERMINATED, DELETE_SCHEDULED;

    /**
     * Returns the constant's name, the same text the status is persisted by.
     */
    public String getName() {
        return name();
    }

    public boolean isActive() {
        return this == ACTIVE;
    }

    public boolean isAssigned() {
        return this == ASSIGNED;
    }

    public boolean isMaintenace() {
        return this == MAINTENANCE;
    }

    public boolean isTerminated() {
        return this == TERMINATED;
    }

    public boolean isDeleted() {
        return this == DELETE_SCHEDULED;
    }

    public boolean isTest() {
        return this == TEST;
    }
}
