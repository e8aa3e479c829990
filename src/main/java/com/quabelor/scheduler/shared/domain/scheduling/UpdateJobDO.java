/*
 * Immutable value describing a scheduled job that targets another job through a JobReferenceDO,
 * alongside its own UUID id, an optional name and a ScheduleTriggerDO. Instances come only from
 * newBuilder() and build(). The constructor throws NullPointerException when id, job or trigger is
 * null, leaving jobName optional. equals, hashCode and toString each use all four fields, so two
 * instances with the same target but different ids are not equal.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class UpdateJobDO implements ScheduledJob {
    private final UUID id;
    private final JobReferenceDO job;
    private final String jobName;
    private final ScheduleTriggerDO trigger;

    private UpdateJobDO(@NotNull Builder builder) {
        id = builder.id;
        job = builder.job;
        jobName = builder.jobName;
        trigger = builder.trigger;

        // The checks run after every field is assigned; the first null found, in the order id,
        // job, trigger, decides which message is thrown.
        Preconditions.checkNotNull(id, "The UpdateJobDO id cannot be null.");
        Preconditions.checkNotNull(job, "The UpdateJobDO job cannot be null.");
        Preconditions.checkNotNull(trigger, "The UpdateJobDO trigger cannot be null.");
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
        // A null jobName becomes Optional.empty(); any non-null string is returned as present.
        return Optional.ofNullable(jobName);
    }

    public JobReferenceDO getJob() {
        return job;
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return trigger;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof UpdateJobDO) {
            final UpdateJobDO that = (UpdateJobDO) o;
            return new EqualsBuilder()
                    .append(id, that.id)
                    .append(job, that.job)
                    .append(jobName, that.jobName)
                    .append(trigger, that.trigger)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, job, jobName, trigger);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(UpdateJobDO.class)
                .add("id", id)
                .add("job", job)
                .add("jobName", jobName)
                .add("trigger", trigger)
                .toString();
    }

    /**
     * Mutable and unsynchronized; the two job overloads write the same field, so whichever runs
     * last decides the reference. Each build() creates a new instance from the current values.
     */
    public static class Builder {
        private UUID id;
        private JobReferenceDO job;
        private String jobName;
        private ScheduleTriggerDO trigger;

        private Builder() {}

        public Builder id(UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = UUID.randomUUID();
            return this;
        }

        public Builder job(JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Puts the UUID on the left side of an Either inside a new JobReferenceDO. The
         * constructor's null check then sees only this wrapper and not the UUID.
         */
        public Builder job(UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }

        public Builder jobName(String jobName) {
            this.jobName = jobName;
            return this;
        }

        public Builder trigger(ScheduleTriggerDO trigger) {
            this.trigger = trigger;
            return this;
        }

        public UpdateJobDO build() {
            return new UpdateJobDO(this);
        }
    }

}
