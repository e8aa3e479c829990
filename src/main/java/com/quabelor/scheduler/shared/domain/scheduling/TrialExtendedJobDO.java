/*
 * Immutable value describing a scheduled job with a UUID id, an optional name and a
 * ScheduleTriggerDO, with no organization attached. It is created through newBuilder() and
 * build(), and the constructor rejects a null id or trigger with a NullPointerException.
 * toBuilder() reverses the process by seeding a fresh Builder from an existing instance, so
 * callers can change one field and build a new value while the original stays untouched.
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

@Immutable
@ThreadSafe
public final class TrialExtendedJobDO implements ScheduledJob {
    private final UUID id;
    private final String jobName;
    private final ScheduleTriggerDO trigger;

    private TrialExtendedJobDO(@NotNull Builder builder) {
        id = builder.id;
        jobName = builder.jobName;
        trigger = builder.trigger;

        // Only id and trigger are required; jobName may be null and is exposed as an empty
        // Optional.
        Preconditions.checkNotNull(id, "The TrialExtendedJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The TrialExtendedJobDO trigger cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all three fields into a new Builder, so later changes to it never affect this
     * instance. Building it unchanged yields an object equal to this one.
     */
    public Builder toBuilder() {
        return newBuilder().id(id).jobName(jobName).trigger(trigger);
    }


    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Optional<String> getJobName() {
        return Optional.ofNullable(jobName);
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof gives false for null and foreign types. EqualsBuilder handles a null jobName
        // on either side without throwing.
        if(o instanceof TrialExtendedJobDO) {
            final TrialExtendedJobDO that = (TrialExtendedJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(jobName, that.jobName)
                    .append(trigger, that.trigger)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, jobName, trigger);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TrialExtendedJobDO.class)
                .add("id", id)
                .add("jobName", jobName)
                .add("trigger", trigger)
                .toString();
    }


    /**
     * Mutable and unsynchronized; each setter replaces the prior value. build() may be called more
     * than once and makes a new instance from the current state each time.
     */
    public static class Builder {
        private UUID id;
        private String jobName;
        private ScheduleTriggerDO trigger;

        private Builder() {}

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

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

        public TrialExtendedJobDO build() {
            return new TrialExtendedJobDO(this);
        }
    }
}
