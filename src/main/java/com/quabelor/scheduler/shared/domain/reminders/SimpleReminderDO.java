/*
 * Holds a reminder with a typed opaque payload: a required payload type string plus a byte array,
 * together with the id, scheduled instant and job that every Reminder has. Values flow from the
 * nested Builder into the private constructor through build(). The constructor turns a missing
 * payload into an empty array and copies any given array, so changes to the caller's array after
 * build() are not seen. It then checks that id, payloadType, at and job are non-null and that at
 * is after the epoch. equals and hashCode compare the payload by content, and toString prints only
 * its length.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@ThreadSafe
@Immutable
public final class SimpleReminderDO implements Reminder {

    private final UUID id;
    private final String payloadType;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * Never null after construction, because a null from the builder becomes a zero-length array.
     */
    private final byte[] payload;

    private SimpleReminderDO(@NotNull Builder builder) {
        this.id = builder.id;
        this.payloadType = builder.payloadType;
        this.at = builder.at;
        this.job = builder.job;
        // Leaving payload unset and passing new byte[0] both store an empty array, so two
        // reminders that are otherwise alike are equal. The copy is taken at build time, so edits
        // to the array between payload(...) and build() are included.
        this.payload = builder.payload == null ? new byte[0] : Arrays.copyOf(builder.payload, builder.payload.length);
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", SimpleReminderDO.class.getSimpleName());
        // Only null is rejected; an empty string passes.
        Preconditions.checkNotNull(this.payloadType, "The %s payloadType cannot be null.", SimpleReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s at cannot be null.", SimpleReminderDO.class.getSimpleName());
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.", SimpleReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", SimpleReminderDO.class.getSimpleName());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     *  @return a preconfigured builder by taking the values from the current instance
     */
    public Builder toBuilder() {
        // Passes the stored array itself, but the constructor copies it again on build(), so the
        // new instance does not share it.
        return newBuilder()
            .id(id)
            .payloadType(payloadType)
            .at(at)
            .job(job)
            .payload(payload);
    }

    @Override
    public UUID getId() {
        return id;
    }

    public String getPayloadType() {
        return payloadType;
    }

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

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SimpleReminderDO) {
            final SimpleReminderDO that = (SimpleReminderDO) o;
            // EqualsBuilder compares the byte arrays element by element, so two distinct arrays
            // holding the same bytes count as equal.
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.payloadType, that.payloadType)
                    .append(this.at, that.at)
                    .append(this.job, that.job)
                    .append(this.payload, that.payload)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // hash the payload by content so that equal reminders share a hash code
        return Objects.hash(this.id, this.payloadType, this.at, this.job, Arrays.hashCode(this.payload));
    }

    @Override
    public String toString() {
        // Prints only the length, such as "payload length=3" for three bytes, so raw bytes stay
        // out of the text.
        return MoreObjects.toStringHelper(SimpleReminderDO.class)
            .add("id", id)
            .add("payloadType", payloadType)
            .add("at", at)
            .add("job", job)
            .add("payload length", payload.length)
            .toString();
    }

    /**
     * Mutable and not synchronized; nothing is validated or copied until build().
     */
    public static class Builder {

        private UUID id;
        private String payloadType;
        private Instant at;
        private JobReferenceDO job;
        /**
         * Holds the caller's array by reference until the constructor copies it.
         */
        private byte[] payload;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder payloadType(final String payloadType) {
            this.payloadType = payloadType;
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

        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }

        /**
         * Stores the reference without copying; the copy is made in the constructor.
         */
        public Builder payload(final byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder payload(final ByteBuffer payload) {
            // Takes the bytes between the buffer's position and limit; the buffer itself is not
            // changed.
            if (payload == null) {
                this.payload = null;
            } else {
                // duplicate() shares the bytes but keeps its own position, so reading through the
                // view leaves the caller's position where it was. For example, position 2 and
                // limit 6 copy four bytes.
                ByteBuffer view = payload.duplicate();
                byte[] bytes = new byte[view.remaining()];
                view.get(bytes);
                this.payload = bytes;
            }
            return this;
        }

        /**
         * Fails with NullPointerException if id, payloadType, at or job was never set.
         */
        public SimpleReminderDO build() {
            return new SimpleReminderDO(this);
        }
    }
}
