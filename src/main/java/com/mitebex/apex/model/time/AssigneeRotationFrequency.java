package com.mitebex.apex.model.time;

/**
 * How often a shift rotates its assignees. Persisted by name; the first commit names no value.
 */
public enum AssigneeRotationFrequency {
}
