/*
 * Holds an immutable reminder keyed by a string job key, plus an id, a due instant and a job
 * reference. The nested Builder collects these in any order, and build passes it to the private
 * constructor, which copies the fields and then validates them. There is no toBuilder here, so a
 * changed copy must be assembled from newBuilder. equals, hashCode and toString all cover the same
 * four fields.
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
 * Represents a database sequencer reminder for the job identified by <code>jobKey</code>.
 */
@Immutable
@ThreadSafe
public final class DbSequencerReminderDO implements Reminder {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * Only null-checked; its content is not validated.
     */
    private final String jobKey;


    /**
     * Assigns all fields before checking them. The checks run in the order id, job, jobKey, then
     * at, so when several fields are missing the first failing one decides the exception.
     */
    private DbSequencerReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.job = builder.job;
        this.at = builder.at;
        this.jobKey = builder.jobKey;

        Preconditions.checkNotNull(this.id, "The DbSequencerReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.job, "The DbSequencerReminderDO job cannot be null.");
        Preconditions.checkNotNull(this.jobKey, "The DbSequencerReminderDO jobKey cannot be null.");
        // at is not null-checked before this call, so a builder without at fails here with a
        // NullPointerException from toEpochMilli rather than a Preconditions message. Otherwise at
        // must be at least 1 ms after the epoch: at(0L) fails and at(1L) passes.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The DbSequencerReminderDO at must be greater than the epoch time.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    @Override
    public JobReferenceDO getJob() {
        return this.job;
    }


    @Override
    public Instant getAt() {
        return this.at;
    }


    /**
     * Truncates to whole milliseconds, so 2.0009 s gives 2000. Round-tripping through
     * Builder.at(long) can therefore yield an unequal reminder.
     */
    public long getAtAsEpochMillis() {
        return this.at.toEpochMilli();
    }


    public String getJobKey() {
        return this.jobKey;
    }


    @Override
    public boolean equals(final Object o) {
        // Final class with an instanceof test, so null and other reminder types compare unequal.
        if (o instanceof DbSequencerReminderDO) {
            final DbSequencerReminderDO that = (DbSequencerReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.job, that.job)
                .append(this.at, that.at)
                .append(this.jobKey, that.jobKey)
                .isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.job, this.at, this.jobKey);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(DbSequencerReminderDO.class)
            .add("id", this.id)
            .add("job", this.job)
            .add("at", this.at)
            .add("jobKey", this.jobKey)
            .toString();
    }


    /**
     * No validation until build. Each build call creates a separate reminder from the current
     * values, so later setter calls do not affect reminders already built.
     */
    public static class Builder {
        private UUID id;
        private JobReferenceDO job;
        private Instant at;
        private String jobKey;


        private Builder() {
        }


        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }


        /**
         * Overwrites any earlier id; the last of id or useRandomId wins.
         */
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


        public Builder atNow() {
            return this.at(Instant.now());
        }


        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }


        /**
         * Wraps the UUID as the left side of an Either in a new JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }


        public Builder jobKey(final String jobKey) {
            this.jobKey = jobKey;
            return this;
        }


        public DbSequencerReminderDO build() {
            return new DbSequencerReminderDO(this);
        }
    }
}
