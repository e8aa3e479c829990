/*
 * Holds a reminder that names an organization, along with the id, scheduled instant and job common
 * to every Reminder, and it is marked Retriable. The nested Builder gathers values through fluent
 * setters, with UUID overloads that wrap ids in JobReferenceDO or OrganizationReferenceDO. build()
 * hands the builder to the private constructor, which copies the four fields and then rejects a
 * null id, at, job or organization and any at not after the epoch. toBuilder() seeds a new builder
 * from an instance, so an altered copy can be built while the original stays unchanged.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A reminder for deleting a trial organization.
 */
@ThreadSafe
@Immutable
public final class TrialDeletionReminderDO implements Reminder, Retriable {

    /**
     * All four fields are final and checked for null at construction, so the getters never return
     * null.
     */
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final OrganizationReferenceDO organization;

    /**
     * The null checks run before toEpochMilli, so a missing at fails with a NullPointerException
     * naming this class rather than inside toEpochMilli.
     */
    private TrialDeletionReminderDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.organization = builder.organization;
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", TrialDeletionReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s cannot be null.", TrialDeletionReminderDO.class.getSimpleName());
        // at(0) or any earlier instant throws IllegalArgumentException; at(1) is the first value
        // accepted.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.", TrialDeletionReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", TrialDeletionReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.organization, "The %s organization cannot be null.", TrialDeletionReminderDO.class.getSimpleName());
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
            .organization(organization);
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

    public OrganizationReferenceDO getOrganization() {
        return organization;
    }

    @Override
    public boolean equals(Object o) {
        // Null and other types fail instanceof and return false.
        if (o instanceof TrialDeletionReminderDO) {
            final TrialDeletionReminderDO that = (TrialDeletionReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .append(this.organization, that.organization)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(this.id, this.at, this.job, this.organization);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TrialDeletionReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("organization", organization)
            .toString();
    }

    /**
     * Mutable and not synchronized. Each setter overwrites the earlier value, and nothing is
     * checked until build().
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private OrganizationReferenceDO organization;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Replaces any id set earlier with a fresh random UUID.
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

        public Builder organization(final OrganizationReferenceDO organization) {
            this.organization = organization;
            return this;
        }

        /**
         * Wraps the UUID in a new OrganizationReferenceDO.
         */
        public Builder organization(final UUID organization) {
            this.organization = new OrganizationReferenceDO(organization);
            return this;
        }

        /**
         * For example, newBuilder().useRandomId().atNow().job(jobId).build() throws
         * NullPointerException because organization was never set.
         */
        public TrialDeletionReminderDO build() {
            return new TrialDeletionReminderDO(this);
        }
    }
}
