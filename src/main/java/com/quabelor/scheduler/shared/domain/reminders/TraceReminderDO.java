/*
 * Holds a reminder with an optional text payload on top of the id, scheduled instant and job
 * common to every Reminder. The nested Builder collects values, and build() passes it to the
 * private constructor. The constructor copies the fields, then requires id, at and job to be
 * non-null and at to be after the epoch; the payload is not checked and may be null. getPayload
 * wraps the payload in an Optional, so callers see an empty Optional rather than null, and equals,
 * hashCode and toString all include it.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@ThreadSafe
@Immutable
public final class TraceReminderDO implements Reminder {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * May be null. An empty string is kept as it is, so getPayload() returns Optional.of("") for
     * it, not an empty Optional.
     */
    private final String payload;

    /**
     * The null checks run before toEpochMilli, so a missing at fails with a NullPointerException
     * naming this class.
     */
    private TraceReminderDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.payload = builder.payload;
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", TraceReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s cannot be null.", TraceReminderDO.class.getSimpleName());
        // at(0) or any earlier instant throws IllegalArgumentException; at(1) is the first value
        // accepted.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.", TraceReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", TraceReminderDO.class.getSimpleName());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     *  @return a preconfigured builder by taking the values from the current instance
     */
    public Builder toBuilder() {
        // The field is a String here, so the String overload of payload is chosen, and building
        // the untouched result gives an equal instance.
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .payload(payload);
    }

    @Override
    public UUID getId() {
        return id;
    }

    /**
     * Milliseconds since the epoch; any sub-millisecond part of at is dropped.
     */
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

    /**
     * Creates a new Optional from the stored value on each call.
     */
    public Optional<String> getPayload() {
        return Optional.ofNullable(payload);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TraceReminderDO) {
            final TraceReminderDO that = (TraceReminderDO) o;
            // EqualsBuilder treats two null payloads as equal, so reminders without a payload
            // compare on the other three fields alone.
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .append(this.payload, that.payload)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null payload, which keeps hashing consistent with equals.
        return Objects.hash(this.id, this.at, this.job, this.payload);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TraceReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("payload", payload)
            .toString();
    }

    /**
     * Mutable and not synchronized; values are only checked when build() runs the constructor.
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private String payload;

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
         * Keeps the full precision of Instant.now().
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
         * A String argument picks this overload over the CharSequence one, because String is the
         * more specific type.
         */
        public Builder payload(final String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Any other CharSequence, such as a StringBuilder, is turned into a String now, so later
         * edits to it do not reach the reminder; null stays null.
         */
        public Builder payload(final CharSequence payload) {
            this.payload = payload == null ? null : payload.toString();
            return this;
        }

        /**
         * Fails with NullPointerException if id, at or job was never set; a missing payload is
         * allowed.
         */
        public TraceReminderDO build() {
            return new TraceReminderDO(this);
        }
    }
}
