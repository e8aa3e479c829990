/*
 * Carries a scheduled job consisting of an id, an optional name and a trigger, exposed through
 * ScheduledJob. Only the nested Builder can create it. Its setters collect values, with the last
 * call of each one winning, and build hands the builder to the private constructor, which requires
 * id and trigger to be present. equals, hashCode and toString all work over the same three fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Job for integration builder provisioning.
 */
public final class IntegrationBuilderProvisioningJobDO implements ScheduledJob {

  private final UUID id;
  private final String jobName;
  private final ScheduleTriggerDO trigger;

  /**
   * Fields are copied before the null checks. If a check fails, it throws NullPointerException
   * with a message naming the missing field, and no job is returned.
   */
  private IntegrationBuilderProvisioningJobDO(final Builder builder) {
    this.id = builder.id;
    this.jobName = builder.jobName;
    this.trigger = builder.trigger;

    Preconditions.checkNotNull(this.id, "The IntegrationBuilderProvisioningJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The IntegrationBuilderProvisioningJobDO trigger cannot be null.");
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
    return Optional.ofNullable(this.jobName);
  }

  @Override
  public ScheduleTriggerDO getTrigger() {
    return this.trigger;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(IntegrationBuilderProvisioningJobDO.class)
        .add("id", this.id)
        .add("jobName", this.jobName)
        .add("trigger", this.trigger)
        .toString();
  }

  @Override
  public boolean equals(final Object o) {
    // Two jobs match when their id, name and trigger all match, and EqualsBuilder counts two null
    // names as equal. hashCode uses the same fields, so equal jobs hash alike as long as
    // ScheduleTriggerDO keeps its own equals and hashCode consistent.
    return o instanceof IntegrationBuilderProvisioningJobDO
        && new EqualsBuilder()
        .append(this.id, ((IntegrationBuilderProvisioningJobDO) o).id)
        .append(this.jobName, ((IntegrationBuilderProvisioningJobDO) o).jobName)
        .append(this.trigger, ((IntegrationBuilderProvisioningJobDO) o).trigger)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.jobName, this.trigger);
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

    public IntegrationBuilderProvisioningJobDO build() {
      return new IntegrationBuilderProvisioningJobDO(this);
    }
  }
}
