package com.quabelor.scheduler.shared.domain.scheduling;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * The schedule for a scheduled job.
 */
@Immutable
@ThreadSafe
public final class ScheduleTriggerDO {
	/**
	 * Used by every factory that takes no time zone, so those triggers report zoned times in UTC.
	 */
	private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone(ZoneId.of("UTC"));

    private final Instant startTime;
    private final Instant endTime;
    private final String cron;
    private final TimeZone timeZone;

    /**
     * An end time of null means the trigger has no end, and a cron of null means it fires once.
     */
    private ScheduleTriggerDO(@NotNull Instant startTime, Instant endTime, String cron, @NotNull TimeZone timeZone) {
        // Fields are assigned before the checks because getStartTimeAsEpochMillis reads the
        // startTime field.
        this.startTime = startTime;
        this.endTime = endTime;
        this.cron = cron;
        this.timeZone = timeZone;

        Preconditions.checkNotNull(startTime, "The ScheduleTriggerDO startTime must not be null.");
        // Start times at or before the epoch are rejected. Instant.EPOCH gives 0 millis and fails;
        // one millisecond after it passes.
        Preconditions.checkArgument(getStartTimeAsEpochMillis() > 0L, "The ScheduleTriggerDO startTime must be greater than the epoch time.");
        // An end equal to the start is allowed. Only an end strictly earlier than the start is
        // rejected.
        Preconditions.checkArgument(endTime == null || !endTime.isBefore(startTime), "The ScheduleTriggerDO endTime must be on or after the startTime.");
        Preconditions.checkNotNull(timeZone, "The ScheduleTriggerDO time zone must not be null.");
    }

    /***
     * @deprecated call {@link #newOneTimeTrigger(Instant, TimeZone)}
     */
    @Deprecated
    public static ScheduleTriggerDO newOneTimeTrigger(@NotNull ZonedDateTime startTime) {
        // The ZonedDateTime's own zone is dropped here, and the trigger zone becomes UTC.
        return new ScheduleTriggerDO(startTime.toInstant(), null, null, DEFAULT_TIME_ZONE);
    }

	public static ScheduleTriggerDO newOneTimeTrigger(@NotNull Instant startTime, @NotNull TimeZone timeZone) {
		return new ScheduleTriggerDO(startTime, null, null, timeZone);
	}

    public static ScheduleTriggerDO newOneTimeTrigger(@NotNull Instant startTime) {
        return new ScheduleTriggerDO(startTime, null, null, DEFAULT_TIME_ZONE);
    }

    /**
     * Unboxing a null Long throws NullPointerException before the constructor runs.
     */
    public static ScheduleTriggerDO newOneTimeTrigger(@NotNull Long startTime) {
        return new ScheduleTriggerDO(Instant.ofEpochMilli(startTime), null, null, DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param endTime The time at which the repeating schedule will end.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     * @deprecated call {@link #newRepeatingTrigger(Instant, Instant, CharSequence)}
     */
    @Deprecated
    public static ScheduleTriggerDO newRepeatingTrigger(@NotNull ZonedDateTime startTime, @NotNull ZonedDateTime endTime, @NotNull CharSequence cron) {
        // Both zones are discarded. Only the instants are kept, together with the UTC default
        // zone.
        return new ScheduleTriggerDO(startTime.toInstant(), endTime.toInstant(), cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param endTime The time at which the repeating schedule will end.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     */
    public static ScheduleTriggerDO newRepeatingTrigger(@NotNull Instant startTime, @NotNull Instant endTime, @NotNull CharSequence cron) {
        // The time zone defaults to UTC. Use the four-argument overload to keep a user's zone.
        return new ScheduleTriggerDO(startTime, endTime, cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param endTime The time at which the repeating schedule will end.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     * @param timeZone The {@link TimeZone} object.
     */
    public static ScheduleTriggerDO newRepeatingTrigger(@NotNull Instant startTime, @NotNull Instant endTime, @NotNull CharSequence cron, @NotNull TimeZone timeZone) {
        return new ScheduleTriggerDO(startTime, endTime, cron.toString(), timeZone);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param endTime The time at which the repeating schedule will end.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     */
    public static ScheduleTriggerDO newRepeatingTrigger(@NotNull Long startTime, @NotNull Long endTime, @NotNull CharSequence cron) {
        // startTime and endTime are epoch milliseconds. For example, 1000 to 61000 gives a
        // one-minute window.
        return new ScheduleTriggerDO(Instant.ofEpochMilli(startTime), Instant.ofEpochMilli(endTime), cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     * @deprecated call {@link #newRepeatingForeverTrigger(Instant, CharSequence)}
     */
    @Deprecated
    public static ScheduleTriggerDO newRepeatingForeverTrigger(@NotNull ZonedDateTime startTime, @NotNull CharSequence cron) {
        return new ScheduleTriggerDO(startTime.toInstant(), null, cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     */
    public static ScheduleTriggerDO newRepeatingForeverTrigger(@NotNull Instant startTime, @NotNull CharSequence cron) {
        return new ScheduleTriggerDO(startTime, null, cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     * @param timeZone The {@link TimeZone} object.
     */
    public static ScheduleTriggerDO newRepeatingForeverTrigger(@NotNull Instant startTime, @NotNull CharSequence cron, @NotNull TimeZone timeZone) {
        return new ScheduleTriggerDO(startTime, null, cron.toString(), timeZone);
    }

    /**
     * @param startTime The time at which the repeating schedule will begin.
     * @param cron The cron string used to determine exactly when the repeating schedule will run.
     */
    public static ScheduleTriggerDO newRepeatingForeverTrigger(@NotNull Long startTime, @NotNull CharSequence cron) {
        // The time zone defaults to UTC, and the trigger has no end.
        return new ScheduleTriggerDO(Instant.ofEpochMilli(startTime), null, cron.toString(), DEFAULT_TIME_ZONE);
    }

    /**
     * note this returns time in UTC which may not represent user's time
     */
    public Long getStartTimeAsEpochMillis() {
        return startTime.toEpochMilli();
    }

    /**
     * note this returns time in UTC which may not represent user's time
     */
    public Long getEndTimeAsEpochMillis() {
        // Returns null for a trigger with no end, so callers must handle the null and not unbox it
        // blindly.
        return endTime == null ? null : endTime.toEpochMilli();
    }

    /**
     * note this returns time in UTC which may not represent user's time
     */
    public Date getStartTimeAsLegacyDate() {
        return Date.from(startTime);
    }

    /**
     * note this returns time in UTC which may not represent user's time
     */
    public Date getEndTimeAsLegacyDate() {
        return endTime == null ? null : Date.from(endTime);
    }

    /**
     * the trigger's absolute start time in UTC
     */
    public Instant getStartTimeAsInstant() {
        return startTime;
    }

    /**
     * the trigger's absolute end time in UTC
     */
    public Instant getEndTimeAsInstant() {
        return endTime;
    }

    /**
     * this instant transformed by the trigger's time zone
     */
    public ZonedDateTime getStartTimeAsZonedDateTime() {
        // The instant is unchanged. Only its zoned rendering uses the trigger's time zone.
        return ZonedDateTime.ofInstant(startTime, timeZone.toZoneId());
    }

    /**
     * this instant transformed by the trigger's time zone
     */
    public ZonedDateTime getEndTimeAsZonedDateTime() {
        return endTime == null ? null : ZonedDateTime.ofInstant(endTime, timeZone.toZoneId());
    }

    /**
     * @deprecated call {@link #getStartTimeAsZonedDateTime()}.
     */
    @Deprecated
    public ZonedDateTime getStartTime() {
        return getStartTimeAsZonedDateTime();
    }

    /**
     * @deprecated call {@link #getEndTimeAsZonedDateTime()}.
     */
    @Deprecated
    public ZonedDateTime getEndTime() {
        return getEndTimeAsZonedDateTime();
    }

    public String getCronExpression() {
        return cron;
    }

    /**
     * the trigger's time zone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * A trigger is repeating exactly when it has a cron expression; the time fields play no part
     * in this.
     */
    public boolean isRepeating() {
        return cron != null;
    }

    public boolean hasEnd() {
        return endTime != null;
    }

    @Override
    public boolean equals(Object o) {

        // The time zone takes part in equality, so the same instants in different zones are
        // unequal.
        if (o instanceof ScheduleTriggerDO) {
            ScheduleTriggerDO that = (ScheduleTriggerDO) o;
            return new EqualsBuilder()
                    .append(startTime, that.startTime)
                    .append(endTime, that.endTime)
                    .append(cron, that.cron)
                    .append(timeZone, that.timeZone)
                    .isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime, cron, timeZone);
    }

    @Override
    public String toString() {

        // Type label: no cron gives "one time"; a cron with an end gives "repeating"; a cron
        // without an end gives "repeating forever".
        final String type = !isRepeating() ? "one time" : hasEnd() ? "repeating" : "repeating forever";
        return MoreObjects.toStringHelper(ScheduleTriggerDO.class)
                .add("type", type)
                .add("startTime", startTime)
                .add("endTime", endTime)
                .add("cron expression", cron)
				.add("timeZone", timeZone.getID())
                .toString();
    }
}
