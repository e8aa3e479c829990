/*
 * Describes a job that fires at the start of a shift, linking a schedule trigger to one shift
 * reference. Callers get a Builder from newBuilder, give it an id (explicit or random), a trigger
 * and a shift (as a reference or a raw UUID), then call build. The private constructor copies
 * those three values and rejects any that are null, so every built instance has all three.
 * Equality, hashing and toString use the same three fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.ShiftReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A job for the start of a shift.
 */
@Immutable
@ThreadSafe
public final class ShiftStartJobDO implements ScheduledJob {

    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final ShiftReferenceDO shift;

    private ShiftStartJobDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        this.shift = builder.shift;

        // Checks run in field order, so a builder missing both id and shift fails with the id
        // message first.
        Preconditions.checkNotNull(id, "The ShiftStartJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The ShiftStartJobDO trigger cannot be null.");
        Preconditions.checkNotNull(shift, "The ShiftStartJobDO shift cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Optional<String> getJobName() {
        // Always empty, since this job type stores no name.
        return Optional.empty();
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    public ShiftReferenceDO getShift() {
        return shift;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ShiftStartJobDO) {
            ShiftStartJobDO that = (ShiftStartJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(trigger, that.trigger)
                    .append(shift, that.shift)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Same three fields as equals, keeping equal jobs in the same hash bucket.
        return Objects.hash(id, trigger, shift);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ShiftStartJobDO.class)
                .add("id", id)
                .add("trigger", trigger)
                .add("shift", shift)
                .toString();
    }

    public static class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private ShiftReferenceDO shift;

        private Builder() {
            // do nothing.
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Overwrites any id set before; whichever of id and useRandomId is called last decides the
         * id.
         */
        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder shift(ShiftReferenceDO shift) {
            this.shift = shift;
            return this;
        }

        /**
         * Wraps the UUID in a new reference; the two shift overloads share one field, so the later
         * call wins.
         */
        public Builder shift(UUID shift) {
            this.shift = new ShiftReferenceDO(shift);
            return this;
        }

        /**
         * The builder keeps its values after build, so calling build twice gives two separate jobs
         * that share the same trigger and shift objects.
         */
        public ShiftStartJobDO build() {
            return new ShiftStartJobDO(this);
        }
    }
}
