/*
 * Ties a scheduled job to a notification event reference, holding an id, a trigger and that
 * reference, and reports no job name. The nested Builder gathers the values. It takes the event
 * either as a ready NotificationEventReferenceDO or as a UUID that it wraps. build passes the
 * builder to the constructor, which requires all three values to be non-null. equals, hashCode and
 * toString all draw on the same three fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.NotificationEventReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A scheduled job for a notification event.
 */
@Immutable
@ThreadSafe
public final class NotificationEventJobDO implements ScheduledJob {

  private final UUID id;
  private final ScheduleTriggerDO trigger;
  private final NotificationEventReferenceDO notificationEvent;

  /**
   * This constructor is public, so new NotificationEventJobDO(builder) has the same effect as
   * builder.build(). It copies the builder's values and then throws NullPointerException if the
   * id, the trigger or the event reference is missing.
   */
  public NotificationEventJobDO(@NotNull final NotificationEventJobDO.Builder builder) {
    this.id = builder.id;
    this.trigger = builder.trigger;
    this.notificationEvent = builder.notification;

    Preconditions.checkNotNull(this.id, "The NotificationEventJobDO id cannot be null.");
    Preconditions.checkNotNull(this.trigger, "The NotificationEventJobDO trigger cannot be null.");
    Preconditions.checkNotNull(this.notificationEvent, "The NotificationEventJobDO notificationEvent cannot be null.");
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
    // There is no name field, so the Optional is always empty.
    return Optional.empty();
  }

  @Override
  public ScheduleTriggerDO getTrigger() {
    return this.trigger;
  }

  public NotificationEventReferenceDO getNotificationEvent() {
    return this.notificationEvent;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof NotificationEventJobDO &&
        new EqualsBuilder()
            .append(this.id, ((NotificationEventJobDO) o).id)
            .append(this.trigger, ((NotificationEventJobDO) o).trigger)
            .append(this.notificationEvent, ((NotificationEventJobDO) o).notificationEvent)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.id, this.trigger, this.notificationEvent);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(NotificationEventJobDO.class)
        .add("id", this.id)
        .add("trigger", this.trigger)
        .add("notificationEvent", this.notificationEvent)
        .toString();
  }

  public static class Builder {

    private UUID id;
    private ScheduleTriggerDO trigger;
    /**
     * Named notification here but stored as notificationEvent on the job. Both overloads of
     * notificationEvent write to it, so the later call wins.
     */
    private NotificationEventReferenceDO notification;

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

    public Builder trigger(final ScheduleTriggerDO trigger) {
      this.trigger = trigger;
      return this;
    }

    public Builder notificationEvent(final NotificationEventReferenceDO notification) {
      this.notification = notification;
      return this;
    }

    /**
     * Wraps the UUID in a new reference object. Since that object is never null, the constructor's
     * null check passes even when the UUID passed in is null.
     */
    public Builder notificationEvent(final UUID uuid) {
      this.notification = new NotificationEventReferenceDO(uuid);
      return this;
    }

    public NotificationEventJobDO build() {
      return new NotificationEventJobDO(this);
    }
  }
}
