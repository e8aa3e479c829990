/*
 * Describes a job whose target is another job, given as a JobReferenceDO, together with its own
 * id. The nested Builder supplies both values, and the private constructor rejects either one
 * being null. The job name is taken from the referenced job. The trigger is made fresh at each
 * call as a one-time trigger for the current instant, so it takes no part in equals or hashCode.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class DeleteJobDO implements com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob {

  private final UUID id;
  private final JobReferenceDO job;

  private DeleteJobDO(@NotNull final DeleteJobDO.Builder builder) {
    this.id = builder.id;
    this.job = builder.job;

    Preconditions.checkNotNull(this.id, "The DeleteJobDO id cannot be null.");
    Preconditions.checkNotNull(this.job, "The DeleteJobDO job cannot be null.");
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public UUID getId() {
    return this.id;
  }

  @Override
  public Optional<String> getJobName() {
    // job cannot be null here because the constructor checks it. The name the reference returns
    // may still be null, and ofNullable turns that into an empty Optional.
    return Optional.ofNullable(this.job.getJobName());
  }

  public JobReferenceDO getJob() {
    return this.job;
  }

  /**
   * The trigger is not stored: each call builds a new one from Instant.now(), so successive calls
   * differ by the time that passed between them.
   */
  @Override
  public ScheduleTriggerDO getTrigger() {
    // "Now"
    return ScheduleTriggerDO.newOneTimeTrigger(Instant.now());
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof DeleteJobDO &&
        new EqualsBuilder()
            .append(this.id, ((DeleteJobDO) o).id)
            .append(this.job, ((DeleteJobDO) o).job)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.job);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(DeleteJobDO.class)
        .add("id", this.id)
        .add("job", this.job)
        .toString();
  }

  public static class Builder {

    private UUID id;
    private JobReferenceDO job;

    private Builder() {

    }

    public DeleteJobDO.Builder id(final UUID id) {
      this.id = id;
      return this;
    }

    public DeleteJobDO.Builder useRandomId() {
      this.id = UUID.randomUUID();
      return this;
    }

    public DeleteJobDO.Builder job(final JobReferenceDO job) {
      this.job = job;
      return this;
    }

    public DeleteJobDO build() {
      return new DeleteJobDO(this);
    }
  }
}
