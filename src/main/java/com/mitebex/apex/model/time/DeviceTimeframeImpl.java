/*
 * Holds a device's notification schedule and answers activity questions by delegating to the
 * inherited rules container. isActive and the next and previous lookups ask that container for
 * occurrences, while holiday ends come only from excluded holiday rules. The factory builds a
 * schedule from scratch with one daily rule, and getTimeframeForRange makes a copy bound to a
 * start and end that answers from the same rules.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.location.OrgTimeZone;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The schedule of a device.
 */
public class DeviceTimeframeImpl extends TimeframeImpl implements DeviceTimeframe {
    private static final long serialVersionUID = 1L;

    private Device device;

    /**
     * A timeframe that is always active: one rule of 24 hours from midnight (today, in the time
     * zone), repeated every day for ever. Named like the timeframes the device service makes.
     */
    public static DeviceTimeframe getDefaultTwentyFourSevenTimeframe(OrgTimeZone timeZone, Device device) {
        // Falls back to the JVM zone when no organization zone is given, or when it holds no zone.
        TimeZone zone = timeZone == null || timeZone.getTimeZone() == null ? TimeZone.getDefault() : timeZone.getTimeZone();
        Calendar midnight = Calendar.getInstance(zone);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date start = midnight.getTime();
        // Adding a calendar day keeps the wall-clock midnight, so if today is a DST change day the
        // first range lasts 23 or 25 hours rather than 24.
        midnight.add(Calendar.DATE, 1);
        RepeatingPattern everyDay = new RepeatingPattern(start, midnight.getTime(), Calendar.DATE, 1);
        everyDay.setTimeZoneId(zone.getID());

        DeviceTimeframeImpl timeframe = new DeviceTimeframeImpl();
        // The device must be non-null, since its target name and name build the timeframe's name.
        timeframe.setName("TIMEFRAME - " + device.getTargetName() + " - " + device.getName());
        // When timeZone is null the timeframe itself keeps no zone, although the rule carries the
        // fallback zone's id.
        timeframe.changeTimeZone(timeZone);
        timeframe.setDevice(device);
        timeframe.addIncludeRule(everyDay);
        return timeframe;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void removeIncludeRule(DateRule rule) {
        getRules().removeInclusiveRule(rule);
    }

    @Override
    public boolean hasInclusiveRule(DateRule rule) {
        return getRules().hasInclusiveRule(rule);
    }

    @Override
    public boolean isActive(Date date) {
        return getRules().inRange(date);
    }

    @Override
    public Date getNextActiveTimeframe(Date date) {
        // The date itself is returned when already active, because getNextOccurrence only yields
        // periods starting strictly after it.
        if (isActive(date)) {
            return date;
        }
        DateRange next = getRules().getNextOccurrence(date);
        return next == null ? null : next.getStartDate();
    }

    @Override
    public Date getPreviousActiveTimeframe(Date date) {
        DateRange previous = getRules().getPreviousOccurrence(date);
        return previous == null ? null : previous.getStartDate();
    }

    @Override
    public Date getEndOfHoliday(Date date) {
        // A one-millisecond window [date, date + 1) finds only holiday shifts that overlap that
        // instant, and inRange then confirms the date lies inside.
        DateRange instant = new DateRangeImpl(date, new Date(date.getTime() + 1));
        for (DateRule rule : getExcludedRules()) {
            if (rule instanceof HolidayContainer) {
                for (DateRange holiday : rule.getStartRanges(instant)) {
                    if (holiday.inRange(date)) {
                        return holiday.getEndDate();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void changeTimeZone(OrgTimeZone timeZone) {
        setTimeZone(timeZone == null ? null : timeZone.getTimeZone());
    }

    @Override
    public TimeframeImpl getTimeframeForRange(Date start, Date end) {
        // The copy is handed this timeframe's own rules object, so both answer from the same
        // rules, plus the given start and end.
        DeviceTimeframeImpl copy = new DeviceTimeframeImpl();
        copy.setId(getId());
        copy.setName(getName());
        copy.setRules(getRules());
        copy.setTimeZone(getTimeZone());
        copy.setDevice(device);
        copy.setStartDate(start);
        copy.setEndDate(end);
        return copy;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return DeviceTimeframeImpl.class;
    }
}
