/*
 * Holds an immutable reminder that ties an id and a moment to a job reference. It is built only
 * through the nested Builder, whose values the private constructor copies and validates. A missing
 * id, at or job raises NullPointerException, and an at not after the epoch raises
 * IllegalArgumentException. toBuilder returns those three values to a fresh Builder for a
 * validated edited copy, and equals, hashCode and toString all use the same three fields.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The trial extended reminder.
 */
@Immutable
@ThreadSafe
public final class TrialExtendedReminderDO implements Reminder {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;

    private TrialExtendedReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;

        Preconditions.checkNotNull(this.id, "The TrialExtendedReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The TrialExtendedReminderDO cannot be null.");
        // Because the value is truncated to whole milliseconds, the epoch itself, earlier instants
        // and an instant less than 1 ms after it all give 0 or less and fail here.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The TrialExtendedReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The TrialExtendedReminderDO job cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies id, at and job into a new Builder; build() on it rechecks them all.
     */
    public Builder toBuilder() {
        return newBuilder().id(this.id).at(this.at).job(this.job);
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    public long getAtAsEpochMillis() {
        return this.at.toEpochMilli();
    }

    @Override
    public Instant getAt() {
        return this.at;
    }

    @Override
    public JobReferenceDO getJob() {
        return this.job;
    }

    @Override
    public boolean equals(final Object o) {
        // Null or any other class yields false; equality covers id, at and job, the same fields
        // hashCode combines.
        if (o instanceof TrialExtendedReminderDO) {
            final TrialExtendedReminderDO that = (TrialExtendedReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(TrialExtendedReminderDO.class)
                .add("id", this.id)
                .add("at", this.at)
                .add("job", this.job)
                .toString();
    }

    /**
     * Fields start null, so build() throws until id, at and job are set. The builder is mutable,
     * unsynchronized and reusable for several builds.
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;

        private Builder() {}

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Assigns a random UUID from UUID.randomUUID(), replacing any id set before.
         */
        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }

        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }

        /**
         * Delegates to at(Instant) with the current clock reading, so the stored instant is fixed
         * when this is called, not when build() runs.
         */
        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Stores the UUID as the left side of an Either in a new JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }

        public TrialExtendedReminderDO build() {
            return new TrialExtendedReminderDO(this);
        }
    }
}
