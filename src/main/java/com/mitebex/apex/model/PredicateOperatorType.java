package com.mitebex.apex.model;

/**
 * How a search value is compared with a field: contained in it, equal to it, at its end or at its
 * start.
 */
public enum PredicateOperatorType {
    CONTAINS,
    MATCHES,
    ENDS_WITH,
    STARTS_WITH;

    /**
     * The constant's own name, e.g. "STARTS_WITH".
     */
    public String getName() {
        return name();
    }
}
