/*
 * Immutable value describing a scheduled job bound to one organization, identified by a UUID and
 * fired by a ScheduleTriggerDO. Callers get a Builder from newBuilder(), set fields in any order
 * and call build(). The private constructor copies the builder's fields and throws a
 * NullPointerException carrying its message if id, trigger or organization is null. This job never
 * carries a name, and equals, hashCode and toString all cover the same three fields.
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
public final class TrialDeletionJobDO implements ScheduledJob {
    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final OrganizationReferenceDO organization;

    /**
     * All fields are assigned before the checks run, and a failing check throws out of the
     * constructor, so no partially filled instance ever escapes build().
     */
    private TrialDeletionJobDO(@NotNull Builder builder) {
        id = builder.id;
        trigger = builder.trigger;
        organization = builder.organization;

        Preconditions.checkNotNull(id, "The TrialDeletionJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The TrialDeletionJobDO trigger cannot be null.");
        Preconditions.checkNotNull(organization, "The TrialDeletionJobDO organization cannot be null.");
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
        // No name field exists in this type, so every instance reports an empty name, unlike the
        // sibling job types that return their stored optional name.
        return Optional.empty();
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
        // The instanceof test gives false for null and for other types; because the class is
        // final, no subclass can make equality asymmetric.
        if(o instanceof TrialDeletionJobDO) {
            final TrialDeletionJobDO that = (TrialDeletionJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(trigger, that.trigger)
                    .append(organization, that.organization)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, trigger, organization);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TrialDeletionJobDO.class)
                .add("id", id)
                .add("trigger", trigger)
                .add("organization", organization)
                .toString();
    }


    /**
     * Mutable and unsynchronized, so use one builder per thread. Each setter overwrites the
     * previous value, so the last id(...) or useRandomId() call wins. build() can be called
     * repeatedly, giving a new instance from the current values each time.
     */
    public static class Builder {
        private UUID id;
        private ScheduleTriggerDO trigger;
        private OrganizationReferenceDO organization;

        private Builder() {}

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = UUID.randomUUID();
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
         * Wraps the UUID in a new OrganizationReferenceDO; the constructor's null check then sees
         * only this wrapper, never the UUID inside it.
         */
        public Builder organization(UUID organization) {
            this.organization = new OrganizationReferenceDO(organization);
            return this;
        }

        public TrialDeletionJobDO build() {
            return new TrialDeletionJobDO(this);
        }
    }
}
