/*
 * Holds a job reference that is either a UUID or a job name, taken from the left or right side of
 * an Either; only one field is set and the other stays null.
 */
package com.quabelor.scheduler.shared.domain.reference;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import fj.data.Either;

import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The ID of the job or a job name.
 */
@Immutable
@ThreadSafe
public final class JobReferenceDO {

    private UUID id;
    private String jobName;

    public JobReferenceDO(@NotNull Either<UUID, String> jobRef) {
        if (jobRef.isLeft()) {
            this.id = jobRef.left().value();
        } else {
            this.jobName = jobRef.right().value();
        }
        // Rejects a left side holding a null UUID and a right side holding a null or empty name; a
        // name of only spaces still passes, as isEmpty does not trim.
        Preconditions.checkArgument(!(this.id == null && StringUtils.isEmpty(this.jobName)),
                "One of Job Id or Job Name must be supplied");
    }

    public UUID getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof JobReferenceDO) {
            final JobReferenceDO that = (JobReferenceDO) o;
            // Compares both fields, so a reference built from an id never equals one built from a
            // name, even for the same job.
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.jobName, that.jobName)
                    .isEquals();
        }

        return false;
    }

    @Override public int hashCode() {
        return Objects.hash(getId(), getJobName());
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(JobReferenceDO.class)
                .add("id", this.id)
                .add("jobName", this.jobName)
                .toString();
    }
}
