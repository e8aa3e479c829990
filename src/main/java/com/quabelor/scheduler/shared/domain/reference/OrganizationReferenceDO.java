/*
 * Immutable reference to an organization held as a single UUID; two instances are equal exactly
 * when their ids are equal.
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
public final class OrganizationReferenceDO {

    private final UUID id;


    public OrganizationReferenceDO(@NotNull UUID id) {
        this.id = id;
        // A null id fails here with NullPointerException, so getId never returns null on a built
        // instance.
        Preconditions.checkNotNull(id, "The OrganizationReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof OrganizationReferenceDO) {
            final OrganizationReferenceDO that = (OrganizationReferenceDO) o;
            return new EqualsBuilder().append(this.id, that.id).isEquals();
        }

        return false;
    }

    @Override public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override public String toString() {
        // Renders as the class simple name followed by the id in braces, via Guava's
        // toStringHelper.
        return MoreObjects.toStringHelper(OrganizationReferenceDO.class).add("id", this.id).toString();
    }
}
