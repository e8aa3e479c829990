/*
 * Immutable reference to a shift by one UUID; instances compare, hash and print by that id only.
 */
package com.quabelor.scheduler.shared.domain.reference;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class ShiftReferenceDO {

    private final UUID id;


    public ShiftReferenceDO(@NotNull UUID id) {
        this.id = id;
        // A null id makes this throw NullPointerException, so the constructor never returns an
        // instance with a null id.
        Preconditions.checkNotNull(id, "The ShiftReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any other type returns false; only the id is compared.
        if (o instanceof ShiftReferenceDO) {
            final ShiftReferenceDO that = (ShiftReferenceDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override
    public String toString() {
        // Produces text like ShiftReferenceDO{id=...}, with the UUID in its standard hyphenated
        // form.
        return MoreObjects.toStringHelper(ShiftReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
