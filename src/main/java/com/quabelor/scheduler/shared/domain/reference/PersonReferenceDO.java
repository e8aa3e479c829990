/*
 * Immutable reference to a person held as one UUID, used as a value: equality and hashing come
 * from the id alone.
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
public final class PersonReferenceDO {

    private final UUID id;


    public PersonReferenceDO(@NotNull UUID id) {
        this.id = id;
        // checkNotNull raises NullPointerException for a null id, so no instance with a missing id
        // can be created.
        Preconditions.checkNotNull(id, "The PersonReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof PersonReferenceDO) {
            final PersonReferenceDO that = (PersonReferenceDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .isEquals();
        }

        return false;
    }

    @Override public int hashCode() {
        // Objects.hash over the single id agrees with equals, so two references to the same person
        // collapse to one entry in hash sets and maps.
        return Objects.hash(this.id);
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(PersonReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
