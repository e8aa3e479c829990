package com.mitebex.apex.model.time;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.type.Cacheable;
import com.mitebex.foundation.xml.XMLable;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jdom.Document;

/**
 * This interface represents a range of dates.  Ranges can be used to represent,
 * for instance, when a set of users were available or when 911 call takers were scheduled to work.
 */
public interface DateRange extends Comparable<DateRange>, Cloneable, XMLable, Cacheable, AuditServiceRevisionableChangeCaptureObject {

	/**
	 * Get the ID for this range (unique id on the database table)
	 */
	public long getId();

	/**
	 * Set the ID for this range (unique id on the database table)
	 */
	public void setId(long rangeId);

	/**
	 * Determines if this DateRange represents a gap between ranges for a given set of ranges.
	 * Basically, this represents the NOT operation on the set of ranges.
	 */
	public boolean isGapRange();

	/**
	 * Sets if this DateRange represents a gap between ranges for a given set of ranges.
	 * Basically, this represents the NOT operation on the set of ranges.
	 * Setting it to true means this is a gap for a given set of ranges.
	 * <b>Note:</b>  changing this will have no effect on the contents of the range, just the interpretation of the range.
	 */
	public void setIsGapRange(boolean isGapRange);

	/** Determines whether or not a specified date falls within this range */
	public boolean includes(Date date);

	/** Determines whether this range is 'before' or equal to the passed in date */
	public boolean beforeOrEqual(Date date);

	/**
	 * Determines whether this range is 'strictly before' the passed in date.
	 * This will return false if the date is INSIDE the range or if the date is AFTER the range.
	 */
	public boolean before(Date date);

	/** Determines whether this range is 'after' or equal to the passed in date */
	public boolean afterOrEqual(Date date);

	/**
	 * Determines whether this range is 'strictly after' the passed in date.
	 * This will return false if the date is INSIDE the range or if the date is BEFORE the range.
	 */
	public boolean after(Date date);

	/** Determines whether or not the passed in range overlaps this range. */
	public boolean overlaps(DateRange range);

	/** Determines whether or not this range is adjacent to the passed in range.
	 * Adjacent means that the dates follow one after the other and do not overlap, but have no range between them
	 *  */
	public boolean adjacent(DateRange r);

	/** Determines whether this range contains the passed in range */
	public boolean contains(DateRange range);

	/** Adds the passed in range to this range moving the start/end dates if needed */
	public DateRange add(DateRange range);

	/** Determines again if a date falls within this range. */
	public boolean inRange(Date date);

	/** Get the intersection of the 2 date ranges or an empty date range if no intersection */
	public DateRange intersection(DateRange range);

	/**
	 * Takes this and subtracts out the passed in DateRange.
	 * @param dateRange The DateRange to remove.
	 * @return The subtracted DateRange
	 */
	public Collection<DateRange> subtract(final DateRange dateRange);

	/** Returns if this range is an empty range */
	public boolean isEmptyRange();

	/** Returns the ammount of time in milliseconds that this date range represents */
	public long getDuration();

	/** Sets the duration that this date range represents - duration is internally converted to a end date. */
	public void setDuration(String milliseconds);

	/** Get the hours component of the duration of this date range - 0 means that this ends on the same day */
	public int getDurationHours();

	/** Get the minutes component of the duration of this date range - 0 means that this ends on the same hour */
	public int getDurationMinutes();

    /**
     * @return true if this DateRange is constrained to only cover one day.
     */
    public boolean hasSingleDayCoverage();

	/** @see #getStartDateFormattedAsString() */
	public String getStartDateTimeAsHoursMinutes();

    /**
     * Similar to {@link #getStartDateTimeAsHoursMinutes()} but displays the start event time relative to the given
     * {@link TimeZone}.
     */
    public String getStartDateTimeAsHoursMinutes(TimeZone tz);
	/** @see #getStartDateFormattedAsString() */
	public String getEndDateTimeAsHoursMinutes();
	/** Returns a a String of an accurate duration (no rounding of days into hours) - Format isDDdHHhMMm- if any of the durations are 0 they are excluded from the string (except for hours of course).  Ie: 0d1h2m (IE: 1 hour 2 minutes)*/
	public String getDurationAsHoursMinutes();
	/** Gets the duration in hours.  Note: this may be fractional hours */
	public double getTotalHoursDuration();
	/** Gets the duration in hours in pixels.  Note: this may be fractional hours */
	public double getTotalHoursDurationInPixels();
    /** Gets the duration in hours in pixels, adjusted for the DST offset at the time of the range. */
    public double getTotalHoursDurationInPixels(TimeZone timeZone);

	/** Returns start date in format: "Jun 13, 07 0:00" <br/> */
	public String getStartDateFormattedAsString();
	/** Returns end date in format: "Jun 13, 07 0:00" <br/> */
	public String getEndDateFormattedAsString();

    /**
     * Similar to {@link #getStartDateFormattedAsString()} but displays relative to the given
     * {@link TimeZone} instead of the users.
     */
    public String getStartDateFormattedAsString(TimeZone tz);
    /**
     * Similar to {@link #getEndDateFormattedAsString()} but displays relative to the given
     * {@link TimeZone} instead of the users.
     */
    public String getEndDateFormattedAsString(TimeZone tz);

    /**
     * Returns start date formatted for readout by the TTS engine.
     */
    public String getStartDateFormattedAsVoiceString(TimeZone tz);

    /**
     * Returns end date formatted for readout the TTS engine, similar to {@link #getStartDateFormattedAsVoiceString(TimeZone)};
     */
    public String getEndDateFormattedAsVoiceString(TimeZone tz);

	/** Sets the duration that this date range represents - duration is internally converted to a end date. */
	public void setDuration(long milliseconds);

	/** Gets the start date of this range */
	public Date getStartDate();

	/** Sets the start date of this range */
	public void setStartDate(Date rStartDate);

	/** Gets the end date of this range */
	public Date getEndDate();

	/** Sets the end date of this range */
	public void setEndDate(Date rEndDate);


	/**
	 * Returns the XML representation of this range.
	 */
	public String toXML(final TimeZone timeZone);

	/** Returns the XML representation of this date range */
	public Document toDocument(final TimeZone timeZone);

    /**
     * Given a key schedule and a coverage timeframe, return all of the ranges of time that will also be
     * covered regardless of whether or not this range is actually needed.
     */
    public List<DateRange> allShiftsCovered(Map<Person, List<DateRange>> keySchedule, final CoverageTimeframe coverageTimeframe);

	/**
	 * Creates a clone of this object.
	 */
	public DateRange clone() throws CloneNotSupportedException;

    /**
     * Moves this range's dates according to the given time zone; the zone is supplied by the
     * caller, not stored on the range.
     */
    public void applyTimeZone(final TimeZone timeZone);

    /**
     * Returns the duration with the daylight-saving offset of the given zone folded in, so it can
     * differ from getDuration() when the range spans a DST change.
     */
    public long getDurationAdjustedForDST(final TimeZone timeZone);

    /**
     * True when this range stands in for another shift; the id of that shift comes from
     * getReplacementId().
     */
    public boolean isReplacement();

    /**
     * The id of the replaced shift; boxed so it can be null when this range is not a replacement.
     */
    public Long getReplacementId();

    /**
     * True when the range is a single point in time rather than a span.
     */
    public boolean isInstant();

    /**
     * Sets the replacement flag and the replaced shift's id in one call so that the two values
     * stay consistent.
     */
    public void setReplacement(boolean isReplacement, Long shiftId);

    /**
     * Identifies the shift this range belongs to; DateRangeCollection.addDateRange copies its own
     * value here.
     */
    public UUID getShiftUuid();

    /**
     * Overwritten by DateRangeCollection.addDateRange, so a value set before the range is added to
     * a collection does not survive.
     */
    public void setShiftUuid(UUID shiftUuid);

}
