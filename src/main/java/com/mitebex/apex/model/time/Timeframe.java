package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.TimeZone;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Named rules of inclusion and exclusion in a time zone, seen through a window of dates.
 */
public interface Timeframe {
    long getId();

    String getName();

    void setName(String name);

    TimeZone getTimeZone();

    void setTimeZone(TimeZone timeZone);

    /**
     * The start of the window, not of any rule.
     */
    Date getStartDate();

    Date getEndDate();

    /**
     * Holds both the included and the excluded rules.
     */
    DateRuleContainer getRules();

    Set<DateRule> getIncludedRules();

    Set<DateRule> getExcludedRules();

    void addIncludeRule(DateRule rule);

    void addExcludeRule(DateRule rule);

    /** The included ranges between the dates, less the excluded ones. */
    List<DateRange> getDateRanges(Date start, Date end);

    /** The next occurrence of an included rule after the date, exclusions disregarded. */
    DateRange getNextShiftIgnoreExlusion(Date date);
}
