/*
 * Checks the time model in the New York zone. It covers DateRange arithmetic across a
 * daylight-saving change, duration strings, collections of one-time ranges, and a rule container
 * that combines a weekly pattern with an exclusion and a site holiday. It also covers replacement
 * tagging, a monthly pattern on the last day of the month, and a coverage timeframe's weekly
 * schedule with the gaps a vacation leaves. The helpers build every instant from New York
 * wall-clock times, and the weekly pattern starts on a Monday, so later Mondays fall 7 days apart.
 */
package com.mitebex.apex.model.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import org.junit.jupiter.api.Test;

class TimeEngineTest {

    /**
     * Every wall-clock time in these tests is read in this zone.
     */
    static final TimeZone NEW_YORK = new TimeZone("America/New_York");
    static final long HOUR = 3600000L;
    static final long DAY = 24 * HOUR;

    /** Local time in New York. */
    static Date at(int year, int month, int day, int hour, int minute) {
        // Clearing first zeroes the seconds and milliseconds, so equal wall times give equal
        // dates. Callers pass months counting from 1 and Calendar counts from 0, hence the minus
        // one.
        Calendar cal = Calendar.getInstance(NEW_YORK);
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTime();
    }

    static DateRange range(Date start, Date end) {
        return new DateRangeImpl(start, end);
    }

    /** Mondays 9:00 to 17:00 from 4 March 2030. */
    static RepeatingPattern mondays() {
        // Repeats every 1 week from a first shift of 9:00 to 17:00.
        RepeatingPattern pattern = new RepeatingPattern(at(2030, 3, 4, 9, 0), at(2030, 3, 4, 17, 0), Calendar.WEEK_OF_YEAR, 1);
        pattern.setTimeZone(NEW_YORK);
        return pattern;
    }

    @Test
    void rangeArithmeticCountsTheHourLostToDaylightSaving() {
        // From 22:00 to 06:00 across the night the clocks spring forward.
        DateRange night = range(at(2030, 3, 9, 22, 0), at(2030, 3, 10, 6, 0));

        // Eight wall-clock hours are only seven elapsed hours. The plain duration gives the
        // elapsed 7, and the adjusted one gives the wall-clock 8.
        assertEquals(7 * HOUR, night.getDuration());
        assertEquals(8 * HOUR, night.getDurationAdjustedForDST(NEW_YORK));
        assertEquals(24.0, night.getTotalHoursDurationInPixels(NEW_YORK), 0.001);
        assertEquals("2030/03/09 22:00", night.getStartDateFormattedAsString(NEW_YORK));
        // The XML carries the -0400 offset that is in force after the change.
        assertTrue(night.toXML(NEW_YORK).contains("<offset>-0400</offset>"));
        DateRange morning = range(at(2030, 3, 10, 5, 0), at(2030, 3, 10, 9, 0));
        // The two ranges share only the hour from 05:00 to 06:00.
        assertEquals(range(at(2030, 3, 10, 5, 0), at(2030, 3, 10, 6, 0)), night.intersection(morning));
        // Cutting the morning out leaves a single piece, from 22:00 to 05:00.
        assertEquals(Collections.singletonList(range(at(2030, 3, 9, 22, 0), at(2030, 3, 10, 5, 0))),
                new ArrayList<>(night.subtract(morning)));
        // A range that starts exactly where another ends does not overlap it.
        assertFalse(night.overlaps(range(at(2030, 3, 10, 6, 0), at(2030, 3, 10, 7, 0))));
    }

    @Test
    void aDurationStringNeedsHoursAndTwoMinuteDigits() {
        DateRange range = range(at(2030, 1, 1, 8, 0), at(2030, 1, 1, 9, 0));
        // Sets the end to start plus 2 h 30, so 08:00 becomes 10:30.
        range.setDuration("2:30");
        assertEquals(at(2030, 1, 1, 10, 30), range.getEndDate());
        // A single minute digit is rejected.
        assertThrows(AlarmPointInvalidArgumentException.class, () -> range.setDuration("2:3"));
    }

    @Test
    void oneTimeRangesAreJoinedCutAndSearched() {
        DateRangeCollection ranges = new DateRangeCollection();
        ranges.addDateRange(range(at(2030, 5, 1, 8, 0), at(2030, 5, 1, 12, 0)));
        // Abuts the first range at 12:00.
        ranges.addDateRange(range(at(2030, 5, 1, 12, 0), at(2030, 5, 1, 14, 0)));
        ranges.addDateRange(range(at(2030, 5, 3, 8, 0), at(2030, 5, 3, 12, 0)));

        // The two abutting ranges come back joined and clipped to 10:00 to 14:00. The third range
        // is clipped to 08:00 to 09:00.
        SortedSet<DateRange> inWindow = ranges.getDateRanges(range(at(2030, 5, 1, 10, 0), at(2030, 5, 3, 9, 0)));

        assertEquals(2, inWindow.size());
        assertEquals(range(at(2030, 5, 1, 10, 0), at(2030, 5, 1, 14, 0)), inWindow.first());
        assertEquals(range(at(2030, 5, 3, 8, 0), at(2030, 5, 3, 9, 0)), inWindow.last());
        // The range running from 12:00 to 14:00 has already started at 13:00, so the next
        // occurrence is the third range.
        assertEquals(at(2030, 5, 3, 8, 0), ranges.getNextOccurrence(at(2030, 5, 1, 13, 0)).getStartDate());
        // No range starts after 08:00 on the last day, so there is no next occurrence; a range
        // starting exactly at the given time does not count.
        assertNull(ranges.getNextOccurrence(at(2030, 5, 3, 8, 0)));
        assertTrue(ranges.substractRange(range(at(2030, 5, 3, 9, 0), at(2030, 5, 3, 10, 0))));
        // Four ranges remain, because the ranges were stored apart and not joined, and the cut
        // split the last one into 08:00 to 09:00 and 10:00 to 12:00.
        assertEquals(4, ranges.getAllDateRanges().size());
    }

    @Test
    void aWeeklyShiftLeavesOutItsExclusionAndTheSiteHoliday() {
        Organization organization = new Organization();
        Country usa = new Country("USA");
        // The holiday falls on the third Monday, and the site's country matches it.
        OrgHoliday holiday = new OrgHoliday(new Holiday("Spring day", usa, at(2030, 3, 18, 12, 0)));
        organization.addHoliday(holiday);
        Site site = new Site();
        site.setOrganization(organization);
        site.setCountry(usa);
        site.setTimezone(new OrgTimeZone("New York", NEW_YORK, organization));
        DateRuleContainer rules = new DateRuleContainer();
        rules.addInclusiveRule(mondays());
        DateRangeCollection exclusion = new DateRangeCollection();
        // Excludes the second Monday until noon, which trims that shift to 12:00 to 17:00.
        exclusion.addDateRange(range(at(2030, 3, 11, 0, 0), at(2030, 3, 11, 12, 0)));
        rules.addExclusiveRule(exclusion);
        rules.setSite(site);

        // Of the four Mondays in the window, the first is whole, the second is trimmed, the third
        // is dropped for the holiday and the fourth is whole.
        SortedSet<DateRange> shifts = rules.getDateRanges(range(at(2030, 3, 1, 0, 0), at(2030, 3, 26, 0, 0)));

        List<DateRange> expected = new ArrayList<>();
        expected.add(range(at(2030, 3, 4, 9, 0), at(2030, 3, 4, 17, 0)));
        expected.add(range(at(2030, 3, 11, 12, 0), at(2030, 3, 11, 17, 0)));
        expected.add(range(at(2030, 3, 25, 9, 0), at(2030, 3, 25, 17, 0)));
        assertEquals(expected, new ArrayList<>(shifts));
        // Mid-morning on the holiday Monday is outside the rules.
        assertFalse(rules.inRange(at(2030, 3, 18, 10, 0)));
        assertTrue(rules.inRange(at(2030, 3, 25, 10, 0)));
    }

    @Test
    void aReplacementShiftWithASiteIsTaggedAndKeepsItsHours() {
        Organization organization = new Organization();
        Site site = new Site();
        site.setOrganization(organization);
        site.setCountry(new Country("USA"));
        site.setTimezone(new OrgTimeZone("New York", NEW_YORK, organization));
        DateRuleContainer rules = new DateRuleContainer();
        rules.setId(7);
        // Marks the rule as a replacement, carrying id 7.
        rules.setReplacementRule(true);
        rules.addInclusiveRule(mondays());
        DateRangeCollection exclusion = new DateRangeCollection();
        exclusion.addDateRange(range(at(2030, 3, 11, 0, 0), at(2030, 3, 11, 12, 0)));
        rules.addExclusiveRule(exclusion);
        DateRange march = range(at(2030, 3, 1, 0, 0), at(2030, 3, 19, 0, 0));
        // The start ranges give whole shifts: the second Monday keeps 9:00 to 17:00 despite the
        // exclusion.
        List<DateRange> withoutSite = new ArrayList<>(rules.getStartRanges(march));

        rules.setSite(site);
        List<DateRange> withSite = new ArrayList<>(rules.getStartRanges(march));

        assertEquals(List.of(range(at(2030, 3, 4, 9, 0), at(2030, 3, 4, 17, 0)), range(at(2030, 3, 11, 9, 0), at(2030, 3, 11, 17, 0)),
                range(at(2030, 3, 18, 9, 0), at(2030, 3, 18, 17, 0))), withoutSite);
        // Adding a site changes nothing in the shifts returned here.
        assertEquals(withoutSite, withSite);
        // Every shift returned carries the replacement flag and id 7.
        withSite.forEach(shift -> assertTrue(shift.isReplacement() && shift.getReplacementId() == 7, shift.toString()));
    }

    @Test
    void aMonthlyRuleKeepsItsDayAcrossShortMonths() {
        // Starts on the 31st and repeats every 1 month.
        RepeatingPattern monthEnd = new RepeatingPattern(at(2030, 1, 31, 9, 0), at(2030, 1, 31, 10, 0), Calendar.MONTH, 1);
        monthEnd.setTimeZoneId("America/New_York");

        // The second month has no 31st, so its occurrence falls on its last day, the 28th. The
        // third month has a 31st. The fourth month's clamped 30th at 9:00 lies past the window's
        // end at midnight, so it is left out.
        SortedSet<DateRange> starts = monthEnd.getStartRanges(range(at(2030, 2, 1, 0, 0), at(2030, 4, 30, 0, 0)));

        List<Date> startDates = new ArrayList<>();
        starts.forEach(r -> startDates.add(r.getStartDate()));
        assertEquals(List.of(at(2030, 2, 28, 9, 0), at(2030, 3, 31, 9, 0)), startDates);
        // After the clamped 28th the next occurrence goes back to the 31st, so the day does not
        // drift.
        assertEquals(at(2030, 3, 31, 9, 0), monthEnd.getNextOccurrence(at(2030, 2, 28, 9, 0)).getStartDate());
        // Going back from the clamped occurrence lands on the first month's 31st.
        assertEquals(at(2030, 1, 31, 9, 0), monthEnd.getPreviousOccurrence(at(2030, 2, 28, 9, 0)).getStartDate());
    }

    @Test
    void aWeeksScheduleShowsItsShiftsAndTheGapsAVacationLeaves() {
        CoverageTimeframeImpl coverage = new CoverageTimeframeImpl();
        coverage.setName("Weekdays");
        coverage.setTimeZone(NEW_YORK);
        coverage.addIncludeRule(mondays());

        // The week around a Wednesday runs from Sunday midnight to the next Sunday midnight.
        CoverageTimeframe week = coverage.getScheduleForWeekOf(at(2030, 3, 13, 12, 0));

        assertEquals(at(2030, 3, 10, 0, 0), week.getStartDate());
        assertEquals(at(2030, 3, 17, 0, 0), week.getEndDate());
        // The week holds exactly one Monday shift.
        assertEquals(List.of(range(at(2030, 3, 11, 9, 0), at(2030, 3, 11, 17, 0))),
                week.getDateRanges(week.getStartDate(), week.getEndDate()));
        // From the day after the first Monday, the next shift is the following Monday.
        assertEquals(at(2030, 3, 11, 9, 0), coverage.getNextShiftIgnoreExlusion(at(2030, 3, 5, 0, 0)).getStartDate());
        CoverageTimeframe copy = coverage.clone();
        // The clone finds the same next shift as the original.
        assertEquals(coverage.getNextShiftIgnoreExlusion(at(2030, 3, 12, 0, 0)), copy.getNextShiftIgnoreExlusion(at(2030, 3, 12, 0, 0)));
        assertTrue(copy.toXML().contains("<interval>1</interval>"));

        DateRange vacation = range(at(2030, 3, 10, 0, 0), at(2030, 3, 19, 0, 0));
        Person replacement = new PersonImpl();
        List<DateRange> gaps = vacation.allShiftsCovered(
                Map.of(replacement, List.of(range(at(2030, 3, 11, 9, 0), at(2030, 3, 11, 13, 0)))), coverage);
        // The uncovered rest of that shift, 13:00 to 17:00, is reported as the gap.
        assertEquals(List.of(range(at(2030, 3, 11, 13, 0), at(2030, 3, 11, 17, 0))), gaps);
    }
}
