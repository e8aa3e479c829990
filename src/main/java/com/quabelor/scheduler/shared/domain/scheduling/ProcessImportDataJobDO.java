/*
 * Holds the details of a scheduled job that processes the data of one import job, identified by a
 * numeric id, together with a retry count and a first-attempt time. Callers get a Builder from
 * newBuilder, set values in any order and call build; the private constructor checks id and
 * trigger for null and wraps the long id in an ImportJobReferenceDO. All fields are final, and
 * equals, hashCode and toString cover the same five fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.ImportJobReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a job to process an import's data.
 */
public final class ProcessImportDataJobDO implements ScheduledJob {

    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final ImportJobReferenceDO importJob;
    private final int retryCount;
    private final long firstAttemptTime;

    private ProcessImportDataJobDO(Builder builder) {
        Preconditions.checkNotNull(builder.id, "id cannot be null.");
        Preconditions.checkNotNull(builder.trigger, "trigger cannot be null.");
        Preconditions.checkNotNull(builder.importJobId, "importJobId cannot be null.");

        this.id = builder.id;
        this.trigger = builder.trigger;
        // The raw long becomes a reference object here, so getImportJob reads the id back through
        // that reference instead of a field of its own.
        this.importJob = new ImportJobReferenceDO(builder.importJobId);
        // Neither value is range-checked; if the builder setters were never called both arrive as
        // 0 from the builder's field defaults.
        this.retryCount = builder.retryCount;
        this.firstAttemptTime = builder.firstAttemptTime;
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

    public int getRetryCount() {
        return retryCount;
    }

    public long getFirstAttemptTime() {
        return firstAttemptTime;
    }

    /**
     * Returns only the numeric id from the reference, while equals, hashCode and toString use the
     * whole reference object.
     */
    public long getImportJob() { return importJob.getId(); }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ProcessImportDataJobDO) {
            ProcessImportDataJobDO that = (ProcessImportDataJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(trigger, that.trigger)
                    .append(importJob, that.importJob)
                    .append(retryCount, that.retryCount)
                    .append(firstAttemptTime, that.firstAttemptTime)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so a field added to one must be added to the
        // other to keep equal jobs hashing alike.
        return Objects.hash(id, trigger, importJob, retryCount, firstAttemptTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ProcessImportDataJobDO.class)
                .add("id", id)
                .add("trigger", trigger)
                .add("importJobId", importJob)
                .add("retryCount", retryCount)
                .add("firstAttemptTime", firstAttemptTime)
                .toString();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private UUID id;
        private long importJobId;
        private ScheduleTriggerDO trigger;
        private int retryCount;
        private long firstAttemptTime;

        private Builder() {
            // do nothing.
        }

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        /**
         * Takes the plain id; if this is never called the reference is built from the default 0.
         */
        public Builder importJob(long importJobId) {
            this.importJobId = importJobId;
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder firstAttemptTime(long firstAttemptTime) {
            this.firstAttemptTime = firstAttemptTime;
            return this;
        }

        public ProcessImportDataJobDO build() {
            return new ProcessImportDataJobDO(this);
        }
    }
}
