/*
 * Wraps one non-null UUID as an immutable reference to an event, with equality, hashing and string
 * form all derived from that id alone.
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
public final class EventReferenceDO {

    private final UUID id;


    public EventReferenceDO(@NotNull UUID id) {
        this.id = id;
        // A null id makes checkNotNull throw NullPointerException, so no constructed instance ever
        // holds a null id.
        Preconditions.checkNotNull(id, "The EventReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override public boolean equals(Object o) {
        // The class is final, so instanceof matches only this exact type; a null argument fails it
        // and returns false.
        if (o instanceof EventReferenceDO) {
            final EventReferenceDO that = (EventReferenceDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .isEquals();
        }

        return false;
    }

    @Override public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(EventReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
