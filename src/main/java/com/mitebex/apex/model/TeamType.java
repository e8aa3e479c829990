/*
 * Enumerates the kinds of team, each carrying a display name and a web name fixed at construction.
 */
package com.mitebex.apex.model;

import java.util.Arrays;
import java.util.Collection;

public enum TeamType {
    /**
     * BASIC and UNALLOCATED share the web name None, so getWebName does not identify a constant
     * uniquely.
     */
    BASIC("Basic", "None"), EVENT_BASED_ROUND_ROBIN("Event Round Robin", "Event-based"), TIME_BASED_ROUND_ROBIN("Rotation", "Schedule-based"), COVERAGE_BASED_ROTATION("Coverage Rotation",
            "Shift-based"), UNALLOCATED("Unallocated", "None");
    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException.
     */
    public static final Collection<TeamType> TEAM_TYPES = Arrays.asList(values());
    private final String displayName;
    private final String webName;

    public String getName() {
        return name();
    }

    /**
     * Returns the constant name, such as TIME_BASED_ROUND_ROBIN, not the display name Rotation.
     */
    public String toString() {
        return this.getName();
    }

    private TeamType(String displayName, String webName) {
        this.displayName = displayName;
        this.webName = webName;
    }

    public String getWebName() {
        return webName;
    }

    public String getFormattedName() {
        return displayName;
    }

}
