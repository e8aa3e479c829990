/*
 * Holds a time span as a start and end Date, plus scheduling flags (gap, replacement, shift and
 * organisation UUIDs), and answers interval questions about it: inclusion, overlap, adjacency,
 * union, intersection and subtraction. The two dates are set independently, and each date setter
 * recomputes a cached millisecond duration. The hour, minute, pixel and XML outputs read that
 * cached value instead of the dates. A range with both dates null counts as empty; a range with
 * exactly one date set makes the date getters throw AlarmPointInvalidStateException, so callers
 * must set both dates before querying. Formatting helpers, an XML document form and a coverage
 * check that folds replacement ranges over a schedule's ranges build on these interval operations.
 */
package com.mitebex.apex.model.time;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fortuna.ical4j.model.Period;

import org.apache.commons.lang.ObjectUtils;
import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * Unsaved implementation of {@link DateRange} which maintains the
 * Start Date and End Date of the time range. Can be used as a
 * basis for other DateTime based model objects.<br/><br/>
 *
 */
public class DateRangeImpl extends AlarmPointModelObject implements DateRange {

    private static final long serialVersionUID = 1L;

    // Constants used to format and parse the display of a DateRange.
    //
    protected static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * The patterns are protected so subclasses can format with the same layouts as the display
     * methods here.
     */
    protected static final String DATE_ONLY_PATTERN = "yyyy/MM/dd";
    private static final String VOICE_DATE_PATTERN = "MMM d, yyyy HH:mm";
    /**
     * Applied with String.matches, so the whole trimmed input must fit: "12:05" passes, while
     * "1:5" and "1:05:00" fail.
     */
    private static final String DURATION_STRING_REGEX = "[0-9]+:[0-9][0-9]";

    private Date startDate;
    private Date endDate;

    /**
     * Cached end minus start in milliseconds, refreshed by initDurationInMillis only when both
     * dates are non-null. The hour, minute and pixel methods read this value rather than the
     * dates, so while a date is null it keeps the last computed value, or zero for a new object.
     */
    private long durationInMillis;

    private boolean isGapRange = false;

    /**
     * Written together with replacementId by setReplacement, and copied by both copy constructors.
     */
    private boolean replacement;
    private Long replacementId;
    private UUID shiftUuid;
    private UUID orgUuid;
    private UUID updatedByUuid;

    public DateRangeImpl() {
    }

    public DateRangeImpl(Instant start, Instant end) {
        // Delegates to the Date constructor, so the same Timestamp handling and duration caching
        // apply.
        this(Date.from(start), Date.from(end));

    }

    /**
     * Construct a DateRangeImpl object from a DateRange
     *
     * @param range  DateRange object
     */
    public DateRangeImpl(DateRange range){
        // Goes through the setters so a Timestamp is converted and the duration cache is rebuilt;
        // the source's getters throw if it has only one date set. updatedByUuid is not carried
        // over and stays null.
        setStartDate(range.getStartDate());
        setEndDate(range.getEndDate());
        this.isGapRange = range.isGapRange();
        this.replacement = range.isReplacement();
        this.replacementId = range.getReplacementId();
        this.shiftUuid = range.getShiftUuid();
        this.orgUuid = range.getOrgUuid();
    }

    public DateRangeImpl(DateRangeImpl impl){
        // Copies fields directly, including the cached duration, so a half-set source is copied
        // without tripping the getters' state checks. The Date references are shared with the
        // source, and updatedByUuid stays null.
        this.startDate = impl.startDate;
        this.endDate = impl.endDate;
        this.durationInMillis = impl.durationInMillis;
        this.isGapRange = impl.isGapRange;
        this.replacement = impl.isReplacement();
        this.replacementId = impl.getReplacementId();
        this.shiftUuid = impl.getShiftUuid();
        this.orgUuid = impl.getOrgUuid();
    }

    /**
     *
     * Constructor that accepts an ical4j Period object.
     */
    public DateRangeImpl(Period range) {
        // The start and end of an ical4j Period are Date subclasses, so they pass straight through
        // the setters.
        setStartDate(range.getStart());
        setEndDate(range.getEnd());
    }

    /**
     * Constructor with 6 int parmeters : startHour, startMinute, startSecond, endHour, endMinute, endSecond
     * which builds a date range on the current day between the given times.
     * @param startHour start Hour
     * @param startMinute start minute
     * @param startSecond start second
     * @param endHour end hour
     * @param endMinute end minute
     * @param endSecond end second
     */
    public DateRangeImpl(int startHour, int startMinute, int startSecond,
        int endHour, int endMinute, int endSecond) {
        // Each Calendar starts at the current moment in the default zone and only hour, minute and
        // second are replaced. Both dates therefore fall on today and keep the millisecond value
        // from their own getInstance call. An end time earlier than the start gives a negative
        // duration rather than rolling to the next day.
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, startHour);
        startCal.set(Calendar.MINUTE, startMinute);
        startCal.set(Calendar.SECOND, startSecond);
        setStartDate(startCal.getTime());

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, endHour);
        endCal.set(Calendar.MINUTE, endMinute);
        endCal.set(Calendar.SECOND, endSecond);
        setEndDate(endCal.getTime());
    }

    public DateRangeImpl(Date start, Date end) {
        // Setting the start before the end is allowed because initDurationInMillis reads the
        // fields, not the checking getters.
        setStartDate(start);
        setEndDate(end);
    }

    public DateRangeImpl(long start, long end) {
        this(new Date(start), new Date(end));
    }

    @Override
    public boolean isGapRange() {
        return isGapRange;
    }

    @Override
    public void setIsGapRange(boolean isGapRange) {
        this.isGapRange = isGapRange;
    }

    /**
     * Specifies whether the supplied date occurs somewhere within the date range
     * including the start date and the end date.
     *
     * @param testDate
     * @return boolean
     */
    @Override
    public boolean includes(Date testDate) {
        // Both bounds are inclusive: for [09:00, 17:00], 09:00 and 17:00 both return true and
        // 17:00:01 returns false.
        return ((getStartDate().compareTo(testDate) <= 0) &&
               (getEndDate().compareTo(testDate)   >= 0));
    }

    /**
     * Specifies whether the end date occurs before or at the same time
     * as the supplied Date.
     *
     * @param testDate
     * @return boolean
     */
    @Override
    public boolean beforeOrEqual(Date testDate) {
        return (getEndDate().compareTo(testDate) <= 0);
    }

    /**
     * Specifies whether the start date occurs after or at the same time
     * as the supplied Date.
     *
     * @param testDate
     * @return boolean
     */
    @Override
    public boolean afterOrEqual(Date testDate) {
        return (getStartDate().compareTo(testDate) >= 0);
    }

    /**
     * Specifies whether this date range occurs strictly
     * before the supplied date.
     *
     * @param testDate
     * @return boolean
     */
    @Override
    public boolean before(Date testDate) {
        // Strict counterpart of beforeOrEqual: a range ending exactly at testDate is beforeOrEqual
        // but not before.
        return (getEndDate().compareTo(testDate) < 0);
    }

    /**
     * Specifies whether this date range occurs strictly
     * after the supplied date.
     *
     * @param testDate
     * @return boolean
     */
    @Override
    public boolean after(Date testDate) {
        return (getStartDate().compareTo(testDate) > 0);
    }

    /**
     * Determines if this DateRange starts strictly after the end date of the
     * supplied {@link DateRange}. There should be no overlap between the two ranges.
     *
     * @param beforeRange
     * @return boolean
     */
    public boolean after(DateRange beforeRange) {
        // Only the other range's end is used, so a range starting exactly where beforeRange ends
        // is not after it.
        return (after(beforeRange.getEndDate()));
    }

    /**
     *
     * Returns <code>true</code> if the supplied date range overlaps this one.
     *
     * Two date ranges that are merely adjacent to one another, meaning the end date of one range
     * is the same time as the beginning of the other, are not considered to overlap. For that
     * definition, see {@link #adjacent(DateRange)}.
     *
     * @param testRange
     * @return boolean
     */
    @Override
    public boolean overlaps(DateRange testRange) {

        //
        // start of this <= end datetime of range and start of this >= start datetime of range
        //
        if (testRange.includes(getStartDate()) && (!getStartDate().equals(testRange.getEndDate()))) {
            return true;
        }

        // The second test catches testRange starting inside this one. The equality exclusions keep
        // merely touching ranges apart: this [10:00,12:00] and test [12:00,14:00] fail the first
        // test because 10:00 lies outside the test range, and fail this one because 12:00 equals
        // our end.
        if (includes(testRange.getStartDate()) && (!getEndDate().equals(testRange.getStartDate()))) {
            return true;
        }

        return false;
    }

    /**
     *
     * Returns <code>true</code> if the end of one date range is the same time as the beginning of another.
     *
     * @param testRange
     * @return boolean
     */
    @Override
    public boolean adjacent(DateRange testRange) {
        // Checks both orders with exact millisecond equality, so [10:00,12:00] is adjacent to both
        // [08:00,10:00] and [12:00,14:00].
        return (getStartDate().equals(testRange.getEndDate()) || getEndDate().equals(testRange.getStartDate()));
    }

    /**
     * Indicates whether the supplied internal range is fully contained within the current range.
     *
     * @param innerRange
     * @return boolean
     */
    @Override
    public boolean contains(DateRange innerRange) {
        // Inclusive on both ends, so a range contains itself and any inner range sharing one or
        // both of its bounds.
        if (includes(innerRange.getStartDate()) && includes(innerRange.getEndDate())) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public DateRange add(DateRange otherRange) {
        // The result is the smallest range spanning both, ignoring any gap between them:
        // [08:00,10:00] added to [12:00,14:00] gives [08:00,14:00]. Only dates are copied; no
        // flags or UUIDs carry over.
        DateRange newRange = new DateRangeImpl();
        if (otherRange == null) {
            newRange.setStartDate(getStartDate());
            newRange.setEndDate(getEndDate());
            return newRange;
        }
        // On equal starts, and likewise equal ends below, this range's own bound is kept.
        int compareStarts = getStartDate().compareTo(otherRange.getStartDate());
        if (compareStarts > 0) {
            newRange.setStartDate(otherRange.getStartDate());
        }
        else{
            newRange.setStartDate(getStartDate());
        }

        int compareEnds = getEndDate().compareTo(otherRange.getEndDate());
        if (compareEnds < 0) {
            newRange.setEndDate(otherRange.getEndDate());
        }
        else{
            newRange.setEndDate(getEndDate());
        }
        return newRange;
    }

    @Override
    public boolean inRange(Date checkDate) {

        if (checkDate == null) {
            String errorString = logString(LogMessages.INVALID_DATE_CHK);
            throw new AlarmPointInvalidArgumentException(errorString);
        }

        Date startDate = getStartDate();
        Date endDate = getEndDate();

        // An empty range contains no date.
        if (startDate == null && endDate == null) {
            return false;
        }

        //
        // if one of the two has a valid date...
        //
        if (startDate == null || endDate == null) {
            String errorString = logString(LogMessages.INVALID_DATE_DEF);
            throw new AlarmPointInvalidStateException(errorString);
        }

        long millis = checkDate.getTime();

        long startMillis = startDate.getTime();
        long endMillis = endDate.getTime();

        // The start is inclusive and the end allows up to 999 ms past it. With end 12:00:00.000, a
        // check at 12:00:00.999 is in range and 12:00:01.000 is not.
        return (((millis - startMillis) >= 0) && (millis - endMillis < 1000));
    }

    @Override
    public DateRange intersection(DateRange target) {

        // A DateRangeImpl with both dates null is returned for each no-overlap case, which callers
        // can detect with isEmptyRange.
        DateRange result = new DateRangeImpl();

        if (target == null) {
            String errorString = logString(LogMessages.INVALID_DATER);
            throw new AlarmPointInvalidArgumentException(errorString);
        }

        boolean thisEmpty = isEmptyRange();
        boolean targetEmpty = target.isEmptyRange();

        if (thisEmpty || targetEmpty) {
            return result;
        }

        Date ourStartDate  = getStartDate();
        Date ourEndDate    = getEndDate();
        Date theirStartDate = target.getStartDate();
        Date theirEndDate   = target.getEndDate();

        //
        // if our range occurs before their range
        //
        if (theirStartDate.getTime() > ourEndDate.getTime()) {
            return result;
        }

        //
        // if our range occurs after their range
        //
        if (theirEndDate.getTime() < ourStartDate.getTime()) {
            return result;
        }

        //
        // date range's overlap, figure out the specific range
        // that they overlap in.
        //
        Date resultingStartDate = ourStartDate;
        // The strict comparisons above let touching ranges still intersect: ours [08:00,12:00] and
        // theirs [12:00,14:00] yield the instant [12:00,12:00].
        Date resultingEndDate   = ourEndDate;

        // Each bound narrows to theirs when theirs lies inside ours: ours [08:00,12:00] and theirs
        // [10:00,14:00] give [10:00,12:00].
        if (inRange(theirStartDate)
                && ourStartDate.getTime() < theirStartDate.getTime()) {
            resultingStartDate  = theirStartDate;
        }

        if (inRange(theirEndDate)
                && ourEndDate.getTime() >  theirEndDate.getTime()) {
            resultingEndDate   = theirEndDate;
        }

        result.setStartDate(resultingStartDate);
        result.setEndDate(resultingEndDate);

        return result;
    }

    @Override
    public Collection<DateRange> subtract(DateRange target) {

        Collection<DateRange> result = new ArrayList<>();

        if (target == null) {
            String errorString = logString(LogMessages.INVALID_DATER);
            throw new AlarmPointInvalidArgumentException(errorString);
        }

        boolean thisEmpty   = isEmptyRange();
        boolean targetEmpty = target.isEmptyRange();

        // An empty target also yields an empty list rather than this range.
        if (thisEmpty || targetEmpty) {
            return result;
        }

        Date ourStartDate   = getStartDate();
        Date ourEndDate     = getEndDate();
        Date theirStartDate = target.getStartDate();
        Date theirEndDate   = target.getEndDate();

        if (!overlaps(target)) {

            // Adds this very instance, not a copy. Ranges that only touch land here because
            // overlaps excludes adjacency.
            result.add(this);

        } else if (contains(target)) {

            // The target lies inside this range (bounds inclusive); the helper returns zero, one
            // or two leftover pieces.
            result = generateContainedDateRanges(ourStartDate, ourEndDate, theirStartDate, theirEndDate);

        } else if (target.contains(this)) {

            // NO-OP

        } else if (overlaps(target)
                && !contains(target)) {
            // A partial overlap leaves one piece: ours [08:00,12:00] minus [10:00,14:00] gives
            // [08:00,10:00], and minus [06:00,10:00] gives [10:00,12:00].
            DateRange dateRange = new DateRangeImpl();
            if (ourStartDate.getTime() < theirStartDate.getTime()) {
                dateRange.setStartDate(ourStartDate);
                dateRange.setEndDate(theirStartDate);
            } else {
                dateRange.setStartDate(theirEndDate);
                dateRange.setEndDate(ourEndDate);
            }

            result.add(dateRange);
        }
        return result;
    }

    /**
     * Expects the target to lie within this range. Equal bounds on both ends match no branch and
     * return an empty list, since nothing remains. Ours [08:00,18:00] minus [10:00,12:00] takes
     * the last branch and yields [08:00,10:00] and [12:00,18:00].
     */
    private Collection<DateRange> generateContainedDateRanges(Date ourStartDate, Date ourEndDate,
        Date theirStartDate, Date theirEndDate) {
        Collection<DateRange> result = new ArrayList<>();
        if (ourStartDate.getTime() == theirStartDate.getTime()
                && ourEndDate.getTime() != theirEndDate.getTime()) {
            // A shared start leaves only the tail after the target.
            DateRange ourRange = new DateRangeImpl();
            ourRange.setStartDate(theirEndDate);
            ourRange.setEndDate(ourEndDate);
            result.add(ourRange);
        } else if (ourStartDate.getTime() != theirStartDate.getTime()
                && ourEndDate.getTime() == theirEndDate.getTime()) {
            // A shared end leaves only the head before the target.
            DateRange ourRange = new DateRangeImpl();
            ourRange.setStartDate(ourStartDate);
            ourRange.setEndDate(theirStartDate);
            result.add(ourRange);
        } else if (ourStartDate.getTime() != theirStartDate.getTime()) {
            DateRange ourRangeBegin = new DateRangeImpl();
            ourRangeBegin.setStartDate(ourStartDate);
            ourRangeBegin.setEndDate(theirStartDate);

            DateRange ourRangeEnd = new DateRangeImpl();
            ourRangeEnd.setStartDate(theirEndDate);
            ourRangeEnd.setEndDate(ourEndDate);
            result.add(ourRangeBegin);
            result.add(ourRangeEnd);
        }
        return result;
    }

    @Override
    public boolean isEmptyRange() {
        // Both dates null means empty; a range with only one date raises
        // AlarmPointInvalidStateException instead of counting as empty.
        if (getStartDate() == null && getEndDate() == null) {
            return true;
        }
        if (getStartDate() == null) {
            String errorString = logString(LogMessages.INVALID_DATERS);
            throw new AlarmPointInvalidStateException(errorString);
        }
        if (getEndDate() == null) {
            String errorString = logString(LogMessages.INVALID_DATERE);
            throw new AlarmPointInvalidStateException(errorString);
        }
        return false;
    }

    /**
     * Specifies the duration in milliseconds of the current date range.
     */
    @Override
    public long getDuration() {

        // Computed live from the dates, unlike the cached getDurationInMillis. It gives 0 for an
        // empty range and a negative value when the end precedes the start.
        Date startDate = getStartDate();
        Date endDate = getEndDate();

        if ((startDate == null) && (endDate == null)) {
            return 0;
        }

        if (startDate == null) {
            String errorString = logString(LogMessages.INVALID_DATE_DUR);
            throw new AlarmPointInvalidStateException(errorString);
        }

        if (endDate == null) {
            String errorString = logString(LogMessages.INVALID_DATED_END);
            throw new AlarmPointInvalidStateException(errorString);
        }

        return endDate.getTime() - startDate.getTime();
    }

    @Override
    public int getDurationHours() {
        // The cast truncates toward zero: 5,400,000 ms is 1.5 hours and gives 1, and -1.5 hours
        // gives -1.
        return (int) getTotalHoursDuration();
    }

    @Override
    public double getTotalHoursDuration() {
        return getDurationInMillis() / (1000.0 * 60.0 * 60.0);
    }

    @Override
    public int getDurationMinutes() {
        double hours = getDurationInMillis() / (1000.0 * 60 * 60);
        // Converts the fractional hour to minutes rounded to nearest, so 1.5 hours gives 30. The
        // inner round yields a long, which widens to float for the outer round to produce an int.
        // Rounding can reach 60: 7,199,900 ms gives 1 hour and round(0.99997 * 60) = 60 minutes.
        return Math.round(Math.round((hours - getDurationHours()) * 60));
    }

    @Override
    public boolean hasSingleDayCoverage() {
        // Start hour and minute are read in the JVM default zone, then whole duration hours plus
        // any minute carry give the ending hour. Start 09:00 with 8:00 gives 17 (true), start
        // 20:00 with 6:00 gives 26 (false), and exactly 24 still counts as true.
        Calendar cal = Calendar.getInstance();
        cal.setTime(getStartDate());

        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startMinute = cal.get(Calendar.MINUTE);

        int durationHours = getDurationHours();
        int durationMinutes = getDurationMinutes();

        int endingHour = (startHour + durationHours) + (((startMinute + durationMinutes) / 60));

        return endingHour <= 24;
    }

    /**
     * Sets the duration in milliseconds of the current date range.
     * @param duration milliseconds duration
     */
    @Override
    public void setDuration(long duration) {
        Date startDate = getStartDate();

        if (startDate == null) {
            String errorString = logString(LogMessages.INVALID_DATED_STA);
            throw new AlarmPointInvalidStateException(errorString);
        }

        long startMillis = startDate.getTime();
        // A negative duration puts the end before the start; nothing here rejects it.
        long endMillis = startMillis + duration;
        Date endDate = new Date(endMillis);

        setEndDate(endDate);
    }

    /**
     * Sets the duration based on the string value of the time. The format of
     * the string should be numberOfHours:numberOfMinutes and should be able to
     * match the pattern [0-9]+:[0-9][0-9].
     *
     * @see #setDuration(long)
     * @param durationString duration in hour:minute format
     */
    @Override
    public void setDuration(String durationString) {
        // A null string fails on trim with NullPointerException.
        String localDurationString = durationString.trim();
        if (!localDurationString.matches(DURATION_STRING_REGEX)) {
            String errorString = logString(LogMessages.INVALID_DUR_STR_1);
            throw new AlarmPointInvalidArgumentException(errorString);
        }
        int colonPos = localDurationString.indexOf(':');
        long hours = Long.parseLong(localDurationString.substring(0,colonPos));
        // Minutes are not capped at 59: "1:75" passes the regex and becomes 135 minutes. An hour
        // part too long for a long makes parseLong throw NumberFormatException.
        long minutes = Long.parseLong(localDurationString.substring(colonPos+1));
        // For "2:30": (2 * 60 + 30) * 60 * 1000 = 9,000,000 ms, which setDuration(long) adds to
        // the start.
        long milliSecs = (((hours * 60) + minutes) * 60 * 1000);

        setDuration(milliSecs);
    }

    @Override
    public Date getStartDate() {
        if (startDate == null && endDate != null) {
            String errorString = logString(LogMessages.INVALID_DATER_STA);
            throw new AlarmPointInvalidStateException(errorString);
        }
        // A new Date is returned on each call, so changing the result does not change this range.
        return startDate != null
                ? new Date(startDate.getTime())
                : null;
    }

    public String getStartDayFormattedAsString() {
        // Date-only form, e.g. "2024/03/09"-style output without time, in the default zone.
        return getDateFormattedAsString(getStartDate(), DATE_ONLY_PATTERN, TimeZone.getDefault());
    }

    public String getEndDayFormattedAsString() {
        return getDateFormattedAsString(getEndDate(), DATE_ONLY_PATTERN, TimeZone.getDefault());
    }

    /**
     * Returns a formatted start date for display. The string will be formatted as
     *
     * <code>yyyy/MM/dd HH:mm</code>
     *
     * @return formatted date string in yyyy/MM/dd HH:mm format
     */
    @Override
    public String getStartDateFormattedAsString() {
        return getDateFormattedAsString(getStartDate(), DATE_PATTERN, TimeZone.getDefault());
    }

    /**
     * Returns a formatted end date for display. The string will be formatted as
     *
     * <code>yyyy/MM/dd HH:mm</code>
     *
     * @return formatted date string in yyyy/MM/dd HH:mm format
     */
    @Override
    public String getEndDateFormattedAsString() {
        return getDateFormattedAsString(getEndDate(), DATE_PATTERN, TimeZone.getDefault());
    }

    @Override
    public String getStartDateFormattedAsString(TimeZone timeZone) {
        return getDateFormattedAsString(getStartDate(), DATE_PATTERN, timeZone);
    }

    @Override
    public String getEndDateFormattedAsString(TimeZone timeZone) {
        return getDateFormattedAsString(getEndDate(), DATE_PATTERN, timeZone);
    }

    @Override
    public String getStartDateFormattedAsVoiceString(TimeZone timeZone) {
        return getDateFormattedAsString(getStartDate(), VOICE_DATE_PATTERN, timeZone);
    }


    @Override
    public String getEndDateFormattedAsVoiceString(TimeZone timeZone) {
        return getDateFormattedAsString(getEndDate(), VOICE_DATE_PATTERN, timeZone);
    }

    protected String getDateFormattedAsString(Date date, String formatString, java.util.TimeZone timeZone) {
        // A null date formats as an empty string rather than failing.
        String result = "";
        if (date != null) {
            // A fresh formatter per call, because SimpleDateFormat holds mutable state and must
            // not be shared across threads.
            SimpleDateFormat formatter = new SimpleDateFormat(formatString);
            formatter.setTimeZone(timeZone);
            result = formatter.format(date);
        }

        return result;
    }

    @Override
    public String getStartDateTimeAsHoursMinutes() {
        return formatHourMinute(java.util.TimeZone.getDefault());
    }

    @Override
    public String getStartDateTimeAsHoursMinutes(TimeZone timeZone) {
        return formatHourMinute(timeZone);
    }

    @Override
    public UUID getShiftUuid() {
        return shiftUuid;
    }

    @Override
    public void setShiftUuid(UUID shiftUuid) {
        this.shiftUuid = shiftUuid;
    }

    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    private String formatHourMinute(java.util.TimeZone timezone) {

        if (getStartDate() == null) {
            return "";
        }

        // HH prints hours 00 to 23, so a midnight start shows as "00:00".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(timezone);

        return formatter.format(getStartDate());
    }

    @Override
    public String getEndDateTimeAsHoursMinutes() {

        if (getEndDate() == null) {
            return "";
        }

        // kk prints hours 1 to 24, so a midnight end shows as "24:00". No zone is set, so the JVM
        // default zone applies.
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");

        return formatter.format(getEndDate());
    }

    /**
     * Returns the duration of the date range with hours and minutes separated by a single colon.
     * @return date range duration with hours and minutes separated by a single colon
     */
    @Override
    public String getDurationAsHoursMinutes() {

        StringBuilder timeBuffer = new StringBuilder(8);

        // Both parts come from the cached duration: 65 minutes gives "1:05", 90 minutes gives
        // "1:30", and hours are not padded.
        int minutes = getDurationMinutes();

        timeBuffer.append(getDurationHours());
        timeBuffer.append(":");

        if (minutes < 10) {
            timeBuffer.append("0");
        }

        timeBuffer.append(minutes);

        return timeBuffer.toString();
    }

    @Override
    public void setStartDate(Date startDate) {
        // A Timestamp is turned into a plain Date so that equals and compareTo behave as for Date.
        // Any other Date is stored as passed, and the duration cache is then refreshed.
        if (startDate instanceof Timestamp) {
            this.startDate = new Date(startDate.getTime());
        } else {
            this.startDate = startDate;
        }
        initDurationInMillis();
    }

    @Override
    public Date getEndDate() {
        // Mirrors getStartDate: an end missing while the start is set throws, and a copy is
        // returned.
        if (endDate == null && startDate != null) {
            String errorString = logString(LogMessages.INVALID_DATER_END);
            throw new AlarmPointInvalidStateException(errorString);
        }
        return endDate != null
                ? new Date(endDate.getTime())
                : null;
    }

    @Override
    public void setEndDate(Date endDate) {
        if (endDate instanceof Timestamp) {
            this.endDate = new Date(endDate.getTime());
        } else {
            this.endDate = endDate;
        }
        initDurationInMillis();
    }

    @Override
    public List<DateRange> allShiftsCovered(Map<Person, List<DateRange>> replacements, CoverageTimeframe schedule) {
        // A mutable copy of the schedule's ranges for this range's bounds; every person is checked
        // against this same list.
        List<DateRange> uncoveredDateRanges = new ArrayList<> (schedule.getDateRanges(getStartDate(), getEndDate()));
        List<DateRange> finalUncoveredDateRanges = new ArrayList<>();

        for (Person replacementPerson : replacements.keySet()) {
            // Leftovers are folded across one person's replacement ranges, each call receiving the
            // previous result.
            List<DateRange> leftOverShifts = new ArrayList<>();

            for (DateRange replacementRange : replacements.get(replacementPerson)) {
                leftOverShifts = findUncoveredDateRanges (this, replacementRange, uncoveredDateRanges, leftOverShifts);
            }

            // if there isn't any uncovered date ranges left for a person in a scope
            // we have total coverage
            if (leftOverShifts.size() > 0) {
                // Pieces from different people are appended without merging, so the same uncovered
                // span can appear more than once.
                finalUncoveredDateRanges.addAll(leftOverShifts);
            }
        }

        return finalUncoveredDateRanges;
    }

    @SuppressWarnings("nls")
    private List<DateRange> findUncoveredDateRanges(DateRange intersectRange, DateRange replacementRange, List<DateRange> uncoveredDateRanges, List<DateRange> leftOverShifts) {
        for (DateRange uncoveredRange : uncoveredDateRanges) {

            // Clips the uncovered range to intersectRange, which is this range at the top level.
            DateRange dateRange = intersectRange.intersection(uncoveredRange);

            // A piece fully covered by the replacement, or not touched by it, leaves the leftovers
            // unchanged.
            if (replacementRange.contains (dateRange) || !dateRange.overlaps (replacementRange)) {
                continue;
            } else if (leftOverShifts.size() == 0) {
                // On the first partial cover, the leftovers become what remains of the clipped
                // piece after removing the replacement.
                leftOverShifts = new ArrayList<>(dateRange.subtract(replacementRange));
            } else {
                // Once leftovers exist, the call recurses over them, clipped to the current
                // uncovered range, with a fresh accumulator; the returned list replaces the
                // leftovers.
                leftOverShifts = findUncoveredDateRanges(uncoveredRange, replacementRange, leftOverShifts, new ArrayList<DateRange>());
            }
        }
        return leftOverShifts;
    }

    @Override
    public String toXML() {
        return JDOMUtility.getXMLOutputter(true).outputString(toDocument());
    }

    @Override
    public Document toDocument() {
        // A null zone leaves the formatter in the JVM default zone.
        return toDocument((TimeZone)null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toXML(TimeZone tz) {
        return JDOMUtility.getXMLOutputter(true).outputString(toDocument(tz));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Document toDocument(TimeZone tz) {
        Element rootElement = new Element("date-range");
        // One US-locale formatter is reused by switching patterns; applyPattern keeps its zone and
        // locale, so months are English abbreviations like "Jan" and "Z" gives offsets like
        // "-0500".
        SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.US);
        if (tz != null) {
            df.setTimeZone(tz);
        }
        Date startDate = getStartDate();
        if (startDate != null) {
            Element startEl = new Element("start");
            Element monthEl = new Element("month");
            df.applyPattern("MMM");
            monthEl.setText(df.format(startDate));
            startEl.addContent(monthEl);
            Element dayEl = new Element("day");
            df.applyPattern("dd");
            dayEl.setText(df.format(startDate));
            startEl.addContent(dayEl);
            Element timeEl = new Element("time");
            df.applyPattern("HH:mm");
            timeEl.setText(df.format(startDate));
            startEl.addContent(timeEl);
            Element offsetEl = new Element("offset");
            df.applyPattern("Z");
            offsetEl.setText(df.format(startDate));
            startEl.addContent(offsetEl);
            rootElement.addContent(startEl);
        }

        Date endDate = getEndDate();
        if (endDate != null) {
            Element endEl = new Element("end");
            Element monthEl = new Element("month");
            df.applyPattern("MMM");
            monthEl.setText(df.format(endDate));
            endEl.addContent(monthEl);
            Element dayEl = new Element("day");
            df.applyPattern("dd");
            dayEl.setText(df.format(endDate));
            endEl.addContent(dayEl);
            Element timeEl = new Element("time");
            df.applyPattern("HH:mm");
            timeEl.setText(df.format(endDate));
            endEl.addContent(timeEl);
            Element offsetEl = new Element("offset");
            df.applyPattern("Z");
            offsetEl.setText(df.format(endDate));
            endEl.addContent(offsetEl);
            rootElement.addContent(endEl);
        }

        // Duration elements are always written from the cached duration, even when neither date
        // element is present.
        Element durationEl = new Element("duration");
        Element hoursEl = new Element("hours");
        hoursEl.setText(Integer.toString(getDurationHours()));
        durationEl.addContent(hoursEl);
        Element minsEl = new Element("minutes");
        minsEl.setText(Integer.toString(getDurationMinutes()));
        durationEl.addContent(minsEl);
        rootElement.addContent(durationEl);

        Document document = new Document();
        document.setRootElement(rootElement);

        return document;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return DateRangeImpl.class;
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelObject that) {
        // Equality looks only at the two dates; flags and UUIDs are ignored, and subclass
        // instances can match.
        if (!(that instanceof DateRangeImpl)) {
            return false;
        }
        DateRangeImpl other = (DateRangeImpl) that;
        return ObjectUtils.equals(getStartDate(), other.getStartDate())
                && ObjectUtils.equals(getEndDate(), other.getEndDate());
    }

    @Override
    protected int unsavedHashCode() {
        // Built from the same two dates as unsavedEquals, so ranges that compare equal hash alike.
        Date start = getStartDate();
        int result = start == null ? 0 : start.hashCode();
        Date end = getEndDate();
        result += 31 * (end == null ? 0 : end.hashCode());
        return result;
    }

    @Override
    public int compareTo(DateRange testRange) {
        if (testRange == null) {
            String errorString = logString(LogMessages.INVALID_COMP_OBJ);
            throw new ClassCastException(errorString);
        }

        // Orders by start, breaking ties by end: [08:00,10:00] sorts before [08:00,12:00], and
        // both sort before [09:00,09:30].
        int startCompare = getStartDate().compareTo(testRange.getStartDate());

        if ((startCompare < 0) || (startCompare > 0)) {
            return startCompare;
        }

        int endCompare = getEndDate().compareTo(testRange.getEndDate());

        if ((endCompare < 0) || (endCompare > 0)) {
            return endCompare;
        }

        return 0;
    }

    @Override
    public DateRange clone() throws CloneNotSupportedException {
        // Builds the copy through the copy constructor rather than Object.clone.
        return new DateRangeImpl(this);
    }

    @Override
    public void applyTimeZone(TimeZone tz) {
        // Take the calendar day of the start date and make the range span
        // that day from midnight to midnight in the given time zone.
        Calendar startCal = Calendar.getInstance();
        // The calendar day is taken from the start date read in the JVM default zone, and midnight
        // of that day is then built in tz.
        startCal.setTime(getStartDate());

        Calendar cal = Calendar.getInstance(tz);
        cal.set(startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The six-argument set leaves the millisecond field at its getInstance value, so it is
        // cleared explicitly.
        cal.set(Calendar.MILLISECOND, 0);
        setStartDate(cal.getTime());
        // Adding a calendar day in tz, rather than 24 hours, makes a daylight-saving change day
        // span 23 or 25 hours.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        setEndDate(cal.getTime());
    }

    private void initDurationInMillis() {
        // Reads the fields, not the getters, so a half-set range during construction does not
        // throw and the cache keeps its previous value.
        if (startDate != null && endDate != null) {
            setDurationInMillis(endDate.getTime() - startDate.getTime());
        }
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    @Override
    public long getDurationAdjustedForDST(TimeZone timeZone) {
        // Reads the fields directly; DST_OFFSET is the daylight-saving shift in milliseconds in
        // effect at each instant.
        Calendar startDateCalendar = Calendar.getInstance(timeZone);
        startDateCalendar.setTime(startDate);
        Calendar endDateCalendar  = Calendar.getInstance(timeZone);
        endDateCalendar.setTime(endDate);

        // With one-hour savings, a range from 00:00 before the spring change to 06:00 after it has
        // offsets 0 and 3,600,000, giving a delta of -3,600,000. The 5 elapsed hours then become
        // 6, the wall-clock difference.
        int startDateOffset = startDateCalendar.get(Calendar.DST_OFFSET);
        int endDateOffset   = endDateCalendar.get(Calendar.DST_OFFSET);
        int dstDelta = startDateOffset - endDateOffset;

        // When the range crosses the Spring change the delta is negative, so
        // subtracting it lengthens the duration. When it crosses the Fall
        // change the delta is positive and the duration is shortened.

        return endDate.getTime() - startDate.getTime() - dstDelta;
    }

    @Override
    public boolean isReplacement() {
        return replacement;
    }

    @Override
    public void setReplacement(boolean replacement, Long replacementId) {
        // Flag and id are always set together.
        this.replacement = replacement;
        this.replacementId = replacementId;
    }

    @Override
    public Long getReplacementId() {
        return replacementId;
    }

    @Override
    public double getTotalHoursDurationInPixels(TimeZone timezone) {
        // Three pixels per hour of cached duration, so 2.5 hours gives 7.5.
        double pixels = getDurationInMillis() / (1000.0 * 60 * 60) * 3;
        if (DSTUtil.includesSpringDST(this, timezone)) {
            // When DSTUtil reports the spring change inside this range, an end offset below the
            // zone's savings adds that offset counted in 15-minute units; otherwise a full hour's
            // 3 pixels are added.
            long offset = DSTUtil.calculateEndingTimeOffset(timezone, getEndDate());
            if (offset < timezone.getDSTSavings()) {
                pixels += ((double)offset) / (15 * 1000 * 60);
            } else {
                // correct for one hour that is lost to the spring begin time shift
                pixels += 3;
            }
        } else if (DSTUtil.includesFallDST(this, timezone) && getDurationInMillis() >= java.lang.Math.abs(timezone.getDSTSavings())) {
            // correct for one hour that is gained to the fall end time shift
            pixels -= 3;
        }

        return pixels;
    }

    @Override
    public boolean isInstant() {
        // Guava's Objects.equal treats two nulls as equal, so an empty range also counts as an
        // instant; Date equality compares milliseconds.
        return Objects.equal(startDate, endDate);
    }

    @Override
    public double getTotalHoursDurationInPixels() {
        return getDurationInMillis() / (1000.0 * 60 * 60) * 3;
    }

    @Override
    public String toString() {
        // Uses the fields directly, so a half-set range prints instead of making the getters
        // throw.
        return MoreObjects.toStringHelper(DateRangeImpl.class)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .add("startDate as millis", startDate == null ? null : startDate.getTime())
                .add("endDate as millis", endDate == null ? null : endDate.getTime())
                .add("durationInMillis", durationInMillis)
                .add("isGapRange", isGapRange)
                .add("replacement", replacement)
                .add("replacementId", replacementId)
                .toString();
    }

}
