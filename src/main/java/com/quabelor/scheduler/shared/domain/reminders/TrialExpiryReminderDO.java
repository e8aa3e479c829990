/*
 * Holds an immutable reminder that ties an id and a moment to a job reference and an organization
 * reference. Instances are made only through the nested Builder, whose mutable fields the private
 * constructor copies and then validates. Construction fails with a NullPointerException when id,
 * at, job or organization is missing, and with an IllegalArgumentException when at is not after
 * the epoch. toBuilder feeds all four values back into a fresh Builder, so an edited copy passes
 * the same checks. equals, hashCode and toString all use those same four fields.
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
 * The trial expiry reminder.
 */
@Immutable
@ThreadSafe
public final class TrialExpiryReminderDO implements Reminder, Retriable {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final OrganizationReferenceDO organization;

    /**
     * Fields are assigned before the checks, so the checks test exactly what the instance keeps.
     * Guava's checkNotNull throws NullPointerException and checkArgument throws
     * IllegalArgumentException, so a bad builder never yields an object.
     */
    private TrialExpiryReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.organization = builder.organization;

        Preconditions.checkNotNull(this.id, "The TrialExpiryReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The TrialExpiryReminderDO cannot be null.");
        // toEpochMilli truncates to whole milliseconds, so the epoch itself, any earlier instant
        // and even an instant 500 nanoseconds after the epoch (0 ms) are rejected; an instant 1 ms
        // after the epoch is the first accepted value.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The TrialExpiryReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The TrialExpiryReminderDO job cannot be null.");
        Preconditions.checkNotNull(this.organization, "The TrialExpiryReminderDO organization cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a new Builder preloaded with this instance's four values; this instance stays
     * unchanged, and build() reruns every check on the edited copy.
     */
    public Builder toBuilder() {
        return newBuilder().id(this.id).at(this.at).job(this.job).organization(this.organization);
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    /**
     * Always positive for a built instance, because the constructor requires at.toEpochMilli() >
     * 0.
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
        return this.organization;
    }

    @Override
    public boolean equals(final Object o) {
        // Only another TrialExpiryReminderDO can match; null fails the instanceof test and returns
        // false. All four fields must be equal, and they are the same fields hashed below, so
        // equal objects share a hash code.
        if (o instanceof TrialExpiryReminderDO) {
            final TrialExpiryReminderDO that = (TrialExpiryReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .append(this.organization, that.organization)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job, this.organization);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(TrialExpiryReminderDO.class)
                .add("id", this.id)
                .add("at", this.at)
                .add("job", this.job)
                .add("organization", this.organization)
                .toString();
    }

    /**
     * Mutable and unsynchronized, and every field starts null, so build() fails until id, at, job
     * and organization have all been set. A builder may be reused: each build() copies its current
     * values into a new instance.
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private OrganizationReferenceDO organization;

        private Builder() {}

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

        /**
         * Takes milliseconds since the epoch: for example at(1000L) is one second after the epoch,
         * while at(0L) is stored here but rejected by build().
         */
        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }

        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Wraps the UUID as the left side of an Either inside a new JobReferenceDO, replacing any
         * job set before.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }

        public Builder organization(final OrganizationReferenceDO organization) {
            this.organization = organization;
            return this;
        }

        public Builder organization(final UUID organization) {
            this.organization = new OrganizationReferenceDO(organization);
            return this;
        }

        public TrialExpiryReminderDO build() {
            return new TrialExpiryReminderDO(this);
        }
    }
}
