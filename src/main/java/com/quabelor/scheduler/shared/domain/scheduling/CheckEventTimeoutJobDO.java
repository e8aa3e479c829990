/*
 * Holds an immutable scheduled-job value that pairs an id and a trigger with an event reference.
 * It is built through the nested Builder and validated in the constructor. All three values are
 * required, and each missing one raises NullPointerException. The job name is always empty, and
 * equals, hashCode and toString all use id, trigger and event.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.EventReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The event timeout check job.
 */
@Immutable
@ThreadSafe
public final class CheckEventTimeoutJobDO implements ScheduledJob {
    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final EventReferenceDO event;

    /**
     * Public, but the Builder's own constructor is private, so callers still get a Builder from
     * newBuilder(); build() calls this constructor with the builder itself.
     */
    public CheckEventTimeoutJobDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        this.event = builder.event;

        Preconditions.checkNotNull(this.id, "The CheckEventTimeoutJobDO id cannot be null.");
        Preconditions.checkNotNull(this.trigger, "The CheckEventTimeoutJobDO trigger cannot be null.");
        Preconditions.checkNotNull(this.event, "The CheckEventTimeoutJobDO event cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public Optional<String> getJobName() {
        // This job type stores no name, so the result is always empty.
        return Optional.empty();
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return this.trigger;
    }

    public EventReferenceDO getEvent() {
        return this.event;
    }

    @Override
    public boolean equals(final Object o) {
        // Null or another class returns false. Otherwise id, trigger and event must all match, the
        // same three values hashCode combines.
        if (o instanceof CheckEventTimeoutJobDO) {
            final CheckEventTimeoutJobDO that = (CheckEventTimeoutJobDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.trigger, that.trigger)
                    .append(this.event, that.event)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.trigger, this.event);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(CheckEventTimeoutJobDO.class)
                .add("id", this.id)
                .add("trigger", this.trigger)
                .add("event", this.event)
                .toString();
    }

    /**
     * Mutable, unsynchronized builder whose fields all start null, so build() fails until id,
     * trigger and event are set. This class offers no toBuilder, so an edited copy needs every
     * value set again.
     */
    public static class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private EventReferenceDO event;

        private Builder() {}

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder trigger(final ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder event(final EventReferenceDO event) {
            this.event = event;
            return this;
        }

        /**
         * Wraps the UUID in a new EventReferenceDO, replacing any event reference set before.
         */
        public Builder event(final UUID uuid) {
            this.event = new EventReferenceDO(uuid);
            return this;
        }

        public CheckEventTimeoutJobDO build() {
            return new CheckEventTimeoutJobDO(this);
        }
    }
}
