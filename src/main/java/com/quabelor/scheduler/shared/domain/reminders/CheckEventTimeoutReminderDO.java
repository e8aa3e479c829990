/*
 * Holds an immutable reminder that links a firing time to both a job reference and an event
 * reference under a unique id. Values are gathered in a mutable Builder, obtained from
 * newBuilder() or from toBuilder() on an existing instance. build() passes the Builder to the
 * private constructor, which copies and then checks every field. equals, hashCode and toString all
 * cover the same four fields, keeping equality and hashing consistent.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static fj.data.Either.left;
import static java.util.UUID.randomUUID;

import com.google.common.base.MoreObjects;
import com.quabelor.scheduler.shared.domain.reference.EventReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The immutable representation of a CheckEventTimeoutReminderDO.
 */
@Immutable
@ThreadSafe
public final class CheckEventTimeoutReminderDO implements Reminder, Retriable {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final EventReferenceDO event;

    /**
     * After copying, id, at, job and event must all be non-null, or a NullPointerException names
     * the missing field. at must also be after the epoch: at(1) is accepted, while at(0) or a
     * negative value throws IllegalArgumentException.
     */
    private CheckEventTimeoutReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.event = builder.event;

        checkNotNull(id, "The CheckEventTimeoutReminderDO id cannot be null.");
        checkNotNull(at, "The CheckEventTimeoutReminderDO at cannot be null.");
        checkArgument(at.toEpochMilli() > 0, "The CheckEventTimeoutReminderDO at must be greater than the epoch time.");
        checkNotNull(job, "The CheckEventTimeoutReminderDO job cannot be null.");
        checkNotNull(event, "The CheckEventTimeoutReminderDO event cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Carries over the job and event references as they are, so a reminder built from the result
     * refers to the same job and event unless the caller replaces them.
     */
    public Builder toBuilder() {
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .event(event);
    }

    /**
     * The unique id of this Reminder.
     *
     * @return The unique id of this Reminder.
     */
    @Override
    public UUID getId() {
        return id;
    }

    /**
     * Truncates to whole milliseconds. A round trip through at(long) matches the original only
     * when at had no finer precision.
     */
    public long getAtAsEpochMillis() {
        return at.toEpochMilli();
    }

    /**
     * The time that the Reminder will fire.
     *
     * @return The time that the Reminder will fire.
     */
    @Override
    public Instant getAt() {
        return at;
    }

    /**
     * The id of the Job that this Reminder is for.
     *
     * @return The id of the Job that this Reminder is for.
     */
    @Override
    public JobReferenceDO getJob() {
        return job;
    }

    public EventReferenceDO getEvent() {
        return event;
    }

    @Override
    public boolean equals(final Object o) {
        // Returns false for null or any other type. Otherwise it requires all four fields to be
        // equal, matching the fields used by hashCode.
        if (o instanceof CheckEventTimeoutReminderDO) {
            final CheckEventTimeoutReminderDO that = (CheckEventTimeoutReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.event, that.event)
                .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // java.util.Objects.hash over the four fields that equals compares, so equal reminders
        // share a hash code.
        return Objects.hash(id, at, job, event);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(CheckEventTimeoutReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("event", event)
            .toString();
    }

    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private EventReferenceDO event;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = randomUUID();
            return this;
        }

        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }

        /**
         * Treats the long as epoch milliseconds. at(2000) becomes two seconds after the epoch and
         * passes the positive check, while at(0) is stored here but rejected by build().
         */
        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }

        /**
         * Delegates to at(Instant) with the current clock reading, so only the overloads above
         * ever write the field.
         */
        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Wraps the UUID as the left side of an fj Either to build the JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(left(job));
            return this;
        }

        public Builder event(final EventReferenceDO event) {
            this.event = event;
            return this;
        }

        /**
         * Passes the raw UUID straight to EventReferenceDO's constructor, with no Either involved,
         * unlike job(UUID).
         */
        public Builder event(final UUID event) {
            this.event = new EventReferenceDO(event);
            return this;
        }

        public CheckEventTimeoutReminderDO build() {
            return new CheckEventTimeoutReminderDO(this);
        }
    }
}
