/*
 * Holds an immutable reminder that ties a firing time, a job reference and a notification
 * reference to a non-empty list of claim strings under a unique id. A mutable Builder gathers the
 * values, converting any list or varargs into a Guava ImmutableList, and build() hands it to the
 * private constructor, which copies the fields and then validates them. equals, hashCode and
 * toString treat the claim list as one comma-joined string, so those three methods agree on what
 * counts as the same claim.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static fj.data.Either.left;
import static java.util.UUID.randomUUID;
import static org.apache.commons.lang3.StringUtils.isNoneBlank;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.NotificationReferenceDO;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The immutable representation of a CheckSnppNotificationResponseReminderDO.
 */
@Immutable
@ThreadSafe
public final class CheckSnppNotificationResponseReminderDO implements Reminder, Retriable {

    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    private final NotificationReferenceDO notification;
    /**
     * An ImmutableList, so the list exposed through getClaim cannot be altered after construction.
     */
    private final ImmutableList<String> claim;

    /**
     * Checks run after the copy. id, at, job, notification and claim must be non-null, and at must
     * be after the epoch. claim must hold at least one element, and only its first element must be
     * non-blank, as judged by isNoneBlank. For example, ["", "x"] and [" "] are rejected, while
     * ["x", " "] is accepted because index 0 is "x".
     */
    private CheckSnppNotificationResponseReminderDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.notification = builder.notification;
        this.claim = builder.claim;

        checkNotNull(id, "The CheckSnppNotificationResponseReminderDO id cannot be null.");
        checkNotNull(at, "The CheckSnppNotificationResponseReminderDO at cannot be null.");
        checkArgument(at.toEpochMilli() > 0, "The CheckSnppNotificationResponseReminderDO at must be greater than the epoch time.");
        checkNotNull(job, "The CheckSnppNotificationResponseReminderDO job cannot be null.");
        checkNotNull(notification, "The CheckSnppNotificationResponseReminderDO notification cannot be null.");
        checkNotNull(claim, "The CheckSnppNotificationResponseReminderDO claim cannot be null.");
        checkArgument(!claim.isEmpty(), "The CheckSnppNotificationResponseReminderDO claim cannot be empty.");
        checkArgument(isNoneBlank(claim.get(0)), "The CheckSnppNotificationResponseReminderDO claim has at least one none-empty element.");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Rebuilds a Builder from this reminder's values. claim goes back through claim(List), so it
     * is held again as an ImmutableList.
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
     * Whole milliseconds only, so any sub-millisecond precision in at is not carried through this
     * value.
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

    /**
     * Hands out the stored ImmutableList typed as List. Its mutating methods throw
     * UnsupportedOperationException, so callers can read the list but not change it.
     */
    public List<String> getClaim() {
        return this.claim;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares the claim lists by their comma-joined text, not element by element. ["a,b"] and
        // ["a","b"] both join to "a,b" and so compare equal.
        if (o instanceof CheckSnppNotificationResponseReminderDO) {
            final CheckSnppNotificationResponseReminderDO that = (CheckSnppNotificationResponseReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.notification, that.notification)
                .append(StringUtils.join(claim, ","), StringUtils.join(that.claim, ","))
                .isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same joined claim text that equals compares, so any two reminders equal under
        // equals also share a hash code.
        return Objects.hash(id, at, job, notification, StringUtils.join(claim, ","));
    }

    @Override
    public String toString() {
        // Prints claim in the same comma-joined form used for equality.
        return MoreObjects.toStringHelper(CheckSnppNotificationResponseReminderDO.class)
            .add("id", id)
            .add("at", at)
            .add("job", job)
            .add("notification", notification)
            .add("claim", StringUtils.join(claim, ","))
            .toString();
    }

    public static class Builder {

        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private NotificationReferenceDO notification;
        private ImmutableList<String> claim;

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

        public Builder job(final UUID job) {
            this.job = new JobReferenceDO(left(job));
            return this;
        }

        public Builder notification(final NotificationReferenceDO notification) {
            this.notification = notification;
            return this;
        }

        public Builder notification(final UUID notification) {
            this.notification = new NotificationReferenceDO(notification);
            return this;
        }

        /**
         * ImmutableList.copyOf throws NullPointerException for a null list or any null element.
         * Later changes to the caller's list do not reach this Builder.
         */
        public Builder claim(final List<String> claim) {
            this.claim = ImmutableList.copyOf(claim);
            return this;
        }

        /**
         * Calling claim() with no arguments stores an empty list, which build() then rejects as
         * empty.
         */
        public Builder claim(final String...claim) {
            this.claim = ImmutableList.copyOf(claim);
            return this;
        }

        public CheckSnppNotificationResponseReminderDO build() {
            return new CheckSnppNotificationResponseReminderDO(this);
        }
    }
}
