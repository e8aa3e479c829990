/*
 * Describes a general-purpose job made of an id, a payload type label, an optional name, a
 * trigger, a byte payload and a vector. Callers fill a Builder from newBuilder or toBuilder and
 * call build; the private constructor copies the payload array, then rejects a null vector, id,
 * payloadType or trigger. The payload may be given as an array or as a ByteBuffer, and a missing
 * payload becomes an empty array. equals and hashCode compare the payload by content rather than
 * by array identity, and toString prints only its length.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.common.VectorDO;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A simple, generic job that can be customized.
 */
@Immutable
@ThreadSafe
public final class SimpleJobDO implements ScheduledJob {

    private final UUID id;
    private final String payloadType;
    private final String jobName;
    private final ScheduleTriggerDO trigger;
    private final byte[] payload;
    private final VectorDO vector;

    private SimpleJobDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.payloadType = builder.payloadType;
        this.jobName = builder.jobName;
        this.trigger = builder.trigger;
        // Copying means later changes to the array handed to the builder do not reach the job; a
        // null payload becomes an empty array, so building with payload(null) and with payload(new
        // byte[0]) yields equal jobs when the other fields match.
        this.payload = builder.payload == null ? new byte[0] : Arrays.copyOf(builder.payload, builder.payload.length);
        this.vector = builder.vector;

        // Vector is checked first, so a builder missing both vector and id reports the vector
        // message; jobName is the only field left optional.
        Preconditions.checkNotNull(vector, "Vector should not be null");
        Preconditions.checkNotNull(id, "The SimpleJobDO id cannot be null.");
        Preconditions.checkNotNull(payloadType, "The SimpleJobDO payloadType cannot be null.");
        Preconditions.checkNotNull(trigger, "The SimpleJobDO trigger cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Hands over the current payload array, but the next build copies it again, so the original
     * and the rebuilt job never share an array.
     */
    public Builder toBuilder() {
        return newBuilder()
                .id(id)
                .payloadType(payloadType)
                .jobName(jobName)
                .trigger(trigger)
                .payload(payload)
                .vector(vector);
    }

    @Override
    public UUID getId() {
        return id;
    }

    public String getPayloadType() {
        return payloadType;
    }

    @Override
    public Optional<String> getJobName() {
        // jobName has no null check in the constructor, so absence is reported through an empty
        // Optional.
        return Optional.ofNullable(jobName);
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    public byte[] getPayload() {
        return payload;
    }

    public VectorDO getVector() {
        return vector;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof SimpleJobDO) {
            SimpleJobDO that = (SimpleJobDO) o;
            // Equality covers id, payloadType, jobName, trigger and payload; EqualsBuilder
            // compares the arrays element by element, so two jobs with separate arrays holding {1,
            // 2} are equal.
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(payloadType, that.payloadType)
                    .append(jobName, that.jobName)
                    .append(trigger, that.trigger)
                    .append(payload, that.payload)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the payload by content to match equals; hashing the array object
        // itself would give those two {1, 2} jobs different hashes.
        return Objects.hash(id, payloadType, jobName, trigger, Arrays.hashCode(payload));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SimpleJobDO.class)
                .add("id", id)
                .add("payloadType", payloadType)
                .add("jobName", jobName)
                .add("trigger", trigger)
                .add("payload length", payload.length)
                .toString();
    }

    public static class Builder {

        private UUID id;
        private String payloadType;
        private String jobName;
        private ScheduleTriggerDO trigger;
        private byte[] payload;
        private VectorDO vector;

        private Builder() {
            // do nothing.
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Replaces any id set earlier; the last of id and useRandomId decides.
         */
        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder payloadType(String payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder jobName(String jobName) {
            this.jobName = jobName;
            return this;
        }

        public Builder jobName(CharSequence jobName) {
            // Converting to String means a StringBuilder changed after this call does not alter
            // the job's name.
            this.jobName = (jobName == null) ? null : jobName.toString();
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder payload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder payload(ByteBuffer payload) {
            // Takes the bytes between the buffer's position and limit; the buffer itself is not
            // changed.
            if (payload == null) {
                this.payload = null;
            } else {
                // Reading through the duplicate moves only the view's position; for a buffer at
                // position 2 with limit 5, three bytes are copied and the caller's buffer still
                // sits at position 2.
                ByteBuffer view = payload.duplicate();
                byte[] bytes = new byte[view.remaining()];
                view.get(bytes);
                this.payload = bytes;
            }
            return this;
        }

        public Builder vector(VectorDO vector) {
            this.vector = vector;
            return this;
        }

        /**
         * The builder keeps its payload reference, but the constructor copies it, so each build
         * gets its own array.
         */
        public SimpleJobDO build() {
            return new SimpleJobDO(this);
        }
    }
}
