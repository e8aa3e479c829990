/*
 * Generates shifts from the holidays of a site's organization. allShifts rebuilds the full sorted
 * set on each call by placing a fixed start time and duration on each matching holiday's day in
 * the effective time zone, and the occurrence lookups scan that set. Shifts starting after the end
 * date are left out. Without a site or organization there are no shifts, so each lookup then finds
 * nothing.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Site;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Shifts on the holidays a site's organization observes for the site's country: each starts at
 * the given hour and minute of the holiday and lasts the given hours and minutes, up to the end
 * date (none: for ever).
 */
public class HolidayContainer extends FilterableDateRuleImpl {
    private static final long serialVersionUID = 1L;

    private Site site;
    private int startHour;
    private int startMinute;
    private int durationHour;
    private int durationMinute;
    private Date endDate;

    public HolidayContainer() {
    }

    public HolidayContainer(Site site, int startHour, int startMinute, int durationHour, int durationMinute) {
        this.site = site;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.durationHour = durationHour;
        this.durationMinute = durationMinute;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** The rule's time zone, else the site's: holidays fall on the site's days. */
    @Override
    protected java.util.TimeZone getEffectiveTimeZone() {
        // The site's zone is used only when the rule has no zone of its own and the site has one;
        // otherwise the result is the rule's zone or the JVM default.
        if (getTimeZone() == null && site != null && site.getTimezone() != null && site.getTimezone().getTimeZone() != null) {
            return site.getTimezone().getTimeZone();
        }
        return super.getEffectiveTimeZone();
    }

    private long durationMillis() {
        // Uses long arithmetic; for example, 8 hours 30 minutes gives 510 minutes, or 30,600,000
        // ms.
        return (durationHour * 60L + durationMinute) * 60000L;
    }

    /** The shift on the given day. */
    private DateRange shiftOn(Date day) {
        Calendar cal = Calendar.getInstance(getEffectiveTimeZone());
        cal.setTime(day);
        // The start is a wall-clock time on the holiday's day, but the end adds fixed
        // milliseconds, so a shift crossing a DST change ends an hour earlier or later on the
        // clock.
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new DateRangeImpl(cal.getTime(), new Date(cal.getTimeInMillis() + durationMillis()));
    }

    /** The holiday shifts of the site, in order. */
    private SortedSet<DateRange> allShifts() {
        SortedSet<DateRange> shifts = new TreeSet<DateRange>();
        if (site == null || site.getOrganization() == null) {
            return shifts;
        }
        for (OrgHoliday holiday : site.getOrganization().getHolidays()) {
            // Holidays without a date are skipped, and one without a country applies to the site
            // whatever its country.
            if (holiday.getDate() != null && (holiday.getCountry() == null || holiday.getCountry().equals(site.getCountry()))) {
                DateRange shift = shiftOn(holiday.getDate());
                // A shift starting exactly at the end date is still kept.
                if (endDate == null || !shift.getStartDate().after(endDate)) {
                    shifts.add(shift);
                }
            }
        }
        return shifts;
    }

    /** The shift template: the first holiday shift, or an empty range when there is none. */
    public DateRange getStartRange() {
        SortedSet<DateRange> shifts = allShifts();
        // Callers get an empty range, not null, when there are no shifts.
        return shifts.isEmpty() ? new DateRangeImpl() : shifts.first();
    }

    @Override
    public SortedSet<DateRange> getStartRanges(DateRange window) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        for (DateRange shift : allShifts()) {
            if (shift.overlaps(window)) {
                result.add(shift);
            }
        }
        return result;
    }

    @Override
    public DateRange getPreviousOccurrence(Date date) {
        DateRange found = null;
        for (DateRange shift : allShifts()) {
            // Keeps overwriting, so it ends with the last shift in the set's order that starts
            // strictly before the date.
            if (shift.getStartDate().before(date)) {
                found = shift;
            }
        }
        return found;
    }

    @Override
    public DateRange getNextOccurrence(Date date) {
        for (DateRange shift : allShifts()) {
            if (shift.getStartDate().after(date)) {
                return shift;
            }
        }
        return null;
    }

    @Override
    public DateRange getFirstOccurrence(Date date) {
        // Moving back one millisecond lets a shift that starts exactly at the date count; for
        // example, a shift at 09:00 is found for 09:00 itself.
        return getNextOccurrence(new Date(date.getTime() - 1));
    }

    @Override
    public DateRuleType getDateRuleType() {
        return DateRuleType.HOLIDAYS;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return HolidayContainer.class;
    }
}
