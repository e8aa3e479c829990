/*
 * Holds an immutable reminder that binds a firing time, a job reference, a numeric shift id and a
 * version UUID under a unique id. A mutable Builder collects the values, and build() hands it to
 * the private constructor, which copies and then validates them. toBuilder() turns an instance
 * back into a Builder for derived copies. equals, hashCode and toString all cover the same five
 * fields.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static fj.data.Either.left;
import static java.util.UUID.randomUUID;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final class CalendarBasedRotationReminderDO implements Reminder, Retriable {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * Primitive, so it is never null; if the builder never sets it, it holds 0.
     */
    private final long shiftId;
    private final UUID version;

    /**
     * Validation runs after the copy. id, at, job and version must be non-null, and at must be
     * after the epoch. version must report UUID version 1, the time-based kind, so a UUID from
     * randomUUID(), which is version 4, makes build() throw IllegalArgumentException. shiftId gets
     * no check, so 0 and negative values pass.
     */
    private CalendarBasedRotationReminderDO(final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.shiftId = builder.shiftId;
        this.version = builder.version;

        checkNotNull(id, "The CalendarBasedRotationReminderDO id cannot be null.");
        checkNotNull(at, "The CalendarBasedRotationReminderDO at cannot be null.");
        checkArgument(at.toEpochMilli() > 0, "The CalendarBasedRotationReminderDO at must be greater than the epoch time.");
        checkNotNull(job, "The CalendarBasedRotationReminderDO job cannot be null.");
        checkNotNull(version, "The CalendarBasedRotationReminderDO version cannot be null.");
        checkArgument(version.version() == 1, "The CalendarBasedRotationReminderDO version must be version 1.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all five fields, including version, so a Builder derived from a valid reminder
     * already satisfies the version-1 rule unless the caller replaces version.
     */
    public Builder toBuilder() {
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .shiftId(shiftId)
            .version(version);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public JobReferenceDO getJob() {
        return job;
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
     * Returns whole milliseconds only. Any finer precision in at is lost, so feeding this value
     * back through at(long) can produce a reminder that is not equal to this one.
     */
    public long getAtAsEpochMillis() {
        return at.toEpochMilli();
    }

    public long getShiftId() {
        return shiftId;
    }

    public UUID getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares the same five fields that hashCode hashes, which keeps the two consistent.
        // Order only affects which mismatch is found first.
        if (o instanceof CalendarBasedRotationReminderDO) {
            final CalendarBasedRotationReminderDO that = (CalendarBasedRotationReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.shiftId, that.shiftId)
                .append(this.version, that.version)
                .append(this.job, that.job)
                .append(this.at, that.at)
                .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode boxes shiftId and hashes the fields as one array. Equal
        // reminders therefore hash alike.
        return Objects.hashCode(id, shiftId, version, job, at);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(CalendarBasedRotationReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("shiftId", shiftId)
            .add("version", version)
            .toString();
    }

    public static final class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private long shiftId;
        private UUID version;

        /**
         * Public, so new Builder() works as well as newBuilder().
         */
        public Builder() {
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

        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }

        /**
         * Sets at straight from the system clock rather than through at(Instant). The result is
         * the same: an Instant with whatever precision Instant.now() supplies.
         */
        public Builder atNow() {
            this.at = Instant.now();
            return this;
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(left(job));
            return this;
        }

        public Builder shiftId(final long shiftId) {
            this.shiftId = shiftId;
            return this;
        }

        /**
         * Stores the UUID as given. The non-null and version-1 rules are enforced only when
         * build() runs the constructor.
         */
        public Builder version(final UUID version) {
            this.version = version;
            return this;
        }

        public CalendarBasedRotationReminderDO build() {
            return new CalendarBasedRotationReminderDO(this);
        }
    }
}
