/*
 * Wraps one group as a favourites entry, taking equality and hash code from the wrapped group so
 * that a set of favourites holds each group once.
 */
package com.mitebex.apex.model.time;

import java.io.Serializable;
import java.util.Objects;

/**
 * A group in a person's favourites list; equal when it names the same group.
 */
public class FavouriteCoverage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Group coverage;

    public FavouriteCoverage() {
    }

    public FavouriteCoverage(Group coverage) {
        this.coverage = coverage;
    }

    public Group getCoverage() {
        return coverage;
    }

    public void setCoverage(Group coverage) {
        this.coverage = coverage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with null groups are equal, and a null group never equals a set one.
        return obj instanceof FavouriteCoverage && Objects.equals(coverage, ((FavouriteCoverage) obj).coverage);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(coverage);
    }
}
