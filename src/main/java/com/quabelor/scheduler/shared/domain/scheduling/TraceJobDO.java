/*
 * Describes a job that pairs an id and a schedule trigger with an optional text payload. Callers
 * get a Builder from newBuilder, set an id (explicit or random), a trigger and, if wanted, a
 * payload, then call build. The constructor requires id and trigger but accepts a null payload,
 * which getPayload reports as an empty Optional. Equality, hashing and toString use all three
 * fields, and the job never has a name.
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
 * A job carrying an optional trace payload.
 */
@SuppressWarnings("DuplicatedCode")
@Immutable
@ThreadSafe
public final class TraceJobDO implements ScheduledJob {

    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final String payload;

    private TraceJobDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        // Payload is stored without a check; null means no payload.
        this.payload = builder.payload;

        // Only id and trigger are required, so a builder with just those two set builds
        // successfully.
        Preconditions.checkNotNull(id, "The TraceJobDO id cannot be null.");
        Preconditions.checkNotNull(trigger, "The TraceJobDO trigger cannot be null.");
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
        return Optional.empty();
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    /**
     * Wraps the possibly null field, so callers get an empty Optional rather than null.
     */
    public Optional<String> getPayload() {
        return Optional.ofNullable(payload);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TraceJobDO) {
            TraceJobDO that = (TraceJobDO) o;
            // EqualsBuilder treats two null payloads as equal, so two jobs without payloads match
            // when id and trigger match.
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(trigger, that.trigger)
                    .append(payload, that.payload)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the null payload, and hashes the same three fields equals compares.
        return Objects.hash(id,  trigger, payload);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TraceJobDO.class)
                .add("id", id)
                .add("trigger", trigger)
                .add("payload", payload)
                .toString();
    }

    public static class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private String payload;

        private Builder() {
            // do nothing.
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Overwrites any id set earlier; whichever id call comes last wins.
         */
        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder payload(String payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Converting to String means a StringBuilder changed after this call does not alter the
         * stored payload.
         */
        public Builder payload(CharSequence payload) {
            this.payload = (payload == null) ? null : payload.toString();
            return this;
        }

        public TraceJobDO build() {
            return new TraceJobDO(this);
        }
    }
}
