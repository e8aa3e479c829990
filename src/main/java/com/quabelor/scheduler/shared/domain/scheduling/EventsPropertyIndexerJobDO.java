/*
 * Holds a scheduled job made of just an id, an optional name and a trigger, exposed through
 * ScheduledJob. Construction goes only through the nested Builder, whose build passes itself to
 * the private constructor, and a null id or trigger throws NullPointerException there. toBuilder
 * copies the three fields into a fresh builder. This lets a caller derive a changed job while the
 * original, whose fields are final, stays as it was.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class EventsPropertyIndexerJobDO implements com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob {

  private final UUID id;
  private final String jobName;
  private final ScheduleTriggerDO trigger;

  /**
   * Validation runs after the copy, on the object's own fields, so the builder can be changed or
   * reused afterwards without affecting this job.
   */
  private EventsPropertyIndexerJobDO(@NotNull final Builder builder) {
    this.id = builder.id;
    this.jobName = builder.jobName;
    this.trigger = builder.trigger;

    Preconditions.checkNotNull(this.id, "The EventsPropertyIndexerJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The EventsPropertyIndexerJobDO trigger cannot be null.");
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * For example, toBuilder().jobName(null).build() gives a job with the same id and trigger but an
   * empty getJobName(). Calling no setter at all gives a job equal to this one.
   */
  public Builder toBuilder() {
    return EventsPropertyIndexerJobDO.newBuilder()
        .id(this.id)
        .jobName(this.jobName)
        .trigger(this.trigger);
  }

  @Override
  public UUID getId() {
    return this.id;
  }

  @Override
  public Optional<String> getJobName() {
    return Optional.ofNullable(this.jobName);
  }

  @Override
  public ScheduleTriggerDO getTrigger() {
    return this.trigger;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof EventsPropertyIndexerJobDO &&
        new EqualsBuilder()
            .append(this.id, ((EventsPropertyIndexerJobDO) o).id)
            .append(this.jobName, ((EventsPropertyIndexerJobDO) o).jobName)
            .append(this.trigger, ((EventsPropertyIndexerJobDO) o).trigger)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.jobName, this.trigger);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(EventsPropertyIndexerJobDO.class)
        .add("id", this.id)
        .add("jobName", this.jobName)
        .add("trigger", this.trigger)
        .toString();
  }

  public static class Builder {

    private UUID id;
    private String jobName;
    private ScheduleTriggerDO trigger;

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

    public Builder jobName(final String jobName) {
      this.jobName = jobName;
      return this;
    }

    public Builder trigger(final ScheduleTriggerDO trigger) {
      this.trigger = trigger;
      return this;
    }

    /**
     * Each call makes a new job from whatever the builder holds at that moment.
     */
    public EventsPropertyIndexerJobDO build() {
      return new EventsPropertyIndexerJobDO(this);
    }
  }
}
