/*
 * Holds a scheduled job identified by a string jobKey, alongside the usual id, optional name and
 * trigger, exposed through ScheduledJob. The only way to create one is the nested Builder, which
 * passes itself to a private constructor. That constructor requires id, trigger and jobKey to be
 * non-null, while jobName may be absent. equals, hashCode and toString each use all four fields.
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
public final class DbSequencerJobDO implements ScheduledJob {

  private final UUID id;
  private final String jobName;
  private final ScheduleTriggerDO trigger;
  private final String jobKey;

  /**
   * Assigns from the builder first and then validates the stored copies. A null id, trigger or
   * jobKey throws NullPointerException naming the field, while an empty jobKey string passes
   * because only null is checked.
   */
  private DbSequencerJobDO(@NotNull final Builder builder) {
    this.id = builder.id;
    this.jobName = builder.jobName;
    this.trigger = builder.trigger;
    this.jobKey = builder.jobKey;

    Preconditions.checkNotNull(this.id, "The DbSequencerJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The DbSequencerJobDO trigger cannot be null.");
    Preconditions.checkNotNull(this.jobKey, "The DbSequencerJobDO jobKey cannot be null.");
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
    // A null jobName becomes Optional.empty() rather than a null return.
    return Optional.ofNullable(this.jobName);
  }

  @Override
  public ScheduleTriggerDO getTrigger() {
    return this.trigger;
  }

  public String getJobKey() {
    return this.jobKey;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof DbSequencerJobDO &&
        new EqualsBuilder()
            .append(this.id, ((DbSequencerJobDO) o).id)
            .append(this.jobName, ((DbSequencerJobDO) o).jobName)
            .append(this.trigger, ((DbSequencerJobDO) o).trigger)
            .append(this.jobKey, ((DbSequencerJobDO) o).jobKey)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.jobName, this.trigger, this.jobKey);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(DbSequencerJobDO.class)
        .add("id", this.id)
        .add("jobName", this.jobName)
        .add("trigger", this.trigger)
        .add("jobKey", this.jobKey)
        .toString();
  }
  
  public static class Builder {

    private UUID id;
    private String jobName;
    private ScheduleTriggerDO trigger;
    private String jobKey;

    private Builder() {

    }

    public Builder id(final UUID id) {
      this.id = id;
      return this;
    }

    /**
     * Replaces any id set earlier with a fresh random version 4 UUID. Calling id(...) afterwards
     * overrides it again, since the last setter called wins.
     */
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

    public Builder jobKey(final String jobKey) {
      this.jobKey = jobKey;
      return this;
    }

    /**
     * Can be called more than once. Each call builds a separate job from the builder's current
     * values, so one builder can produce several jobs.
     */
    public DbSequencerJobDO build() {
      return new DbSequencerJobDO(this);
    }
  }
}
