/*
 * Holds an immutable, validated reminder tied to one conference: an id, a due instant, a job
 * reference, the conference id and a trial flag. Instances can only be made through the nested
 * Builder. newBuilder gives an empty builder, its setters fill fields in any order, and build
 * hands the builder to the private constructor, which copies every field and then rejects missing
 * or out-of-range values. toBuilder goes the other way by seeding a fresh builder with all five
 * fields, so a changed copy can be built without touching the original. equals, hashCode and
 * toString all cover the same five fields.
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
 * Represents a reminder for the conference identified by <code>conferenceId</code>.
 */
@Immutable
@ThreadSafe
public final class ConferenceStatusReminderDO implements Reminder, Retriable {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final UUID conferenceId;
    /**
     * Plain boolean, so it is never null-checked and is false when the builder's isTrial setter is
     * not called.
     */
    private final boolean isTrial;


    /**
     * Fields are copied first and validated afterwards, so the checks see the final values. A
     * failing check throws NullPointerException or IllegalArgumentException, and no instance is
     * returned.
     */
    private ConferenceStatusReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.conferenceId = builder.conferenceId;
        this.isTrial = builder.isTrial;

        Preconditions.checkNotNull(this.id, "The ConferenceStatusReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The ConferenceStatusReminderDO cannot be null.");
        // Requires at least one millisecond past the epoch: at(0L) and negative values are
        // rejected and at(1L) passes. An Instant inside the first millisecond also fails, because
        // toEpochMilli truncates it to 0. The null check above runs first, so toEpochMilli is
        // never called on null here.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The ConferenceStatusReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The ConferenceStatusReminderDO job cannot be null.");
        Preconditions.checkNotNull(this.conferenceId, "The ConferenceStatusReminderDO conferenceId cannot be null.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Copies isTrial as well, so the rebuilt reminder keeps the flag unless isTrial is called
     * again before build.
     */
    public Builder toBuilder() {
        return newBuilder().id(this.id).at(this.at).job(this.job).conferenceId(this.conferenceId).isTrial(this.isTrial);
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    /**
     * Drops sub-millisecond precision. An at of 1.0005 seconds gives 1000, and passing that back
     * through Builder.at(long) builds a reminder that is not equal to the original.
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


    public UUID getConferenceId() {
        return this.conferenceId;
    }


    public boolean isTrial() {
        return this.isTrial;
    }


    @Override
    public boolean equals(final Object o) {
        // instanceof is false for null, and the class is final, so equality stays symmetric.
        if (o instanceof ConferenceStatusReminderDO) {
            final ConferenceStatusReminderDO that = (ConferenceStatusReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.conferenceId, that.conferenceId)
                .append(this.isTrial, that.isTrial)
                .isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job, this.conferenceId, this.isTrial);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConferenceStatusReminderDO.class)
            .add("id", this.id)
            .add("at", this.at)
            .add("job", this.job)
            .add("conferenceId", this.conferenceId)
            .add("isTrial", this.isTrial)
            .toString();
    }


    /**
     * Mutable holder that does no checking itself; validation happens only in build. Each build
     * call creates a new reminder from the builder's current values.
     */
    public static class Builder {
        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private UUID conferenceId;
        private boolean isTrial;


        private Builder() {
        }


        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }


        /**
         * Replaces any id set earlier; whichever of id or useRandomId is called last wins.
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
         * Reads the system clock through Instant.now when this is called, which may carry
         * sub-millisecond precision.
         */
        public Builder atNow() {
            return this.at(Instant.now());
        }


        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }


        /**
         * Wraps the UUID as the left side of an Either inside a new JobReferenceDO, overwriting
         * any job set earlier.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }


        public Builder conferenceId(final UUID conferenceId) {
            this.conferenceId = conferenceId;
            return this;
        }


        public Builder isTrial(final boolean isTrial) {
            this.isTrial = isTrial;
            return this;
        }


        public ConferenceStatusReminderDO build() {
            return new ConferenceStatusReminderDO(this);
        }
    }
}
