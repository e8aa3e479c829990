/*
 * Wraps an import job id as an immutable value object.
 */
package com.quabelor.scheduler.shared.domain.reference;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Reference to an import job by its numeric id.
 */
@Immutable
@ThreadSafe
public final class ImportJobReferenceDO {

    private final long id;

    public ImportJobReferenceDO(final long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Two references are equal when their ids are equal; since the class is final, no subclass
        // can break the symmetry of this check.
        return o instanceof ImportJobReferenceDO && ((ImportJobReferenceDO) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return Objects.hash(this.id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ImportJobReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
