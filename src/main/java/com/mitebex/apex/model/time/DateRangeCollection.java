package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;
import org.jdom.Document;
import org.jdom.Element;

public class DateRangeCollection extends DateRuleImpl
{
    public String toXML()
    {
        return JDOMUtility.getXMLOutputter(true).outputString(toDocument());
    }

    public org.jdom.Document toDocument()
    {
        // The parent builds the root, and the collection's own element is added beneath it.
        org.jdom.Document jdomDoc = super.toDocument();
        Element rootElem = jdomDoc.getRootElement();
        Element dateRangeCollection = new Element("date-range-collection");
        rootElem.addContent(dateRangeCollection);

        Element xmlAttr = new Element("name");
        // The name element carries getDescription(), not the separate name field.
        xmlAttr.setText(getDescription());
        dateRangeCollection.addContent(xmlAttr);

        Set<DateRange> dateRanges = getAllDateRanges();
        // The ranges element is written only when at least one range exists, so an empty
        // collection has just a name.
        if (!dateRanges.isEmpty())
        {
            Element ranges = new Element("ranges");
            dateRangeCollection.addContent(ranges);

            for (DateRange dateRange : getAllDateRanges())
            {
                Date startDate = dateRange.getStartDate();
                Date endDate = dateRange.getEndDate();

                Element range = new Element("range");
                ranges.addContent(range);

                // A single-day range writes its start and end times and then one shared date taken
                // from the start date. A multi-day range gives both start and end their own date
                // and time.
                if (dateRange.hasSingleDayCoverage())
                {
                    Element start = new Element("start");
                    range.addContent(start);

                    Element time = new Element("time");
                    start.addContent(time);

                    Element hour = new Element("hour");
                    hour.setText(getDateProperty(startDate, Calendar.HOUR_OF_DAY));
                    time.addContent(hour);

                    Element minute = new Element("minute");
                    minute.setText(getDateProperty(startDate, Calendar.MINUTE));
                    time.addContent(minute);

                    Element end = new Element("end");
                    range.addContent(end);

                    Element endTime = new Element("time");
                    end.addContent(endTime);

                    Element endHour = new Element("hour");
                    endHour.setText(getDateProperty(endDate, Calendar.HOUR_OF_DAY));
                    endTime.addContent(endHour);

                    Element endMinute = new Element("minute");
                    endMinute.setText(getDateProperty(endDate, Calendar.MINUTE));
                    endTime.addContent(endMinute);

                    Element date = new Element("date");
                    range.addContent(date);

                    Element year = new Element("year");
                    year.setText(getDateProperty(startDate, Calendar.YEAR));
                    date.addContent(year);

                    Element month = new Element("month");
                    // The offset of 1 turns Calendar's zero-based month into a calendar month, so
                    // June (field value 5) becomes "06".
                    month.setText(getDateProperty(startDate, Calendar.MONTH, 1));
                    date.addContent(month);

                    Element day = new Element("day");
                    day.setText(getDateProperty(startDate, Calendar.DAY_OF_MONTH));
                    date.addContent(day);
                }
                else
                {
                    Element start = new Element("start");
                    range.addContent(start);

                    Element date = new Element("date");
                    start.addContent(date);

                    Element year = new Element("year");
                    year.setText(getDateProperty(startDate, Calendar.YEAR));
                    date.addContent(year);

                    Element month = new Element("month");
                    month.setText(getDateProperty(startDate, Calendar.MONTH, 1));
                    date.addContent(month);

                    Element day = new Element("day");
                    day.setText(getDateProperty(startDate, Calendar.DAY_OF_MONTH));
                    date.addContent(day);

                    Element time = new Element("time");
                    start.addContent(time);

                    Element hour = new Element("hour");
                    hour.setText(getDateProperty(startDate, Calendar.HOUR_OF_DAY));
                    time.addContent(hour);

                    Element minute = new Element("minute");
                    minute.setText(getDateProperty(startDate, Calendar.MINUTE));
                    time.addContent(minute);

                    Element end = new Element("end");
                    range.addContent(end);

                    Element endDateElement = new Element("date");
                    end.addContent(endDateElement);

                    Element endYear = new Element("year");
                    endYear.setText(getDateProperty(endDate, Calendar.YEAR));
                    endDateElement.addContent(endYear);

                    Element endMonth = new Element("month");
                    endMonth.setText(getDateProperty(endDate, Calendar.MONTH, 1));
                    endDateElement.addContent(endMonth);

                    Element endDay = new Element("day");
                    endDay.setText(getDateProperty(endDate, Calendar.DAY_OF_MONTH));
                    endDateElement.addContent(endDay);

                    Element endTime = new Element("time");
                    end.addContent(endTime);

                    Element endHour = new Element("hour");
                    endHour.setText(getDateProperty(endDate, Calendar.HOUR_OF_DAY));
                    endTime.addContent(endHour);

                    Element endMinute = new Element("minute");
                    endMinute.setText(getDateProperty(endDate, Calendar.MINUTE));
                    endTime.addContent(endMinute);
                }
            }
        }

        return jdomDoc;
    }

    /**
     * The time zone passed in is ignored, and the XML fields come from the JVM default calendar in
     * getDateProperty.
     */
    @Override
    public void setTimeZone(final TimeZone timeZone) {
        // Intentionally a no-op.
    }

    /**
     * Returns the raw field, zero-padded to two digits.
     */
    public String getDateProperty(Date date, int calendarField)
    {
        return getDateProperty(date, calendarField, 0);
    }

    /**
     * Uses the default Calendar.getInstance(), so values follow the JVM default zone and locale. A
     * null date yields null, not text.
     */
    private String getDateProperty(Date date, int calendarField, int offset)
    {
        if( date != null )
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            String value = Integer.toString(cal.get(calendarField) + offset);
            // Pads only single digits. Minute 5 becomes "05", while year 2024 or day 17 stay
            // unchanged.
            if( value.length() < 2 )
                value = "0" + value;

            return value;
        }

        return null;
    }

    /** Returns the date ranges, sorted, that overlap the given DateRange */
    public SortedSet<DateRange> getStartRanges(DateRange dates)
    {
        final SortedSet<DateRange> filteredSet = new TreeSet<DateRange>();

        for(DateRange currRange : getDateRanges())
            if(dates.overlaps(currRange))
                filteredSet.add(currRange);

        return filteredSet;
    }

    /** Returns the date ranges that are within this DateRange, but truncated to be within this DateRange */
    public SortedSet<DateRange> getDateRanges(DateRange dates)
    {
        // Each overlapping range is clipped to the argument through intersection. Empty results
        // are dropped, and the clipped pieces go through the same normalizer that
        // getCoalescedDateRanges uses.
        final SortedSet<DateRange> filteredSet = new TreeSet<DateRange>();

        for(DateRange currRange : getDateRanges())
        {
            if(currRange.overlaps(dates))
            {
                DateRange truncatedRange = currRange.intersection(dates);

                if(!truncatedRange.isEmptyRange())
                    filteredSet.add(truncatedRange);
            }
        }

        return normalizer.addDateRanges(filteredSet, null);
    }

    public boolean inRange(final Date checkDate)
    {
        // Null entries are skipped, and an empty collection returns false.
        for(DateRange currRange : getDateRanges())
            if( currRange != null && currRange.inRange(checkDate) )
                return true;

        return false;
    }

    /** Find the start date range that is closes to a date without going over that date. */
    public DateRange getPreviousOccurrence(Date targetDate)
    {
        DateRange closestRange = null;
        // The search starts at the epoch, so a range starting at or before 1970-01-01 is never
        // chosen. Only starts strictly before the target count.
        Date closestDate = new Date(0);

        for(DateRange currRange : getDateRanges())
        {
            if( currRange != null )
            {
                Date startDate = currRange.getStartDate();

                if ((startDate.getTime() < targetDate.getTime()) &&
                    (startDate.getTime() > closestDate.getTime()))
                {
                    closestDate = startDate;
                    closestRange = currRange;
                }
            }
        }

        return closestRange;
    }

    /** Find the date range whose start date is closest to, and strictly after, a date. */
    public DateRange getNextOccurrence(Date targetDate)
    {
        DateRange closestRange = null;
        // Long.MAX_VALUE is the starting point, and any real start is earlier. Both comparisons
        // are strict, so a start equal to the target is excluded, and on a tie the first one found
        // in the set's unordered iteration wins.
        Date closestDate = new Date(Long.MAX_VALUE);

        for(DateRange currRange : getDateRanges())
        {
            if( currRange != null )
            {
                Date startDate = currRange.getStartDate();

                if ((startDate.getTime() > targetDate.getTime()) &&
                    (startDate.getTime() < closestDate.getTime()))
                {
                    closestDate = startDate;
                    closestRange = currRange;
                }
            }
        }

        return closestRange;
    }

    /**
     * Finds the first occurence of a date range after or equal to the given target date.
     */
    public DateRange getFirstOccurrence(Date targetDate)
    {
        DateRange closestRange = null;
        Date closestDate = new Date(Long.MAX_VALUE);

        for(DateRange currRange : getDateRanges())
        {
            if( currRange != null )
            {
                Date startDate = currRange.getStartDate();

                // Unlike getNextOccurrence, a start equal to the target counts. Because of the <=
                // against the current best, the last of several equal starts wins.
                if ((startDate.compareTo(targetDate) >= 0) &&
                    (startDate.compareTo(closestDate) <= 0))
                {
                    closestDate = startDate;
                    closestRange = currRange;
                }
            }
        }

        return closestRange;
    }

    public Iterator<DateRange> getIterator()
    {
        // Iterates the live set, so a removal made through this iterator changes the collection.
        return getDateRanges().iterator();
    }

    public void addDateRange(final DateRange dateRange)
    {
        if(dateRange != null)
        {
            Set<DateRange> dateRanges = getDateRanges();
            // Stamps this collection's org and shift UUIDs onto the range before storing it, which
            // changes the caller's object.
            dateRange.setOrgUuid(getOrgUuid());
            dateRange.setShiftUuid(getShiftUuid());
            dateRanges.add(dateRange);
        }
    }

    public void addAllRanges(final DateRangeCollection dateRanges)
    {
        if(dateRanges != null)
        {
            // Copies ranges as they are, without the UUID stamping that addDateRange applies.
            getDateRanges().addAll(dateRanges.getDateRanges());
        }
    }

    public void addAllRanges(final SortedSet<DateRange> dateRanges)
    {
        if(dateRanges != null)
        {
            getDateRanges().addAll(dateRanges);
        }
    }

    public boolean hasDateRange(final DateRange categoryRange)
    {
        if(categoryRange != null)
        {
            Set<DateRange> dateRanges = getDateRanges();
            // Membership relies on DateRange's equals and hashCode, because the backing set is a
            // HashSet.
            return dateRanges.contains(categoryRange);
        }

        return false;
    }

    public void removeDateRange(final DateRange categoryRange)
    {
        if(categoryRange != null)
        {
            Set<DateRange> dateRanges = getDateRanges();
            dateRanges.remove(categoryRange);
        }
    }

    private Set<DateRange> getDateRanges()
    {
        return dateRanges;
    }

    public void setDateRanges(final Set<DateRange> dateRanges)
    {
        // Stores the caller's set itself, so later additions and removals act on that same set.
        this.dateRanges = dateRanges;
    }

    /** Gets all of the date ranges for this rule */
    public Set<DateRange> getAllDateRanges()
    {
        // Returns the live backing set, not a copy.
        return getDateRanges();
    }

    /** Returns a sorted, coalesced list of DateRanges */
    public SortedSet<DateRange> getCoalescedDateRanges()
    {
        return normalizer.addDateRanges(dateRanges, null);
    }

    // Instance variables
    private static final long serialVersionUID = -6761629451735646930L;
    /**
     * Starts empty, and every query here reads this one set.
     */
    private Set<DateRange> dateRanges = new HashSet<DateRange>();
    private String name;

    /** Get the name of this category */
    public String getName()
    {
        return name;
    }

    /** Set the name of this category */
    public void setName(String name)
    {
        this.name = name;
    }

    /** This will return the type that this set represents */
    public DateRuleType getType()
    {
        return DateRuleType.RANGES;
    }

    /** This will return the type that this set represents */
    @Override
    public DateRuleType getDateRuleType()
    {
        return DateRuleType.RANGES;
    }

    /**
     * RANGES is the only type this class accepts, and getType and getDateRuleType return it as a
     * constant. Any other value throws.
     */
    protected void setDateRuleType(DateRuleType dateRuleType)
    {
        if( dateRuleType != DateRuleType.RANGES )
        {
            throw new AlarmPointBadStateArgumentException(logString(LogMessages.INVALID_DATE_RULE));
        }
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return DateRangeCollection.class;
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelObject obj)
    {
        // Equality looks only at the sets of ranges. Name, description and other rule settings do
        // not take part.
        if (!(obj instanceof DateRangeCollection))
        {
            return false;
        }
        DateRangeCollection that = (DateRangeCollection)obj;

        boolean result =
            ObjectUtils.equals(this.getAllDateRanges(), that.getAllDateRanges())
        ;

        return result;
    }

    @Override
    protected int unsavedHashCode()
    {
        int result;
        Set<DateRange> allDateRanges = getAllDateRanges();
        // Matches unsavedEquals: the hash comes from the range set alone, and a null set gives 0.
        result = (allDateRanges == null)? 0 : allDateRanges.hashCode();
        return result;
    }


    //-------- Start DateRuleImpl implementation

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        final DateRangeCollection dateRangeCollection = new DateRangeCollection();

        dateRangeCollection.setName(getName());
        dateRangeCollection.setDescription(getDescription());
        dateRangeCollection.setVisible(isVisible());
        dateRangeCollection.setExcludeHolidays(isExcludeHolidays());
        // The org UUID is set before the loop, so each cloned range that addDateRange stamps gets
        // this same org UUID. Its shift UUID comes from the new collection's own getShiftUuid.
        dateRangeCollection.setOrgUuid(getOrgUuid());

        for (DateRange dateRange: this.dateRanges) {
            // Each range is cloned, so editing the copy's ranges leaves this collection untouched.
            dateRangeCollection.addDateRange(dateRange.clone());
        }

        return dateRangeCollection;
    }

    /**
     * Subtracts a daterange from a series of dateranges, taking into consideration if the
     * daterange should be split in two (middle of a ranges) or truncated
     */
    @Override
    public boolean substractRange(final DateRange subDateRange) {
        // Deletions and insertions are collected first and applied after the loop. Changing the
        // HashSet while iterating over it would make the iterator throw
        // ConcurrentModificationException.
        final Set<DateRange> toDelete = new HashSet<DateRange>();
        final Set<DateRange> toInsert = new HashSet<DateRange>();
        for (DateRange i: this.dateRanges) {
            // Ranges that this check reports as before or after the subtracted span are left
            // alone. The remaining branches handle the cases that overlap.
            if (i.beforeOrEqual(subDateRange.getStartDate()) || i.afterOrEqual(
                subDateRange.getEndDate())) {
                //this is outside range, skip
            } else if (i.afterOrEqual(subDateRange.getStartDate()) && i.beforeOrEqual(
                subDateRange.getEndDate())) {
                // A range lying wholly within the subtracted span is removed.
                toDelete.add(i);
            } else if (i.getStartDate().compareTo(subDateRange.getStartDate()) <= 0 && i.getEndDate().compareTo(
                subDateRange.getEndDate()) <= 0) {
                //we overlap at the end, so just truncate.
                //note we start before the subDateRange start and end before its end
                i.setEndDate(subDateRange.getStartDate());
            } else if (i.getStartDate().compareTo(subDateRange.getStartDate()) >= 0 && i.getEndDate().compareTo(
                subDateRange.getEndDate()) >= 0) {
                //we overlap at the beginning, so just truncate.
                //note we start after the subDateRange start and end after its end
                i.setStartDate(subDateRange.getEndDate());
            } else {
                // This point is reached when a range encloses the subtracted span. For 8:00–18:00
                // minus 10:00–14:00, the range becomes 8:00–10:00 and a new 14:00–18:00 range is
                // queued for insertion.
                final Date oldEnd = i.getEndDate();
                i.setEndDate(subDateRange.getStartDate());
                //need to split in 2 now
                toInsert.add(new DateRangeImpl(subDateRange.getEndDate(), oldEnd));
            }

        }

        // Truncated ranges were already changed in place, so only whole removals and split-off
        // tails remain to apply.
        this.dateRanges.removeAll(toDelete);

        //note: potential problem: once we add a range, in theory we should go through them all to truncate
        //but that happens elsewhere so we should be ok.
        this.dateRanges.addAll(toInsert);

        // The result is true on every path.
        return true;
    }

    /**
     * Moves the ranges of this rule that overlap the given dateRange into the first
     * date range collection among the other rule's exclusive rules.  May be overidden in
     * subclasses if additional work needs to occur if an exception
     * is excluded as a result of a dateranges exclusion.
     */
    public void resolveExclusionOverlaps(final DateRule otherRule, final DateRange dateRange)
    {
        // Only container rules have exclusive rules to receive the overlaps. For any other rule,
        // nothing happens.
        if(!(otherRule instanceof DateRuleContainer)) return;

        // The clipped overlaps are computed into a separate set first, so subtracting from this
        // collection inside the loop does not disturb the iteration.
        final SortedSet<DateRange> overlaps = getDateRanges(dateRange);

        if(overlaps.isEmpty()) return;

        for (final DateRange overlap: overlaps) {
            //remove the range from us
            substractRange(overlap);
            //and, add it to the first exclusive daterange collection
            for (final DateRule otherExclusion: ((DateRuleContainer) otherRule).getExclusiveRules()) {
                // Only the first DateRangeCollection among the exclusive rules receives the piece,
                // and addDateRange stamps it with that collection's UUIDs. If there is none, the
                // piece is just removed from this collection.
                if (otherExclusion instanceof DateRangeCollection) {
                    ((DateRangeCollection) otherExclusion).addDateRange(overlap);
                    break;
                }
            }
        }
    }


}
