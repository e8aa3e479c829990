package com.mitebex.apex.model.time;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A shift that repeats: occurrences of {@code duration} milliseconds start at the initial start
 * date and then every {@code interval} calendar units ({@link Calendar#DATE},
 * {@link Calendar#WEEK_OF_YEAR}, {@link Calendar#MONTH} or {@link Calendar#YEAR}) in the rule's
 * time zone, up to the until date (none: for ever).
 */
public class RepeatingPattern extends DateRuleImpl {
    private static final long serialVersionUID = 1L;

    private Date initialStartDate;
    private long duration;
    private int frequencyUnit = Calendar.WEEK_OF_YEAR;
    private int interval = 1;
    private Date until;

    public RepeatingPattern() {
    }

    public RepeatingPattern(Date initialStartDate, long duration, int frequencyUnit, int interval) {
        this.initialStartDate = initialStartDate;
        this.duration = duration;
        this.frequencyUnit = frequencyUnit;
        this.interval = interval;
    }

    public Date getInitialStartDate() {
        return initialStartDate;
    }

    public void setInitialStartDate(Date initialStartDate) {
        this.initialStartDate = initialStartDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFrequencyUnit() {
        return frequencyUnit;
    }

    public void setFrequencyUnit(int frequencyUnit) {
        this.frequencyUnit = frequencyUnit;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getUntil() {
        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    /** Hour of day the shifts start, in the rule's time zone: holiday shifts start then too. */
    public int getHolidayStartHour() {
        return startField(Calendar.HOUR_OF_DAY);
    }

    public int getHolidayStartMinute() {
        return startField(Calendar.MINUTE);
    }

    /** Whole hours of a shift. */
    public int getHolidayDurationHour() {
        return (int) (duration / 3600000L);
    }

    /** Minutes of a shift beyond its whole hours. */
    public int getHolidayDurationMinute() {
        return (int) (duration % 3600000L / 60000L);
    }

    private int startField(int field) {
        if (initialStartDate == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(initialStartDate);
        return cal.get(field);
    }

    /** The start of occurrence {@code n} (0 is the initial one), or null past the until date. */
    private Date occurrenceStart(int n) {
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(initialStartDate);
        cal.add(frequencyUnit, n * interval);
        Date start = cal.getTime();
        return until != null && start.after(until) ? null : start;
    }

    private DateRange occurrence(Date start) {
        return new DateRangeImpl(start, new Date(start.getTime() + duration));
    }

    /** Index of the last occurrence starting at or before the date, or -1. */
    private int lastIndexAtOrBefore(Date date) {
        if (initialStartDate == null || date.before(initialStartDate)) {
            return -1;
        }
        long periodMillis = approximatePeriodMillis();
        int n = (int) Math.max(0, (date.getTime() - initialStartDate.getTime()) / periodMillis - 1);
        while (n > 0 && occurrenceStartIgnoringUntil(n).after(date)) {
            n--;
        }
        while (!occurrenceStartIgnoringUntil(n + 1).after(date)) {
            n++;
        }
        return n;
    }

    private Date occurrenceStartIgnoringUntil(int n) {
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(initialStartDate);
        cal.add(frequencyUnit, n * interval);
        return cal.getTime();
    }

    private long approximatePeriodMillis() {
        long day = 86400000L;
        switch (frequencyUnit) {
            case Calendar.YEAR:
                return 365 * day * interval;
            case Calendar.MONTH:
                return 28 * day * interval;
            case Calendar.WEEK_OF_YEAR:
                return 7 * day * interval;
            default:
                return day * interval;
        }
    }

    @Override
    public SortedSet<DateRange> getStartRanges(DateRange window) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        if (initialStartDate == null) {
            return result;
        }
        int n = Math.max(0, lastIndexAtOrBefore(new Date(window.getStartDate().getTime() - duration)));
        for (Date start = occurrenceStart(n); start != null && start.before(window.getEndDate()); start = occurrenceStart(++n)) {
            DateRange range = occurrence(start);
            if (range.overlaps(window)) {
                result.add(range);
            }
        }
        return result;
    }

    @Override
    public DateRange getPreviousOccurrence(Date date) {
        int n = lastIndexAtOrBefore(new Date(date.getTime() - 1));
        Date start = n < 0 ? null : occurrenceStart(n);
        if (start == null && n >= 0 && until != null) {
            return getPreviousOccurrence(until);
        }
        return start == null ? null : occurrence(start);
    }

    @Override
    public DateRange getNextOccurrence(Date date) {
        Date start = occurrenceStart(lastIndexAtOrBefore(date) + 1);
        return start == null ? null : occurrence(start);
    }

    @Override
    public DateRange getFirstOccurrence(Date date) {
        return getNextOccurrence(new Date(date.getTime() - 1));
    }

    @Override
    public DateRuleType getDateRuleType() {
        return DateRuleType.PATTERN;
    }

    @Override
    protected Class<? extends com.mitebex.apex.model.AlarmPointModelObject> getModelClass() {
        return RepeatingPattern.class;
    }
}
