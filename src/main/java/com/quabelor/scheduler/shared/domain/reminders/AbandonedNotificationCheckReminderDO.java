/*
 * Holds an immutable reminder that ties a firing time to a job reference under a unique id.
 * Instances come only from the nested Builder. newBuilder() or toBuilder() yields a mutable
 * Builder, its setters fill fields in any order, and build() hands it to the private constructor,
 * which copies the fields and then validates them. equals, hashCode and toString all read the same
 * three fields, so equal reminders hash alike and print alike.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static fj.data.Either.left;
import static java.util.UUID.randomUUID;

import com.google.common.base.MoreObjects;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The immutable representation of an AbandonedNotificationCheckReminderDO.
 */
@Immutable
@ThreadSafe
public final class AbandonedNotificationCheckReminderDO implements Reminder {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;

    /**
     * Fields are copied before the checks run, so the checks test exactly what the instance will
     * hold. A null id, at or job throws NullPointerException. An at at or before the epoch, such
     * as at(0) or at(-5), throws IllegalArgumentException, and no instance is returned.
     */
    private AbandonedNotificationCheckReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;

        checkNotNull(id, "The AbandonedNotificationCheckReminderDO id cannot be null.");
        checkNotNull(at, "The AbandonedNotificationCheckReminderDO cannot be null.");
        checkArgument(at.toEpochMilli() > 0, "The AbandonedNotificationCheckReminderDO at must be greater than the epoch time.");
        checkNotNull(job, "The AbandonedNotificationCheckReminderDO job cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a fresh Builder with this reminder's values, so a caller can change one field and
     * build a new reminder while this one stays as it is.
     */
    public Builder toBuilder() {
        return newBuilder()
            .id(id)
            .at(at)
            .job(job);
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
     * Drops any sub-millisecond part of at, so a reminder rebuilt with at(getAtAsEpochMillis())
     * equals this one only when at held whole milliseconds.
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

    @Override
    public boolean equals(final Object o) {
        // instanceof is false for null, so equals(null) returns false. Because the class is final,
        // no subclass can make the comparison asymmetric.
        if (o instanceof AbandonedNotificationCheckReminderDO) {
            final AbandonedNotificationCheckReminderDO that = (AbandonedNotificationCheckReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, at, job);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(AbandonedNotificationCheckReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .toString();
    }

    /**
     * Mutable and unchecked until build(). One Builder can be reused, and each build() call yields
     * a new reminder from its current values.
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
            this.id = randomUUID();
            return this;
        }

        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }

        /**
         * Reads the long as milliseconds since the epoch: at(1500) gives 1970-01-01T00:00:01.500Z,
         * which passes the constructor's positive check.
         */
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

        /**
         * Wraps the UUID as the left side of an fj Either to form the JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(left(job));
            return this;
        }

        public AbandonedNotificationCheckReminderDO build() {
            return new AbandonedNotificationCheckReminderDO(this);
        }
    }
}
