package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.type.Priority;

import java.util.Arrays;
import java.util.List;

/**
 * The priority of a notification; a device's threshold names the lowest priority it receives.
 */
public enum NotificationPriority {
    LOW("Low priority"), HIGH("High priority");

    private final String description;

    NotificationPriority(String description) {
        this.description = description;
    }

    public String getName() {
        return name();
    }

    /** The message priority of the notification's priority. */
    public Priority toPriority() {
        // LOW maps to Priority.LOW; no notification priority maps to MEDIUM.
        return this == HIGH ? Priority.HIGH : Priority.LOW;
    }

    public String getDescription() {
        return description;
    }

    /** The priorities offered to a user, lowest first. */
    public static List<NotificationPriority> getDisplayValues() {
        // Declaration order, so LOW comes first; the list is fixed-size and built over a fresh
        // array on each call.
        return Arrays.asList(values());
    }

    /** The priority of the given name, ignoring case; LOW for a null or unknown name. */
    public static NotificationPriority toEnum(String name) {
        for (NotificationPriority priority : values()) {
            // equalsIgnoreCase(null) is false, so a null name falls through to LOW.
            if (priority.name().equalsIgnoreCase(name)) {
                return priority;
            }
        }
        // An unknown name falls back without error; for example, "urgent" gives LOW.
        return LOW;
    }
}
