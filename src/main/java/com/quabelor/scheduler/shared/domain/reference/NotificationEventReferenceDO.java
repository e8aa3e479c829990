/*
 * Wraps one non-null UUID as an immutable reference to a notification event; equality, hash code
 * and toString all depend on that id only.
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
public final class NotificationEventReferenceDO {

    private final UUID id;


    public NotificationEventReferenceDO(@NotNull UUID id) {
        this.id = id;
        // checkNotNull throws NullPointerException for a null id, so every instance that escapes
        // construction has a non-null id.
        Preconditions.checkNotNull(id, "The NotificationEventReferenceDO id cannot be null.");
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any other type returns false; because the class is final, instanceof here
        // matches only this exact type.
        if (o instanceof NotificationEventReferenceDO) {
            final NotificationEventReferenceDO that = (NotificationEventReferenceDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the single id field, which keeps hashCode consistent with equals, since equals
        // also compares only the id.
        return Objects.hash(this.id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(NotificationEventReferenceDO.class)
                .add("id", this.id)
                .toString();
    }
}
