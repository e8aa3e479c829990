package com.mitebex.apex.model.time;

/**
 * How often a shift rotates its assignees. Persisted by name; it has no values yet.
 */
public enum AssigneeRotationFrequency {
}
