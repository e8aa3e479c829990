package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.TimeZone;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A timeframe: a name, a time zone, its rules, and the window (date range) a copy made for a
 * week, month, day or range looks through.
 */
public abstract class TimeframeImpl extends AlarmPointModelObject implements Timeframe {
    private static final long serialVersionUID = 1L;

    private String name;
    private TimeZone timeZone;
    private DateRange dateRange;
    private DateRuleContainer rules;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // Passes the zone on to the rule container, so the rules evaluate in the timeframe's zone.
        getRules().setTimeZone(timeZone);
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    @Override
    public Date getStartDate() {
        return dateRange == null ? null : dateRange.getStartDate();
    }

    public void setStartDate(Date startDate) {
        // Setting either end first creates an empty window, so the other end stays unset until its
        // own setter runs.
        if (dateRange == null) {
            dateRange = new DateRangeImpl();
        }
        dateRange.setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return dateRange == null ? null : dateRange.getEndDate();
    }

    public void setEndDate(Date endDate) {
        if (dateRange == null) {
            dateRange = new DateRangeImpl();
        }
        dateRange.setEndDate(endDate);
    }

    @Override
    public DateRuleContainer getRules() {
        // Creating on demand means getRules returns a container even after setRules was given
        // null, because the next call replaces the null.
        if (rules == null) {
            rules = new DateRuleContainer();
        }
        return rules;
    }

    public void setRules(DateRuleContainer rules) {
        this.rules = rules;
    }

    @Override
    public Set<DateRule> getIncludedRules() {
        return getRules().getInclusiveRules();
    }

    @Override
    public Set<DateRule> getExcludedRules() {
        return getRules().getExclusiveRules();
    }

    @Override
    public void addIncludeRule(DateRule rule) {
        getRules().addInclusiveRule(rule);
    }

    @Override
    public void addExcludeRule(DateRule rule) {
        getRules().addExclusiveRule(rule);
    }

    /** Adds the range to the one-time exclusions, creating their collection if needed. */
    public void addExcludeDateRange(DateRange range) {
        // Reuses the first DateRangeCollection met among the exclusions, so one-time exclusions
        // gather in a single rule instead of one rule per range.
        for (DateRule rule : getExcludedRules()) {
            if (rule instanceof DateRangeCollection) {
                ((DateRangeCollection) rule).addDateRange(range);
                return;
            }
        }
        DateRangeCollection exclusions = new DateRangeCollection();
        exclusions.addDateRange(range);
        addExcludeRule(exclusions);
    }

    public void purgeIncludedRules() {
        getIncludedRules().clear();
    }

    public void purgeExcludedRules() {
        getExcludedRules().clear();
    }

    /** A copy of this timeframe looking through the window from start to end. */
    public abstract TimeframeImpl getTimeframeForRange(Date start, Date end);

    public TimeframeImpl getTimeframeForWeekOf(Date threshold) {
        return getTimeframeFor(threshold, zone(), Calendar.WEEK_OF_YEAR);
    }

    public TimeframeImpl getTimeframeForMonthOf(Date threshold) {
        return getTimeframeFor(threshold, zone(), Calendar.MONTH);
    }

    public TimeframeImpl getTimeframeForDayOf(Date threshold) {
        return getTimeframeFor(threshold, zone(), Calendar.DATE);
    }

    public TimeframeImpl getTimeframeForDayOf(Date threshold, java.util.TimeZone timeZone) {
        return getTimeframeFor(threshold, timeZone, Calendar.DATE);
    }

    private java.util.TimeZone zone() {
        // A location TimeZone is returned where a java.util.TimeZone is expected, so it is one;
        // without a zone the JVM default is used.
        return timeZone != null ? timeZone : java.util.TimeZone.getDefault();
    }

    /** The week, month or day holding the threshold, in the time zone, from its first midnight. */
    private TimeframeImpl getTimeframeFor(Date threshold, java.util.TimeZone timeZone, int unit) {
        // Example: a Wednesday 15:40 threshold with WEEK_OF_YEAR is cut to 00:00, moved back to
        // the calendar's first day of the week, and one week is added, giving a seven-day window
        // from that midnight.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(threshold);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (unit == Calendar.WEEK_OF_YEAR) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        } else if (unit == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        Date start = cal.getTime();
        // The end is the start plus one unit, so the window runs up to the next such midnight;
        // across a daylight-saving change a day window lasts 23 or 25 hours.
        cal.add(unit, 1);
        return getTimeframeForRange(start, cal.getTime());
    }

    @Override
    public List<DateRange> getDateRanges(Date start, Date end) {
        // Copies the container's result into a new list, so changing the returned list leaves the
        // source collection as it was.
        return new ArrayList<DateRange>(getRules().getDateRanges(new DateRangeImpl(start, end)));
    }

    @Override
    public DateRange getNextShiftIgnoreExlusion(Date date) {
        return getRules().getNextOccurrenceIgnoreExclusion(date);
    }

    /** {@code <timeframe>} with the name, the time zone id and the rules. */
    public Document toDocument() {
        Element root = new Element("timeframe");
        Element nameElement = new Element("name");
        nameElement.setText(getName());
        root.addContent(nameElement);
        if (timeZone != null) {
            Element zoneElement = new Element("time-zone");
            zoneElement.setText(timeZone.getID());
            root.addContent(zoneElement);
        }
        // Removing the content of the rules document detaches its root element, which is then
        // nested whole inside the timeframe root.
        root.addContent(getRules().toDocument().removeContent());
        return new Document(root);
    }
}
