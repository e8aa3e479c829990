/*
 * Holds an immutable, validated reminder made of an id, a due instant and a job reference. The
 * nested Builder gathers values without checking them. build hands it to the private constructor,
 * which copies and then validates them, and toBuilder starts a new builder from an existing
 * instance to derive a changed copy. equals and hashCode compare the same three fields, so they
 * stay consistent, and toString lists them.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a reminder for integration builder provisioning.
 */
public final class IntegrationBuilderProvisioningReminderDO implements Reminder {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;


    /**
     * Validation follows the copy and stops at the first failure. A null id, at or job gives
     * NullPointerException; the at null check comes before toEpochMilli is reached. A non-positive
     * epoch millisecond value gives IllegalArgumentException.
     */
    private IntegrationBuilderProvisioningReminderDO(final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;

        Preconditions.checkNotNull(this.id, "The IntegrationBuilderProvisioningReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The IntegrationBuilderProvisioningReminderDO cannot be null.");
        // Boundary example: at(1L) is accepted, while at(0L) and at(-5L) are rejected. An Instant
        // of 0.5 ms is also rejected, because toEpochMilli truncates it to 0.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The IntegrationBuilderProvisioningReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The IntegrationBuilderProvisioningReminderDO job cannot be null.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Carries over all three fields, so calling build on the result without changes gives an equal
     * reminder.
     */
    public Builder toBuilder() {
        return newBuilder().id(this.id).at(this.at).job(this.job);
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    @Override
    public JobReferenceDO getJob() {
        return this.job;
    }


    @Override
    public Instant getAt() {
        return this.at;
    }


    /**
     * Whole milliseconds only; nanoseconds are dropped, so this is lossy compared with getAt.
     */
    public long getAtAsEpochMillis() {
        return this.at.toEpochMilli();
    }


    @Override
    public boolean equals(final Object o) {
        // instanceof is false for null, so null never matches.
        if (o instanceof IntegrationBuilderProvisioningReminderDO) {
            final IntegrationBuilderProvisioningReminderDO that = (IntegrationBuilderProvisioningReminderDO) o;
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
        return MoreObjects.toStringHelper(IntegrationBuilderProvisioningReminderDO.class)
            .add("id", this.id)
            .add("at", this.at)
            .add("job", this.job)
            .toString();
    }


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


        /**
         * Overwrites any earlier id; whichever of id or useRandomId runs last decides.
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


        public Builder atNow() {
            return this.at(Instant.now());
        }


        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }


        /**
         * Builds a new JobReferenceDO from the UUID as the left of an Either, replacing any
         * previous job.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }


        public IntegrationBuilderProvisioningReminderDO build() {
            return new IntegrationBuilderProvisioningReminderDO(this);
        }
    }
}
