/*
 * Immutable value describing a scheduled job for one organization, holding a UUID id, an optional
 * name, a ScheduleTriggerDO and an organization reference. Instances come only from newBuilder()
 * followed by build(). The private constructor copies the builder's fields and throws
 * NullPointerException if id, trigger or organization is null, while jobName may stay null.
 * getJobName() turns that nullable field into an Optional, and equals, hashCode and toString each
 * cover all four fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.OrganizationReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class TrialExpiryJobDO implements ScheduledJob {
    private final UUID id;
    private final String jobName;
    private final ScheduleTriggerDO trigger;
    private final OrganizationReferenceDO organization;

    /**
     * jobName is not checked, so a job built without calling jobName(...) is valid and simply
     * reports an empty name.
     */
    private TrialExpiryJobDO(@NotNull Builder builder) {
        id = builder.id;
        jobName = builder.jobName;
        trigger = builder.trigger;
        organization = builder.organization;

        Preconditions.checkNotNull(id, "The TrialExpiryJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The TrialExpiryJobDO trigger cannot be null.");
        Preconditions.checkNotNull(organization, "The TrialExpiryJobDO organization cannot be null.");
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
        // A null name, including one set explicitly through jobName(null), becomes
        // Optional.empty(); any non-null string is returned as present.
        return Optional.ofNullable(jobName);
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    public OrganizationReferenceDO getOrganization() {
        return organization;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TrialExpiryJobDO) {
            final TrialExpiryJobDO that = (TrialExpiryJobDO) o;
            // EqualsBuilder compares null jobName values without throwing, so two unnamed jobs
            // with otherwise equal fields are equal. Objects.hash in hashCode also accepts null,
            // which keeps the two methods consistent.
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(jobName, that.jobName)
                    .append(trigger, that.trigger)
                    .append(organization, that.organization)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, jobName, trigger, organization);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TrialExpiryJobDO.class)
                .add("id", id)
                .add("jobName", jobName)
                .add("trigger", trigger)
                .add("organization", organization)
                .toString();
    }


    /**
     * Mutable and unsynchronized; setters overwrite earlier values, so the last call for a field
     * decides it. Each build() call makes a new instance from the builder's current state.
     */
    public static class Builder {
        private UUID id;
        private String jobName;
        private ScheduleTriggerDO trigger;
        private OrganizationReferenceDO organization;

        private Builder() {}

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Draws a random UUID via UUID.randomUUID(); a later id(...) call replaces it.
         */
        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder jobName(String jobName) {
            this.jobName = jobName;
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder organization(OrganizationReferenceDO organization) {
            this.organization = organization;
            return this;
        }

        /**
         * Wraps the UUID in a new OrganizationReferenceDO, so the constructor's null check sees
         * only the wrapper and not the UUID inside it.
         */
        public Builder organization(UUID organization) {
            this.organization = new OrganizationReferenceDO(organization);
            return this;
        }

        public TrialExpiryJobDO build() {
            return new TrialExpiryJobDO(this);
        }
    }
}
