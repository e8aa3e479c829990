package com.mitebex.apex.model.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A shift that repeats: the first occurrence runs from the initial start to the initial end date,
 * and the next ones start every {@code interval} calendar units ({@link Calendar#DATE},
 * {@link Calendar#WEEK_OF_YEAR}, {@link Calendar#MONTH} or {@link Calendar#YEAR}) later in the
 * pattern's time zone, up to the until date (none: for ever).
 */
public class RepeatingPattern extends DateRuleImpl {
    private static final long serialVersionUID = 1L;

    private Date initialStartDate;
    private Date initialEndDate;
    private String timeZoneId;
    /**
     * A pattern built with no arguments repeats every week.
     */
    private int frequencyUnit = Calendar.WEEK_OF_YEAR;
    private int interval = 1;
    private Date until;
    private List<Integer> dayList = new ArrayList<Integer>();

    public RepeatingPattern() {
    }

    public RepeatingPattern(Date initialStartDate, Date initialEndDate, int frequencyUnit, int interval) {
        this.initialStartDate = initialStartDate;
        this.initialEndDate = initialEndDate;
        this.frequencyUnit = frequencyUnit;
        this.interval = interval;
    }

    public Date getInitialStartDate() {
        return initialStartDate;
    }

    public void setInitialStartDate(Date initialStartDate) {
        this.initialStartDate = initialStartDate;
    }

    public Date getInitialEndDate() {
        return initialEndDate;
    }

    public void setInitialEndDate(Date initialEndDate) {
        this.initialEndDate = initialEndDate;
    }

    /** Length of each occurrence. */
    private long getDuration() {
        // Zero when either date is missing, which makes every occurrence an instant. For example,
        // 09:00 to 17:30 is 30,600,000 ms.
        return initialStartDate == null || initialEndDate == null ? 0 : initialEndDate.getTime() - initialStartDate.getTime();
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /** The zone named by the time zone id, else the rule's. */
    @Override
    protected java.util.TimeZone getEffectiveTimeZone() {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, not null.
        return timeZoneId != null ? java.util.TimeZone.getTimeZone(timeZoneId) : super.getEffectiveTimeZone();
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

    /**
     * The days of the week ({@link Calendar#SUNDAY} to {@link Calendar#SATURDAY}) the pattern was
     * entered with. Only stored with the pattern: the occurrences follow the initial dates,
     * unit and interval only.
     */
    public List<Integer> getDayList() {
        return dayList;
    }

    public void setDayList(List<Integer> dayList) {
        this.dayList = dayList;
    }

    public boolean isUntilForever() {
        return until == null;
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
        // 30,600,000 / 3,600,000 = 8 hours.
        return (int) (getDuration() / 3600000L);
    }

    /** Minutes of a shift beyond its whole hours. */
    public int getHolidayDurationMinute() {
        // 30,600,000 % 3,600,000 = 1,800,000, and 1,800,000 / 60,000 = 30 minutes.
        return (int) (getDuration() % 3600000L / 60000L);
    }

    private int startField(int field) {
        if (initialStartDate == null) {
            return 0;
        }
        // The fields are read in the effective zone, so the same start instant can give a
        // different hour after the zone changes.
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(initialStartDate);
        return cal.get(field);
    }

    /** The start of occurrence {@code n} (0 is the initial one), or null past the until date or without a start. */
    private Date occurrenceStart(int n) {
        if (initialStartDate == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(initialStartDate);
        // Every occurrence is counted from the initial start, never from the one before it, so
        // month ends do not drift. From 31 Jan, adding 1 month gives 28 Feb and adding 2 months
        // gives 31 Mar, not 28 Mar.
        cal.add(frequencyUnit, n * interval);
        Date start = cal.getTime();
        // The until date is inclusive: a start exactly at until still counts.
        return until != null && start.after(until) ? null : start;
    }

    private DateRange occurrence(Date start) {
        return new DateRangeImpl(start, new Date(start.getTime() + getDuration()));
    }

    /** Index of the last occurrence starting at or before the date, or -1. */
    private int lastIndexAtOrBefore(Date date) {
        // Returns -1 when the date comes before the first occurrence.
        if (initialStartDate == null || date.before(initialStartDate)) {
            return -1;
        }
        long periodMillis = approximatePeriodMillis();
        // This is only a first guess. A month counted as 28 days and a year as 365 days can
        // overshoot, so the index starts one period lower and the loops below correct it.
        int n = (int) Math.max(0, (date.getTime() - initialStartDate.getTime()) / periodMillis - 1);
        // Walks down while the guessed start lies after the date.
        while (n > 0 && occurrenceStartIgnoringUntil(n).after(date)) {
            n--;
        }
        // Walks up until the next start is after the date. The result is the last start at or
        // before the date, with until ignored.
        while (!occurrenceStartIgnoringUntil(n + 1).after(date)) {
            n++;
        }
        return n;
    }

    /**
     * Ignores until so the index search can run past it; the callers apply until through
     * occurrenceStart.
     */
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
        // Steps back by one duration so an occurrence that began before the window but still runs
        // into it is included. The max handles a window that starts before the first occurrence.
        int n = Math.max(0, lastIndexAtOrBefore(new Date(window.getStartDate().getTime() - getDuration())));
        // Stops at the first start not before the window end, or at the first start past until.
        for (Date start = occurrenceStart(n); start != null && start.before(window.getEndDate()); start = occurrenceStart(++n)) {
            DateRange range = occurrence(start);
            // Drops occurrences reached by stepping back that end before the window begins.
            if (range.overlaps(window)) {
                result.add(range);
            }
        }
        return result;
    }

    @Override
    public DateRange getPreviousOccurrence(Date date) {
        // Subtracts 1 ms so an occurrence starting exactly at the date is not counted as previous.
        int n = lastIndexAtOrBefore(new Date(date.getTime() - 1));
        Date start = n < 0 ? null : occurrenceStart(n);
        // The index exists but its start lies past until, so the search repeats from until. There
        // every candidate start is before until, so the recursion ends after one step.
        if (start == null && n >= 0 && until != null) {
            return getPreviousOccurrence(until);
        }
        return start == null ? null : occurrence(start);
    }

    @Override
    public DateRange getNextOccurrence(Date date) {
        // Returns the first start strictly after the date. A date before the initial start gives
        // index 0, the initial occurrence.
        Date start = occurrenceStart(lastIndexAtOrBefore(date) + 1);
        return start == null ? null : occurrence(start);
    }

    @Override
    public DateRange getFirstOccurrence(Date date) {
        // Subtracts 1 ms so an occurrence starting exactly at the date counts as the first.
        return getNextOccurrence(new Date(date.getTime() - 1));
    }

    /** The rule's document with {@code <repeating-pattern>}: start and end (ms), time zone, unit, interval, until (ms). */
    @Override
    public Document toDocument() {
        Document document = super.toDocument();
        Element pattern = new Element("repeating-pattern");
        // Dates are written as epoch milliseconds. Missing values are left out rather than written
        // as empty elements.
        addChild(pattern, "start", initialStartDate == null ? null : Long.toString(initialStartDate.getTime()));
        addChild(pattern, "end", initialEndDate == null ? null : Long.toString(initialEndDate.getTime()));
        addChild(pattern, "time-zone", timeZoneId);
        // The unit is written as the number of the Calendar field constant.
        addChild(pattern, "unit", Integer.toString(frequencyUnit));
        addChild(pattern, "interval", Integer.toString(interval));
        addChild(pattern, "until", until == null ? null : Long.toString(until.getTime()));
        document.getRootElement().addContent(pattern);
        return document;
    }

    private static void addChild(Element parent, String name, String text) {
        if (text != null) {
            parent.addContent(new Element(name).setText(text));
        }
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
