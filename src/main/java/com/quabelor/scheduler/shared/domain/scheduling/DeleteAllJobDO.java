/*
 * Represents a job that carries nothing but its id, built through the nested Builder, whose only
 * required value is that id. It reports no job name. Instead of storing a trigger, it creates a
 * one-time trigger for the current moment on every getTrigger call. Equality and hashing depend
 * only on the id.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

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
public final class DeleteAllJobDO implements com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob {

  private final UUID id;

  private DeleteAllJobDO(@NotNull final DeleteAllJobDO.Builder builder) {
    this.id = builder.id;

    Preconditions.checkNotNull(this.id, "The DeleteAllJobDO id cannot be null.");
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
    return Optional.empty();
  }

  /**
   * Each call reads Instant.now() afresh, so two calls on the same job return triggers for
   * different instants. Because the trigger is not stored, equals and hashCode leave it out, and
   * two jobs with the same id stay equal.
   */
  @Override
  public ScheduleTriggerDO getTrigger() {
    // "Now"
    return ScheduleTriggerDO.newOneTimeTrigger(Instant.now());
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof DeleteAllJobDO &&
        new EqualsBuilder()
            .append(this.id, ((DeleteAllJobDO) o).id)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(DeleteAllJobDO.class)
        .add("id", this.id)
        .toString();
  }

  public static class Builder {

    private UUID id;

    private Builder() {

    }

    public DeleteAllJobDO.Builder id(final UUID id) {
      this.id = id;
      return this;
    }

    public DeleteAllJobDO.Builder useRandomId() {
      this.id = UUID.randomUUID();
      return this;
    }

    public DeleteAllJobDO build() {
      return new DeleteAllJobDO(this);
    }
  }
}
