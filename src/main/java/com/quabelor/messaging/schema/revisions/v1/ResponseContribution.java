package com.quabelor.messaging.schema.revisions.v1;

/**
 * Contribution of a response choice.
 */
public enum ResponseContribution {
    /**
     * NONE is an explicit value, distinct from a null contribution.
     */
    NONE,
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
