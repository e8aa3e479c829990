/*
 * Holds one scheduled job tied to a conference: an id, an optional name, a trigger, the
 * conference's UUID and a trial flag, exposed through the ScheduledJob interface. Instances come
 * only from the nested Builder. newBuilder gives an empty one, its setters fill it, and build
 * hands it to the private constructor, which copies the fields and rejects a null id, trigger or
 * conferenceId. toBuilder runs the path the other way, seeding a fresh builder from an existing
 * job so that one field can be changed and a new job built. equals, hashCode and toString all
 * cover the same five final fields.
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
public final class ConferenceStatusJobDO implements com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob {

  private final UUID id;
  private final String jobName;
  private final ScheduleTriggerDO trigger;
  private final UUID conferenceId;
  private final boolean isTrial;

  /**
   * Copies the builder's values before checking them, so the checks read what this object keeps,
   * and later changes to the builder do not reach it. Guava's checkNotNull throws
   * NullPointerException with the given message. jobName is not checked because getJobName wraps
   * it in an Optional.
   */
  private ConferenceStatusJobDO(@NotNull final ConferenceStatusJobDO.Builder builder) {
    this.id = builder.id;
    this.jobName = builder.jobName;
    this.trigger = builder.trigger;
    this.conferenceId = builder.conferenceId;
    this.isTrial = builder.isTrial;

    Preconditions.checkNotNull(this.id, "The ConferenceStatusJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The ConferenceStatusJobDO trigger cannot be null.");
    Preconditions.checkNotNull(this.conferenceId, "The ConferenceStatusJobDO conferenceId cannot be null.");
  }

  public static ConferenceStatusJobDO.Builder newBuilder() {
    return new ConferenceStatusJobDO.Builder();
  }

  /**
   * Every field is copied into a new builder, so toBuilder().isTrial(true).build() yields a job
   * equal to this one except for the flag, and this job itself is left unchanged.
   */
  public ConferenceStatusJobDO.Builder toBuilder() {
    return ConferenceStatusJobDO.newBuilder()
        .id(this.id)
        .jobName(this.jobName)
        .trigger(this.trigger)
        .conferenceId(this.conferenceId)
        .isTrial(this.isTrial);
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

  public UUID getConferenceId() {
    return conferenceId;
  }

  public boolean isTrial() {
    return this.isTrial;
  }

  /**
   * Compares all five fields. EqualsBuilder treats two null job names as equal, and because the
   * class is final the instanceof test keeps the comparison symmetric.
   */
  @Override
  public boolean equals(final Object o) {
    return o instanceof ConferenceStatusJobDO &&
        new EqualsBuilder()
            .append(this.id, ((ConferenceStatusJobDO) o).id)
            .append(this.jobName, ((ConferenceStatusJobDO) o).jobName)
            .append(this.trigger, ((ConferenceStatusJobDO) o).trigger)
            .append(this.conferenceId, ((ConferenceStatusJobDO) o).conferenceId)
            .append(this.isTrial, ((ConferenceStatusJobDO) o).isTrial)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.jobName, this.trigger, this.conferenceId, this.isTrial);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(ConferenceStatusJobDO.class)
        .add("id", this.id)
        .add("jobName", this.jobName)
        .add("trigger", this.trigger)
        .add("conferenceId", this.conferenceId)
        .add("isTrial", this.isTrial)
        .toString();
  }

  public static class Builder {

    private UUID id;
    private String jobName;
    private ScheduleTriggerDO trigger;
    private UUID conferenceId;
    /**
     * If isTrial is never called, this stays false, so the built job is not a trial.
     */
    private boolean isTrial;

    private Builder() {

    }

    public ConferenceStatusJobDO.Builder id(final UUID id) {
      this.id = id;
      return this;
    }

    public ConferenceStatusJobDO.Builder useRandomId() {
      this.id = UUID.randomUUID();
      return this;
    }

    public ConferenceStatusJobDO.Builder jobName(final String jobName) {
      this.jobName = jobName;
      return this;
    }

    public ConferenceStatusJobDO.Builder trigger(final ScheduleTriggerDO trigger) {
      this.trigger = trigger;
      return this;
    }

    public ConferenceStatusJobDO.Builder conferenceId(final UUID conferenceId) {
      this.conferenceId = conferenceId;
      return this;
    }

    public ConferenceStatusJobDO.Builder isTrial(final boolean isTrial) {
      this.isTrial = isTrial;
      return this;
    }

    public ConferenceStatusJobDO build() {
      return new ConferenceStatusJobDO(this);
    }
  }
}
