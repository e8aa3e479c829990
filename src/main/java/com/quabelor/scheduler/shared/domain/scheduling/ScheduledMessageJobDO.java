/*
 * Describes a message job that carries only an id and a schedule trigger and has no name of its
 * own. Unlike the other job types here it is built straight through a public constructor, with no
 * builder. Equality, hashing and toString all rest on those two fields.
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
 * Represents a scheduled message job.
 */
@Immutable
@ThreadSafe
public final class ScheduledMessageJobDO implements ScheduledJob {

    private final UUID id;
    private final ScheduleTriggerDO trigger;

    public ScheduledMessageJobDO(
            @NotNull UUID id,
            @NotNull ScheduleTriggerDO trigger) {

        this.id = id;
        this.trigger = trigger;

        // Fields are assigned before the checks, but a failing check throws out of the constructor
        // so no instance is returned; the @NotNull markers alone do not enforce this on a plain
        // constructor call.
        Preconditions.checkNotNull(id, "The ScheduledMessageJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The ScheduledMessageJobDO trigger cannot be null.");
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Optional<String> getJobName() {
        return Optional.empty();
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ScheduledMessageJobDO) {
            ScheduledMessageJobDO that = (ScheduledMessageJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(trigger, that.trigger)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, trigger);
    }

    @Override
    public String toString() {
        // The trigger is printed under the label "job".
        return MoreObjects.toStringHelper(ScheduledMessageJobDO.class)
                .add("id", id)
                .add("job", trigger)
                .toString();
    }
}
