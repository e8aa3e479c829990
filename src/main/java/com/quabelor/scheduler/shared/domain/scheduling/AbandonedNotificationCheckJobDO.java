/*
 * Holds an immutable scheduled-job value made of an id, an optional job name and a schedule
 * trigger. It is built only through the nested Builder, whose values the private constructor
 * copies and checks. Only id and trigger are required; jobName may stay null, and getJobName
 * exposes it as an Optional. toBuilder round-trips all three values, and equals, hashCode and
 * toString use the same three fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The abandoned notification check job.
 */
@Immutable
@ThreadSafe
public final class AbandonedNotificationCheckJobDO implements ScheduledJob {
    private final UUID id;
    private final String jobName;
    private final ScheduleTriggerDO trigger;

    /**
     * A missing id or trigger raises NullPointerException. jobName is not checked, so a null name
     * and an empty name both pass.
     */
    private AbandonedNotificationCheckJobDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.jobName = builder.jobName;
        this.trigger = builder.trigger;

        Preconditions.checkNotNull(this.id, "The AbandonedNotificationCheckJobDO id cannot be null.");
        Preconditions.checkNotNull(this.trigger, "The AbandonedNotificationCheckJobDO trigger cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return newBuilder().id(this.id).jobName(this.jobName).trigger(this.trigger);
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public Optional<String> getJobName() {
        // Optional.ofNullable turns a null jobName into Optional.empty() rather than throwing.
        return Optional.ofNullable(this.jobName);
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return this.trigger;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof AbandonedNotificationCheckJobDO) {
            final AbandonedNotificationCheckJobDO that = (AbandonedNotificationCheckJobDO) o;
            // EqualsBuilder treats two null jobNames as equal, and Objects.hash accepts a null
            // jobName, so equality and hash codes stay consistent when no name is set.
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.jobName, that.jobName)
                    .append(this.trigger, that.trigger)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.jobName, this.trigger);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(AbandonedNotificationCheckJobDO.class)
                .add("id", this.id)
                .add("jobName", this.jobName)
                .add("trigger", this.trigger)
                .toString();
    }

    /**
     * Mutable and unsynchronized. id and trigger start null and must be set, or useRandomId
     * called, before build() succeeds; jobName may be left unset.
     */
    public static class Builder {

        private UUID id;
        private String jobName;
        private ScheduleTriggerDO trigger;

        private Builder() {}

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder jobName(final String jobName) {
            this.jobName = jobName;
            return this;
        }

        public Builder trigger(final ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public AbandonedNotificationCheckJobDO build() {
            return new AbandonedNotificationCheckJobDO(this);
        }
    }
}
