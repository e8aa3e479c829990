/*
 * Holds an immutable scheduled-job value that ties an id and a trigger to a notification reference
 * and a single claim string. It is built through the nested Builder and validated in the
 * constructor. All four values are required, each missing one raising NullPointerException, while
 * the job name is always empty. equals, hashCode and toString use the same four fields.
 */
package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.NotificationReferenceDO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The check WCTP notification response job.
 */
@Immutable
@ThreadSafe
public final class CheckWctpNotificationResponseJobDO implements ScheduledJob {
    private final UUID id;
    private final ScheduleTriggerDO trigger;
    private final NotificationReferenceDO notification;
    /**
     * A single string, unlike the claim list of the SNPP job; only null is rejected, so an empty
     * or blank claim is accepted.
     */
    private final String claim;

    /**
     * Public, though a Builder can only come from newBuilder(); build() passes the builder itself
     * here.
     */
    public CheckWctpNotificationResponseJobDO(@NotNull final Builder builder) {
        this.id = builder.id;
        this.trigger = builder.trigger;
        this.notification = builder.notification;
        this.claim = builder.claim;

        Preconditions.checkNotNull(this.id, "The CheckWctpNotificationResponseJobDO id cannot be null.");
        Preconditions.checkNotNull(this.trigger, "The CheckWctpNotificationResponseJobDO trigger cannot be null.");
        Preconditions.checkNotNull(this.notification, "The CheckWctpNotificationResponseJobDO notification cannot be null.");
        // Only a null check, so a claim of "" passes construction.
        Preconditions.checkNotNull(this.claim, "The CheckWctpNotificationResponseJobDO claim cannot be null.");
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
        // This job type stores no name, so the result is always empty.
        return Optional.empty();
    }

    @Override
    public ScheduleTriggerDO getTrigger() {
        return this.trigger;
    }

    public NotificationReferenceDO getNotification() {
        return this.notification;
    }

    public String getClaim() {
        return this.claim;
    }

    @Override
    public boolean equals(final Object o) {
        // Null or another class returns false. Otherwise all four fields must match, the same four
        // that hashCode combines, so equal jobs hash alike.
        if (o instanceof CheckWctpNotificationResponseJobDO) {
            final CheckWctpNotificationResponseJobDO that = (CheckWctpNotificationResponseJobDO) o;
            return new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.trigger, that.trigger)
                    .append(this.notification, that.notification)
                    .append(this.claim, that.claim)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.trigger, this.notification, this.claim);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(CheckWctpNotificationResponseJobDO.class)
                .add("id", this.id)
                .add("trigger", this.trigger)
                .add("notification", this.notification)
                .add("claim", this.claim)
                .toString();
    }

    /**
     * Mutable and unsynchronized. build() throws NullPointerException until id, trigger,
     * notification and claim are set, and the builder can be reused for further builds.
     */
    public static class Builder {

        private UUID id;
        private ScheduleTriggerDO trigger;
        private NotificationReferenceDO notification;
        private String claim;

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

        /**
         * Wraps the UUID in a new NotificationReferenceDO, replacing any reference set before.
         */
        public Builder notification(final UUID uuid) {
            this.notification = new NotificationReferenceDO(uuid);
            return this;
        }

        /**
         * Stored as given; a null claim is caught only later, by the constructor during build().
         */
        public Builder claim(final String claim) {
            this.claim = claim;
            return this;
        }

        public CheckWctpNotificationResponseJobDO build() {
            return new CheckWctpNotificationResponseJobDO(this);
        }
    }
}
