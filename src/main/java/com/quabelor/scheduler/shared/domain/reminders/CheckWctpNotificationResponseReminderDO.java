/*
 * Holds an immutable reminder that ties a firing time, a job reference and a notification
 * reference to a single claim string under a unique id. The Builder collects the values in any
 * order. build() passes them to the private constructor, which copies them and then validates
 * them, and toBuilder() seeds a Builder from an existing reminder. equals, hashCode and toString
 * all use the same five fields.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static fj.data.Either.left;
import static java.util.UUID.randomUUID;

import com.google.common.base.MoreObjects;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.NotificationReferenceDO;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The immutable representation of a CheckWctpNotificationResponseReminderDO.
 */
@Immutable
@ThreadSafe
public final class CheckWctpNotificationResponseReminderDO implements Reminder, Retriable {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final NotificationReferenceDO notification;
    /**
     * One plain string, unlike a list of claims; it is compared and hashed with ordinary String
     * equality.
     */
    private final String claim;

    /**
     * After the copy, id, at, job, notification and claim must be non-null, and at must be after
     * the epoch. claim is checked only for null, so an empty or whitespace-only string is
     * accepted.
     */
    private CheckWctpNotificationResponseReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.notification = builder.notification;
        this.claim = builder.claim;

        checkNotNull(id, "The CheckWctpNotificationResponseReminderDO id cannot be null.");
        checkNotNull(at, "The CheckWctpNotificationResponseReminderDO at cannot be null.");
        checkArgument(at.toEpochMilli() > 0, "The CheckWctpNotificationResponseReminderDO at must be greater than the epoch time.");
        checkNotNull(job, "The CheckWctpNotificationResponseReminderDO job cannot be null.");
        checkNotNull(notification, "The CheckWctpNotificationResponseReminderDO notification cannot be null.");
        checkNotNull(claim, "The CheckWctpNotificationResponseReminderDO claim cannot be null.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field, including claim, so a Builder made from a valid reminder builds an equal
     * reminder until one of its setters is called.
     */
    public Builder toBuilder() {
        return newBuilder()
            .id(id)
            .at(at)
            .job(job)
            .notification(notification)
            .claim(claim);
    }

    /**
     * The unique id of this Reminder.
     *
     * @return The unique id of this Reminder.
     */
    @Override
    public UUID getId() {
        return id;
    }

    /**
     * Truncates at to whole milliseconds. Rebuilding through at(long) preserves equality only when
     * at had no finer part.
     */
    public long getAtAsEpochMillis() {
        return at.toEpochMilli();
    }

    /**
     * The time that the Reminder will fire.
     *
     * @return The time that the Reminder will fire.
     */
    @Override
    public Instant getAt() {
        return at;
    }

    /**
     * The id of the Job that this Reminder is for.
     *
     * @return The id of the Job that this Reminder is for.
     */
    @Override
    public JobReferenceDO getJob() {
        return job;
    }

    public NotificationReferenceDO getNotification() {
        return notification;
    }

    public String getClaim() {
        return this.claim;
    }

    @Override
    public boolean equals(final Object o) {
        // Requires all five fields to match, with claim compared case-sensitively: "ABC" and "abc"
        // give unequal reminders.
        if (o instanceof CheckWctpNotificationResponseReminderDO) {
            final CheckWctpNotificationResponseReminderDO that = (CheckWctpNotificationResponseReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.notification, that.notification)
                .append(this.claim, that.claim)
                .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // java.util.Objects.hash over the five fields that equals compares, which keeps equal
        // reminders in the same hash bucket.
        return Objects.hash(id, at, job, notification, claim);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(CheckWctpNotificationResponseReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("notification", notification)
            .add("claim", claim)
            .toString();
    }

    /**
     * Mutable and unchecked until build(). Setting a field again overwrites it, and each build()
     * produces a separate reminder.
     */
    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private NotificationReferenceDO notification;
        private String claim;

        private Builder() {
        }

        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder useRandomId() {
            this.id = randomUUID();
            return this;
        }

        public Builder at(final Instant at) {
            this.at = at;
            return this;
        }

        /**
         * Epoch milliseconds: at(1) is the earliest value the constructor accepts, and at(0) fails
         * at build().
         */
        public Builder at(final long at) {
            this.at = Instant.ofEpochMilli(at);
            return this;
        }

        public Builder atNow() {
            return at(Instant.now());
        }

        public Builder job(final JobReferenceDO job) {
            this.job = job;
            return this;
        }

        /**
         * Wraps the UUID as the left side of an fj Either to form the JobReferenceDO.
         */
        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(left(job));
            return this;
        }

        public Builder notification(final NotificationReferenceDO notification) {
            this.notification = notification;
            return this;
        }

        /**
         * Passes the UUID directly to NotificationReferenceDO's constructor.
         */
        public Builder notification(final UUID notification) {
            this.notification = new NotificationReferenceDO(notification);
            return this;
        }

        /**
         * Stores the string as given. Only a null value is rejected, and only later, when build()
         * runs.
         */
        public Builder claim(final String claim) {
            this.claim = claim;
            return this;
        }

        public CheckWctpNotificationResponseReminderDO build() {
            return new CheckWctpNotificationResponseReminderDO(this);
        }
    }
}
