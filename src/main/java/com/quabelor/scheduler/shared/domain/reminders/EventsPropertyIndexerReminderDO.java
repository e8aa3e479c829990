/*
 * Holds an immutable reminder with only three fields: an id, a due instant and a job reference.
 * Construction goes through the nested Builder, whose build passes it to the private constructor
 * for copying and validation. toBuilder seeds a new builder from an existing reminder so a
 * modified copy can be produced. equals, hashCode and toString use the same three fields, so equal
 * instances have equal hash codes.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a reminder for the events property indexer.
 */
@Immutable
@ThreadSafe
public final class EventsPropertyIndexerReminderDO implements Reminder {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;


    /**
     * Copies before checking, in the order id, at, epoch range, job. The first failure throws
     * NullPointerException or IllegalArgumentException, and no instance is created.
     */
    private EventsPropertyIndexerReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;

        Preconditions.checkNotNull(this.id, "The EventsPropertyIndexerReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The EventsPropertyIndexerReminderDO cannot be null.");
        // Runs only after at is known to be non-null and requires toEpochMilli above zero. at(0L)
        // and negative longs are rejected, as is any Instant inside the first millisecond after
        // the epoch, since truncation makes it 0.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The EventsPropertyIndexerReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The EventsPropertyIndexerReminderDO job cannot be null.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * The returned builder is separate, so setting values on it never alters this reminder.
     */
    public Builder toBuilder() {
        return newBuilder().id(this.id).at(this.at).job(this.job);
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    /**
     * Truncates sub-millisecond parts: 1.0005 s becomes 1000, and a reminder rebuilt from that
     * value is not equal to this one.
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


    @Override
    public boolean equals(final Object o) {
        if (o instanceof EventsPropertyIndexerReminderDO) {
            final EventsPropertyIndexerReminderDO that = (EventsPropertyIndexerReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(EventsPropertyIndexerReminderDO.class)
            .add("id", this.id)
            .add("at", this.at)
            .add("job", this.job)
            .toString();
    }


    /**
     * Holds unchecked values; all validation is deferred to build, which may be called repeatedly
     * to make separate instances.
     */
    public static class Builder {
        private UUID id;
        private Instant at;
        private JobReferenceDO job;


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


        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }


        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }


        /**
         * Takes the time from Instant.now at this call, not when build runs.
         */
        public Builder atNow() {
            return this.at(Instant.now());
        }


        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }


        /**
         * Wraps the UUID as the left of an Either inside a new JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }


        public EventsPropertyIndexerReminderDO build() {
            return new EventsPropertyIndexerReminderDO(this);
        }
    }
}
