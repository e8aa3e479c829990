/*
 * Immutable value type that identifies a notification by one UUID, which is the sole input to
 * equals, hashCode and toString.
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
public final class NotificationReferenceDO {

    private final UUID id;


    public NotificationReferenceDO(@NotNull UUID id) {
        this.id = id;
        // Throws NullPointerException on a null id, so construction fails rather than yielding an
        // instance without an id.
        Preconditions.checkNotNull(id, "The NotificationReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null or any other type; because the class is final, no subclass can
        // break symmetry here.
        if (o instanceof NotificationReferenceDO) {
            final NotificationReferenceDO that = (NotificationReferenceDO) o;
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
        return MoreObjects.toStringHelper(NotificationReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
