/*
 * Holds an immutable reminder that points at a notification event, along with an id, a due instant
 * and a job reference. Values flow from the nested Builder, which accepts them unchecked and in
 * any order, into the private constructor through build, where they are copied and validated.
 * toBuilder copies all four fields into a fresh builder so a variant can be built without touching
 * the original. equals, hashCode and toString cover the same four fields.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.NotificationEventReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a reminder referencing a notification event.
 */
@Immutable
@ThreadSafe
public final class NotificationEventReminderDO implements Reminder, Retriable {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * Required: the constructor rejects null, so every built reminder has a notification event
     * reference.
     */
    private final NotificationEventReferenceDO notificationEvent;


    /**
     * Copies, then checks in the order id, at, epoch range, job, notificationEvent. The first
     * failure throws, and no instance is returned.
     */
    private NotificationEventReminderDO(final @NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.notificationEvent = builder.notificationEvent;

        Preconditions.checkNotNull(this.id, "The NotificationEventReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The NotificationEventReminderDO at cannot be null.");
        // Reached only with a non-null at, which must be at least 1 ms past the epoch. at(1L)
        // passes and at(0L) fails; an Instant of 0.9 ms also fails because toEpochMilli truncates
        // it to 0.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The NotificationEventReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The NotificationEventReminderDO job cannot be null.");
        Preconditions.checkNotNull(this.notificationEvent, "The NotificationEventReminderDO notificationEvent cannot be null.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public Builder toBuilder() {
        // Hands the same reference objects to the builder's object setters, so building the result
        // unchanged yields an equal reminder.
        return newBuilder().id(this.id).at(this.at).job(this.job).notificationEvent(this.notificationEvent);
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    /**
     * Truncating conversion: 3.0007 s gives 3000, so rebuilding via Builder.at(long) produces a
     * reminder unequal to this one.
     */
    public long getAtAsEpochMillis() {
        return this.at.toEpochMilli();
    }


    @Override
    public Instant getAt() {
        return this.at;
    }


    @Override
    public JobReferenceDO getJob() {
        return this.job;
    }


    public NotificationEventReferenceDO getNotificationEvent() {
        return this.notificationEvent;
    }


    @Override
    public boolean equals(final Object o) {
        // Returns false for null and for any other reminder class, even when the field values
        // match.
        if (o instanceof NotificationEventReminderDO) {
            final NotificationEventReminderDO that = (NotificationEventReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.notificationEvent, that.notificationEvent)
                .isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job, this.notificationEvent);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(NotificationEventReminderDO.class)
            .add("id", this.id)
            .add("at", this.at)
            .add("job", this.job)
            .add("notificationEvent", this.notificationEvent)
            .toString();
    }


    /**
     * Unvalidated holder. build can be called more than once, each time constructing a new
     * reminder from the current values.
     */
    public static class Builder {
        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private NotificationEventReferenceDO notificationEvent;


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


        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }


        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }


        /**
         * Takes Instant.now when called, not when build runs.
         */
        public Builder atNow() {
            return this.at(Instant.now());
        }


        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }


        /**
         * Wraps the UUID as the left of an Either in a new JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(Either.left(job));
            return this;
        }


        public Builder notificationEvent(final NotificationEventReferenceDO notificationEvent) {
            this.notificationEvent = notificationEvent;
            return this;
        }


        /**
         * Wraps the UUID in a new NotificationEventReferenceDO, replacing any reference set
         * before.
         */
        public Builder notificationEvent(final UUID uuid) {
            this.notificationEvent = new NotificationEventReferenceDO(uuid);
            return this;
        }


        public NotificationEventReminderDO build() {
            return new NotificationEventReminderDO(this);
        }
    }
}
