/*
 * Holds the data of one reminder that carries a job, an optional import job reference, a retry
 * count and the time of the first attempt, along with the scheduled instant that every Reminder
 * exposes. Instances come only from the nested Builder. Callers set fields with its fluent
 * setters, then build() passes the builder to the private constructor, which copies every field
 * and validates it with Guava Preconditions, so an invalid object throws before it escapes.
 * toBuilder() goes the other way: it seeds a fresh builder from an existing instance so that a
 * copy with some fields changed can be built without touching the original. All fields are final,
 * and equals, hashCode and toString each cover all six.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.ImportJobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A reminder for retrying the processing of import data.
 */
public final class ProcessImportDataReminderDO implements Reminder {

    /**
     * Every field except importJob must be non-null after construction; importJob is never
     * checked, so it can stay null and getImportJob() may return null.
     */
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final ImportJobReferenceDO importJob;
    /**
     * Must be at least 1. The builder's int field starts at 0, so building without calling
     * retryCount(...) throws IllegalArgumentException.
     */
    private final int retryCount;
    private final Instant firstAttemptTime;

    /**
     * Copies first and validates second, so the checks see exactly the stored values. Each null
     * check runs before the matching toEpochMilli call, so a missing value raises
     * NullPointerException with the class name in its message instead of failing inside
     * toEpochMilli.
     */
    private ProcessImportDataReminderDO(Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.importJob = builder.importJob;
        this.retryCount = builder.retryCount;
        this.firstAttemptTime = builder.firstAttemptTime;
        Preconditions.checkNotNull(this.id, "The %s id cannot be null.", ProcessImportDataReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.at, "The %s at cannot be null.", ProcessImportDataReminderDO.class.getSimpleName());
        // An instant of exactly the epoch or earlier fails here: at(0) throws
        // IllegalArgumentException, while at(1) is the first value accepted.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The %s at must be greater than the epoch time.",
            ProcessImportDataReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.job, "The %s job cannot be null.", ProcessImportDataReminderDO.class.getSimpleName());
        Preconditions.checkNotNull(this.firstAttemptTime, "The %s firstAttemptTime cannot be null.", ProcessImportDataReminderDO.class.getSimpleName());
        Preconditions.checkArgument(this.firstAttemptTime.toEpochMilli() > 0, "The %s firstAttemptTime must be greater than the epoch time.",
            ProcessImportDataReminderDO.class.getSimpleName());

        Preconditions.checkArgument(this.retryCount > 0, "The %s retryCount must be greater than 0.", ProcessImportDataReminderDO.class.getSimpleName());
    }

    public static ProcessImportDataReminderDO.Builder newBuilder() {
        return new ProcessImportDataReminderDO.Builder();
    }

    /**
     *  @return a preconfigured builder by taking the values from the current instance
     */
    public Builder toBuilder() {
        // Passes the existing field references into the new builder and leaves this instance
        // unchanged; calling build() on the untouched result gives an instance equal to this one.
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .importJob(importJob)
            .retryCount(retryCount)
            .firstAttemptTime(firstAttemptTime);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public JobReferenceDO getJob() {
        return job;
    }

    public ImportJobReferenceDO getImportJob( ) { return importJob; }

    @Override
    public Instant getAt() {
        return at;
    }

    /**
     * Gives the same instant as getAt() in milliseconds, so any sub-millisecond part set through
     * at(Instant) is dropped here.
     */
    public long getAtAsEpochMillis() {
        return at.toEpochMilli();
    }
    /**
     * Gets the number of retries already attempted.
     *
     * @return The number of retries, starting at 1.
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Gets the timestamp of the first attempt.
     * @return the time of the first attempt
     */
    public Instant getFirstAttemptTime() {
        return firstAttemptTime;
    }
    public long getFirstAttemptTimeAsEpochMillis() {
        return firstAttemptTime.toEpochMilli();
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check;
        // because the class is final, no subclass can make the comparison asymmetric.
        if (o instanceof ProcessImportDataReminderDO) {
            final ProcessImportDataReminderDO that = (ProcessImportDataReminderDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.job, that.job)
                    .append(this.at, that.at)
                    .append(this.importJob, that.importJob)
                    .append(this.retryCount, that.retryCount)
                    .append(this.firstAttemptTime, that.firstAttemptTime)
                    .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(this.id, this.job, this.at, this.importJob, this.retryCount, this.firstAttemptTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ProcessImportDataReminderDO.class)
                .add("id", id)
                .add("at", at)
                .add("job", job)
                .add("importJob", importJob)
                .add("retryCount", retryCount)
                .add("firstAttemptTime", firstAttemptTime)
                .toString();
    }

    /**
     * Mutable and not synchronized. Each setter overwrites the earlier value and returns the same
     * builder for chaining, and nothing is validated until build().
     */
    public static class Builder {

        private UUID id;
        private JobReferenceDO job;
        private Instant at;
        private ImportJobReferenceDO importJob;
        private int retryCount;
        private Instant firstAttemptTime;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Convenience overload that wraps a numeric id in a new ImportJobReferenceDO.
         */
        public Builder importJob(final long importJobId) {
            this.importJob = new ImportJobReferenceDO(importJobId);
            return this;
        }

        public Builder importJob(final ImportJobReferenceDO importJobId) {
            this.importJob = importJobId;
            return this;
        }

        public Builder retryCount(final int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder firstAttemptTime(final Instant firstAttemptTime) {
            this.firstAttemptTime = firstAttemptTime;
            return this;
        }

        /**
         * Reads the long as milliseconds since the epoch; 1 gives the earliest value the
         * constructor accepts.
         */
        public Builder firstAttemptTime(final long firstAttemptTime) {
            this.firstAttemptTime = Instant.ofEpochMilli(firstAttemptTime);
            return this;
        }

        /**
         * Wraps the UUID as the left side of an Either inside a new JobReferenceDO.
         */
        public Builder job(final UUID jobId) {
            this.job = new JobReferenceDO(Either.left(jobId));
            return this;
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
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
         * Replaces any id set earlier with a fresh random UUID.
         */
        public Builder useRandomId() {
            id = UUID.randomUUID();
            return this;
        }

        /**
         * Goes through the long overload, so the current time is cut to whole milliseconds; a
         * reading of 10.0005 s since the epoch is stored as 10.000 s.
         */
        public Builder atNow() {
            return at(Instant.now().toEpochMilli());
        }

        /**
         * Throws NullPointerException or IllegalArgumentException from the constructor if any rule
         * fails; the builder keeps its values and can be corrected and built again.
         */
        public ProcessImportDataReminderDO build() {
            return new ProcessImportDataReminderDO(this);
        }
    }
}
