package com.mitebex.apex.dao;

/**
 * How type-ahead matches are ordered: by name, or exact and prefix matches first.
 */
public enum OrderByType {
    /**
     * Matches sorted by name only, with no ranking by how well they match.
     */
    NATURAL,
    RELEVANCY
}
