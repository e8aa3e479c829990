/*
 * Holds an immutable scheduled-job value that ties an id and a trigger to a notification reference
 * and a list of claim strings. It is built through the nested Builder, which copies claims into an
 * ImmutableList. The private constructor then requires every field, at least one claim and a
 * non-blank first claim. Equality, hashing and toString treat the claims as one comma-joined
 * string, and the job name is always empty.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.quabelor.scheduler.shared.domain.reference.NotificationReferenceDO;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The check SNPP notification response job.
 */
@Immutable
@ThreadSafe
public final class CheckSnppNotificationResponseJobDO implements ScheduledJob {
    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final NotificationReferenceDO notification;
    /**
     * Held as a Guava ImmutableList, so callers cannot change it through getClaim, and it can hold
     * no null elements.
     */
    private final ImmutableList<String> claim;

    private CheckSnppNotificationResponseJobDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        this.notification = builder.notification;
        this.claim = builder.claim;

        Preconditions.checkNotNull(this.id, "The CheckSnppNotificationResponseJobDO id cannot be null.");
        Preconditions.checkNotNull(this.trigger, "The CheckSnppNotificationResponseJobDO trigger cannot be null.");
        Preconditions.checkNotNull(this.notification, "The CheckSnppNotificationResponseJobDO notification cannot be null.");
        Preconditions.checkNotNull(this.claim, "The CheckSnppNotificationResponseJobDO claim cannot be null.");
        // The emptiness check must come before get(0) below, which would otherwise throw
        // IndexOutOfBoundsException on an empty list.
        Preconditions.checkArgument(!this.claim.isEmpty(), "The CheckSnppNotificationResponseReminderDO claim cannot be empty.");
        // isNoneBlank with a single argument requires that string to be non-null, non-empty and
        // not only whitespace. Later elements are not examined: for example claim(" ", "x") fails
        // here, while claim("x", " ") passes.
        Preconditions.checkArgument(StringUtils.isNoneBlank(this.claim.get(0)), "The CheckSnppNotificationResponseReminderDO claim has at least one none-empty element.");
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

    @Override
    public ScheduleTriggerDO getTrigger() {
        return this.trigger;
    }

    public NotificationReferenceDO getNotification() {
        return this.notification;
    }

    /**
     * Returns the stored ImmutableList itself; any mutating call on it throws
     * UnsupportedOperationException.
     */
    public List<String> getClaim() {
        return this.claim;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof CheckSnppNotificationResponseJobDO) {
            final CheckSnppNotificationResponseJobDO that = (CheckSnppNotificationResponseJobDO) o;
            // Claims compare as one comma-joined string, so order matters, and a single claim
            // "a,b" equals the two claims "a" and "b". hashCode joins the same way, which keeps it
            // consistent with equals.
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.trigger, that.trigger)
                    .append(this.notification, that.notification)
                    .append(StringUtils.join(this.claim, ","), StringUtils.join(that.claim, ","))
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.trigger, this.notification, StringUtils.join(this.claim, ","));
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(CheckSnppNotificationResponseJobDO.class)
                .add("id", this.id)
                .add("trigger", this.trigger)
                .add("notification", this.notification)
                .add("claim", StringUtils.join(this.claim, ","))
                .toString();
    }

    /**
     * Mutable and unsynchronized; all fields start null. id, trigger, notification and a non-empty
     * claim list must be set before build() succeeds.
     */
    public static class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private NotificationReferenceDO notification;
        private ImmutableList<String> claim;

        private Builder() {}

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

        public Builder notification(final NotificationReferenceDO notification) {
            this.notification = notification;
            return this;
        }

        public Builder notification(final UUID uuid) {
            this.notification = new NotificationReferenceDO(uuid);
            return this;
        }

        /**
         * ImmutableList.copyOf takes a snapshot, so later changes to the caller's list don't reach
         * the job. It throws NullPointerException for a null list or a null element.
         */
        public Builder claim(final List<String> claim) {
            this.claim = ImmutableList.copyOf(claim);
            return this;
        }

        /**
         * Varargs form with the same copying rules. claim() with no arguments gives an empty list,
         * which build() rejects.
         */
        public Builder claim(final String... claim) {
            this.claim = ImmutableList.copyOf(claim);
            return this;
        }

        public CheckSnppNotificationResponseJobDO build() {
            return new CheckSnppNotificationResponseJobDO(this);
        }
    }
}
