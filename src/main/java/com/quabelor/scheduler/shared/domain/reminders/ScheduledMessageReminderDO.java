/*
 * Carries the minimal reminder: an id, a scheduled instant and a job reference, and it is marked
 * Retriable. Instances come only from the nested Builder, whose build() passes itself to the
 * private constructor. The constructor copies the three fields, then requires id, at and job to be
 * non-null and at to be strictly after the epoch. toBuilder() seeds a new builder from an existing
 * instance, so an altered copy can be built while the original stays unchanged.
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

@ThreadSafe
@Immutable
public final class ScheduledMessageReminderDO implements Reminder, Retriable {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;

    /**
     * The null checks run before toEpochMilli, so a missing at fails with a NullPointerException
     * naming this class rather than inside toEpochMilli.
     */
    private ScheduledMessageReminderDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", ScheduledMessageReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s cannot be null.", ScheduledMessageReminderDO.class.getSimpleName());
        // An instant of 0 milliseconds or any earlier instant throws IllegalArgumentException;
        // at(1) is the first value accepted.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.", ScheduledMessageReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", ScheduledMessageReminderDO.class.getSimpleName());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     *  @return a preconfigured builder by taking the values from the current instance
     */
    public Builder toBuilder() {
        return newBuilder()
            .id(id)
            .at(at)
            .job(job);
    }

    @Override
    public UUID getId() {
        return id;
    }

    /**
     * Milliseconds since the epoch; sub-millisecond precision from at(Instant) or atNow() is
     * dropped here but kept by getAt().
     */
    public long getAtAsEpochMillis() {
        return this.at.toEpochMilli();
    }

    @Override
    public Instant getAt() {
        return at;
    }

    @Override
    public JobReferenceDO getJob() {
        return job;
    }

    @Override
    public boolean equals(Object o) {
        // Null and objects of other types fail instanceof and return false.
        if (o instanceof ScheduledMessageReminderDO) {
            final ScheduledMessageReminderDO that = (ScheduledMessageReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal instances get equal hash codes.
        return Objects.hash(this.id, this.at, this.job);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ScheduledMessageReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .toString();
    }

    /**
     * Not synchronized. Setters overwrite earlier values, and nothing is checked until build().
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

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
         * Keeps the full precision of Instant.now(), since it calls the Instant overload.
         */
        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Wraps the UUID as the left side of an Either in a new JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }

        /**
         * A builder with no id, at or job set fails here with NullPointerException.
         */
        public ScheduledMessageReminderDO build() {
            return new ScheduledMessageReminderDO(this);
        }
    }
}
