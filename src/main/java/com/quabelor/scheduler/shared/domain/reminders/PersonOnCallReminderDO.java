/*
 * Holds an immutable reminder linking a person to a shift, with an id, a due instant and a job
 * reference. The nested Builder collects these five values without checking them, with UUID
 * overloads that wrap raw ids in reference objects. build passes it to the private constructor,
 * which copies and validates them. toBuilder reverses the path by seeding a fresh builder from an
 * existing reminder. equals, hashCode and toString cover the same five fields.
 */
package com.quabelor.scheduler.shared.domain.reminders;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.PersonReferenceDO;
import com.quabelor.scheduler.shared.domain.reference.ShiftReferenceDO;

import fj.data.Either;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a reminder that a person is on call for a shift.
 */
@Immutable
@ThreadSafe
public final class PersonOnCallReminderDO implements Reminder {
    private final UUID id;
    private final Instant at;
    private final JobReferenceDO job;
    /**
     * Both person and shift are mandatory; the constructor rejects either one when null.
     */
    private final PersonReferenceDO person;
    private final ShiftReferenceDO shift;


    /**
     * Copies first, then checks in the order id, at, epoch range, job, person, shift. When several
     * fields are missing, the exception reports the earliest of them.
     */
    private PersonOnCallReminderDO(final @NotNull Builder builder) {
        this.id = builder.id;
        this.at = builder.at;
        this.job = builder.job;
        this.person = builder.person;
        this.shift = builder.shift;

        Preconditions.checkNotNull(this.id, "The PersonOnCallReminderDO id cannot be null.");
        Preconditions.checkNotNull(this.at, "The PersonOnCallReminderDO cannot be null.");
        // Runs after at is known to be non-null. at must be at least 1 ms after the epoch: at(1L)
        // is accepted, while at(0L) and negative values are rejected. An Instant within the first
        // millisecond is rejected too, since toEpochMilli truncates it to 0.
        Preconditions.checkArgument(this.at.toEpochMilli() > 0, "The PersonOnCallReminderDO at must be greater than the epoch time.");
        Preconditions.checkNotNull(this.job, "The PersonOnCallReminderDO job cannot be null.");
        Preconditions.checkNotNull(this.person, "The PersonOnCallReminderDO person cannot be null.");
        Preconditions.checkNotNull(this.shift, "The PersonOnCallReminderDO shift cannot be null.");
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public Builder toBuilder() {
        // Passes the existing reference objects through the object-typed setters, so a copy built
        // unchanged equals this reminder.
        return newBuilder().id(this.id).at(this.at).job(this.job).person(this.person).shift(this.shift);
    }


    @Override
    public UUID getId() {
        return this.id;
    }


    /**
     * Truncates: 1.0005 s gives 1000, and a reminder rebuilt from that value is not equal to this
     * one.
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


    public PersonReferenceDO getPerson() {
        return this.person;
    }


    public ShiftReferenceDO getShift() {
        return this.shift;
    }


    @Override
    public boolean equals(final Object o) {
        // False for null and for other reminder classes; the comparison covers all five fields.
        if (o instanceof PersonOnCallReminderDO) {
            final PersonOnCallReminderDO that = (PersonOnCallReminderDO) o;
            return new EqualsBuilder()
                .append(this.id, that.id)
                .append(this.at, that.at)
                .append(this.job, that.job)
                .append(this.person, that.person)
                .append(this.shift, that.shift)
                .isEquals();
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.at, this.job, this.person, this.shift);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PersonOnCallReminderDO.class)
            .add("id", this.id)
            .add("at", this.at)
            .add("job", this.job)
            .add("person", this.person)
            .add("shift", this.shift)
            .toString();
    }


    /**
     * Performs no checks. build may be called repeatedly, each time creating a separate reminder
     * from the current values.
     */
    public static class Builder {
        private UUID id;
        private Instant at;
        private JobReferenceDO job;
        private PersonReferenceDO person;
        private ShiftReferenceDO shift;


        private Builder() {
        }


        public Builder id(final UUID id) {
            this.id = id;
            return this;
        }


        /**
         * The last of id and useRandomId wins.
         */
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


        public Builder person(final PersonReferenceDO person) {
            this.person = person;
            return this;
        }


        /**
         * Wraps the raw UUID in a new PersonReferenceDO, replacing any person set earlier.
         */
        public Builder person(final UUID person) {
            this.person = new PersonReferenceDO(person);
            return this;
        }


        public Builder shift(final ShiftReferenceDO shift) {
            this.shift = shift;
            return this;
        }


        /**
         * Wraps the raw UUID in a new ShiftReferenceDO, replacing any shift set earlier.
         */
        public Builder shift(final UUID shift) {
            this.shift = new ShiftReferenceDO(shift);
            return this;
        }


        /**
         * Constructor validation failures surface here as NullPointerException or
         * IllegalArgumentException.
         */
        public PersonOnCallReminderDO build() {
            return new PersonOnCallReminderDO(this);
        }
    }
}
