/*
 * Holds a reminder tied to a shift reference in addition to the id, scheduled instant and job
 * common to every Reminder, and all four are required. The nested Builder gathers values through
 * fluent setters, some of which take a bare UUID and wrap it in the matching reference type.
 * build() passes the builder to the private constructor, which copies the fields and then rejects
 * a null id, at, job or shift and any at not after the epoch. toBuilder() reverses this, so a copy
 * with, for example, a new time can be built from an existing instance without changing it.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.ShiftReferenceDO;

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
public final class ShiftStartReminderDO implements Reminder {

    /**
     * All four fields are final and checked for null at construction, so the getters never return
     * null.
     */
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final ShiftReferenceDO shift;

    /**
     * The null checks run before toEpochMilli, so a missing at fails with a NullPointerException
     * naming this class.
     */
    private ShiftStartReminderDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.shift = builder.shift;
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", ShiftStartReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s cannot be null.", ShiftStartReminderDO.class.getSimpleName());
        // at(0) or any earlier instant throws IllegalArgumentException; at(1) is the first value
        // accepted.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.", ShiftStartReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", ShiftStartReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.shift, "The %s shift cannot be null.", ShiftStartReminderDO.class.getSimpleName());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     *  @return a preconfigured builder by taking the values from the current instance
     */
    public Builder toBuilder() {
        // Building the untouched result gives an instance equal to this one, because equals
        // compares the same four references.
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .shift(shift);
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

    public ShiftReferenceDO getShift() {
        return shift;
    }

    @Override
    public boolean equals(Object o) {
        // Null and other types fail instanceof and return false.
        if (o instanceof ShiftStartReminderDO) {
            final ShiftStartReminderDO that = (ShiftStartReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .append(this.shift, that.shift)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(this.id, this.at, this.job, this.shift);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ShiftStartReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("shift", shift)
            .toString();
    }

    /**
     * Mutable and not synchronized; values are only checked when build() runs the constructor.
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private ShiftReferenceDO shift;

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

        public Builder shift(final ShiftReferenceDO shift) {
            this.shift = shift;
            return this;
        }

        /**
         * Wraps the UUID in a new ShiftReferenceDO.
         */
        public Builder shift(final UUID shift) {
            this.shift = new ShiftReferenceDO(shift);
            return this;
        }

        /**
         * For example, newBuilder().useRandomId().atNow().job(jobId).build() throws
         * NullPointerException because shift was never set.
         */
        public ShiftStartReminderDO build() {
            return new ShiftStartReminderDO(this);
        }
    }
}
