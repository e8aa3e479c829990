/*
 * Links a scheduled job to a person and a shift, each held as a reference object, together with an
 * id and a trigger, and reports no job name. The nested Builder collects the values, accepting the
 * person and the shift either as reference objects or as UUIDs that it wraps. build hands the
 * builder to the private constructor, which requires all four fields to be non-null. equals,
 * hashCode and toString each use all four fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.PersonReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.ShiftReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Immutable
@ThreadSafe
public final class PersonOnCallJobDO implements com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob {

  private final UUID id;
  private final ScheduleTriggerDO trigger;
  private final PersonReferenceDO person;
  private final ShiftReferenceDO shift;

  /**
   * The checks run in field order after copying. When several values are missing, the exception
   * names the first one in that order, for example the id before the trigger.
   */
  private PersonOnCallJobDO(@NotNull final PersonOnCallJobDO.Builder builder) {
    this.id = builder.id;
    this.trigger = builder.trigger;
    this.person = builder.person;
    this.shift = builder.shift;

    Preconditions.checkNotNull(this.id, "The PersonOnCallJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The PersonOnCallJobDO trigger cannot be null.");
    Preconditions.checkNotNull(this.person, "The PersonOnCallJobDO person cannot be null.");
    Preconditions.checkNotNull(this.shift, "The PersonOnCallJobDO shift cannot be null.");
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public UUID getId() {
    return this.id;
  }

  /**
   * There is no name field, so the result is always an empty Optional.
   */
  @Override
  public Optional<String> getJobName() {
    return Optional.empty();
  }

  @Override
  public ScheduleTriggerDO getTrigger() {
    return this.trigger;
  }

  public PersonReferenceDO getPerson() {
    return this.person;
  }

  public ShiftReferenceDO getShift() {
    return this.shift;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof PersonOnCallJobDO &&
        new EqualsBuilder()
            .append(this.id, ((PersonOnCallJobDO) o).id)
            .append(this.trigger, ((PersonOnCallJobDO) o).trigger)
            .append(this.person, ((PersonOnCallJobDO) o).person)
            .append(this.shift, ((PersonOnCallJobDO) o).shift)
            .isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal jobs get the same hash as long as the
    // referenced types keep equals and hashCode consistent.
    return Objects.hash(this.id, this.trigger, this.person, this.shift);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(PersonOnCallJobDO.class)
        .add("id", this.id)
        .add("trigger", this.trigger)
        .add("person", this.person)
        .add("shift", this.shift)
        .toString();
  }

  public static class Builder {

    private UUID id;
    private ScheduleTriggerDO trigger;
    private PersonReferenceDO person;
    private ShiftReferenceDO shift;

    private Builder() {

    }

    public PersonOnCallJobDO.Builder id(final UUID id) {
      this.id = id;
      return this;
    }

    public PersonOnCallJobDO.Builder useRandomId() {
      this.id = UUID.randomUUID();
      return this;
    }

    public PersonOnCallJobDO.Builder trigger(final ScheduleTriggerDO trigger) {
      this.trigger = trigger;
      return this;
    }

    public PersonOnCallJobDO.Builder person(final PersonReferenceDO person) {
      this.person = person;
      return this;
    }

    /**
     * Wraps the UUID in a new PersonReferenceDO. The wrapper itself is never null, so a null UUID
     * is not caught by the constructor's person check.
     */
    public PersonOnCallJobDO.Builder person(final UUID person) {
      this.person = new PersonReferenceDO(person);
      return this;
    }

    public PersonOnCallJobDO.Builder shift(final ShiftReferenceDO shift) {
      this.shift = shift;
      return this;
    }

    /**
     * Wraps the UUID the same way as the person overload: it becomes a new ShiftReferenceDO and
     * replaces any shift set earlier.
     */
    public PersonOnCallJobDO.Builder shift(final UUID shift) {
      this.shift = new ShiftReferenceDO(shift);
      return this;
    }

    public PersonOnCallJobDO build() {
      return new PersonOnCallJobDO(this);
    }
  }
}
