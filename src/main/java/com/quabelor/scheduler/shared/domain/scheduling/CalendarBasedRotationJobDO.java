/*
 * Holds a scheduled-job value that links a trigger to a shift number and a version UUID, built
 * only through the nested Builder. The private constructor requires id, trigger and version, and
 * accepts only a time-based (version 1) version UUID: it turns the UnsupportedOperationException
 * from UUID.timestamp() into an IllegalArgumentException. nextVersion supplies such a UUID from a
 * time-based generator, so a builder using it passes that check. The job name is always empty, and
 * equals, hashCode and toString use id, trigger, shiftId and version.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.fasterxml.uuid.Generators;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The calendar based rotation job.
 */
public final class CalendarBasedRotationJobDO implements ScheduledJob {
    private final UUID id;
    private final ScheduleTriggerDO trigger;
    /**
     * Primitive, so an unset shiftId is 0, and no check rejects that value.
     */
    private final long shiftId;
    private final UUID version;

    private CalendarBasedRotationJobDO(final Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        this.shiftId = builder.shiftId;
        this.version = builder.version;

        // The null checks run first, so a missing version fails with NullPointerException before
        // the version-1 test is reached.
        Preconditions.checkNotNull(this.id, "The CalendarBasedRotationJobDO id cannot be null.");
        Preconditions.checkNotNull(this.trigger, "The CalendarBasedRotationJobDO at cannot be null.");
        Preconditions.checkNotNull(this.version, "The CalendarBasedRotationJobDO version cannot be null.");

        // timestamp() throws for anything other than a time-based (v1) UUID
        try {
            // The returned value is discarded; the call is made only for its exception. For
            // example a UUID from UUID.randomUUID() (version 4) fails build(), while one from
            // nextVersion() passes.
            this.version.timestamp();
        } catch (final UnsupportedOperationException e) {
            // Rethrown as IllegalArgumentException with the original exception kept as the cause,
            // the same exception kind Preconditions uses for bad arguments.
            throw new IllegalArgumentException("version must be UUID v1", e);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public Optional<String> getJobName() {
        // This job type carries no name, so the optional name is always empty.
        return Optional.empty();
    }

    public long getShiftId() {
        return this.shiftId;
    }

    public UUID getVersion() {
        return this.version;
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return this.trigger;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof CalendarBasedRotationJobDO) {
            final CalendarBasedRotationJobDO that = (CalendarBasedRotationJobDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.trigger, that.trigger)
                    .append(this.shiftId, that.shiftId)
                    .append(this.version, that.version)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode hashes the varargs array and boxes shiftId to Long. Hashing the
        // same four fields that equals compares keeps the two consistent.
        return Objects.hashCode(this.id, this.trigger, this.shiftId, this.version);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(CalendarBasedRotationJobDO.class)
                .add("id", this.id)
                .add("trigger", this.trigger)
                .add("shiftId", this.shiftId)
                .add("version", this.version)
                .toString();
    }

    /**
     * Unlike the other fields, shiftId needs no setter call; id, trigger and version must each be
     * set before build(). The builder is mutable and unsynchronized.
     */
    public static final class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private long shiftId;
        private UUID version;

        private Builder() {}

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder trigger(final ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder shiftId(final long shiftId) {
            this.shiftId = shiftId;
            return this;
        }

        public Builder version(final UUID version) {
            this.version = version;
            return this;
        }

        /**
         * Each call generates a new time-based UUID with the com.fasterxml.uuid Generators,
         * replacing any version set before.
         */
        public Builder nextVersion() {
            this.version = Generators.timeBasedGenerator().generate();
            return this;
        }

        public CalendarBasedRotationJobDO build() {
            return new CalendarBasedRotationJobDO(this);
        }
    }
}
