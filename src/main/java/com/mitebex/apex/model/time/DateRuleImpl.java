package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.TimeZone;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import org.jdom.Document;
import org.jdom.Element;

/**
 * What date rules share: description, flags, the time zone, the owners' UUIDs, the XML root, and
 * the {@link #normalizer} that joins and subtracts sorted range sets.
 */
public abstract class DateRuleImpl extends AlarmPointModelObject implements DateRule {
    private static final long serialVersionUID = 1L;

    /**
     * RangeNormalizer has no fields, so this one instance serves every rule.
     */
    protected static final RangeNormalizer normalizer = new RangeNormalizer();

    private String description;
    private boolean visible = true;
    private boolean excludeHolidays;
    private TimeZone timeZone;
    private UUID orgUuid;
    private UUID updatedByUuid;
    private UUID shiftUuid;
    private UUID revisionableObjectUuid;

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isExcludeHolidays() {
        return excludeHolidays;
    }

    @Override
    public void setExcludeHolidays(boolean excludeHolidays) {
        this.excludeHolidays = excludeHolidays;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /** The rule's time zone, else the JVM's. */
    protected java.util.TimeZone getEffectiveTimeZone() {
        return timeZone != null ? timeZone : java.util.TimeZone.getDefault();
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

    @Override
    public UUID getShiftUuid() {
        return shiftUuid;
    }

    @Override
    public void setShiftUuid(UUID shiftUuid) {
        this.shiftUuid = shiftUuid;
    }

    @Override
    public UUID getRevisionableObjectUuid() {
        return revisionableObjectUuid;
    }

    @Override
    public void setRevisionableObjectUuid(UUID revisionableObjectUuid) {
        this.revisionableObjectUuid = revisionableObjectUuid;
    }

    @Override
    public SortedSet<DateRange> getDateRanges(DateRange window) {
        // Each whole occurrence is cut to the window, and parts that come out empty are dropped.
        SortedSet<DateRange> cut = new TreeSet<DateRange>();
        for (DateRange range : getStartRanges(window)) {
            if (range.overlaps(window)) {
                DateRange part = range.intersection(window);
                if (!part.isEmptyRange()) {
                    cut.add(part);
                }
            }
        }
        // Joining afterwards merges occurrences that overlap or touch, so 9-12 and 12-15 become
        // 9-15.
        return normalizer.addDateRanges(cut, null);
    }

    @Override
    public boolean inRange(java.util.Date date) {
        // A one-millisecond window at the date asks only for ranges around that instant, and the
        // inRange test below decides.
        DateRange instant = new DateRangeImpl(date, new java.util.Date(date.getTime() + 1));
        for (DateRange range : getStartRanges(instant)) {
            if (range.inRange(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the range out of the rule's occurrences; only a set of one-time ranges can, so other
     * rules answer false (nothing taken out).
     */
    public boolean substractRange(DateRange range) {
        return false;
    }

    /** Rules keep their occurrences as they are unless they are replacement rules. */
    @Override
    public void resolveExclusionOverlaps(DateRule otherRule, DateRange inclusion) {
    }

    /** A document whose root, {@code <date-rule>}, carries the description; kinds add their content. */
    @Override
    public Document toDocument() {
        Element root = new Element("date-rule");
        Element description = new Element("description");
        description.setText(getDescription());
        root.addContent(description);
        return new Document(root);
    }

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the time zone and description
        // objects.
        return (DateRule) super.clone();
    }

    /**
     * Joins and subtracts sets of ranges, keeping them sorted.
     */
    protected static class RangeNormalizer {

        /** The ranges together with those already in {@code into} (may be null), overlapping and touching ones joined. */
        public SortedSet<DateRange> addDateRanges(Set<DateRange> ranges, SortedSet<DateRange> into) {
            // The sort works on this list, so neither argument set is reordered or changed.
            List<DateRange> all = new ArrayList<DateRange>(ranges);
            if (into != null) {
                all.addAll(into);
            }
            // Natural ordering of DateRange; the merge relies on ranges coming in order of start.
            all.sort(null);
            SortedSet<DateRange> result = new TreeSet<DateRange>();
            DateRange current = null;
            for (DateRange range : all) {
                // A start at or before the current end means the ranges overlap or touch, so they
                // are joined.
                if (current != null && !range.getStartDate().after(current.getEndDate())) {
                    // A range lying inside the current one leaves the current end unchanged.
                    if (range.getEndDate().after(current.getEndDate())) {
                        current.setEndDate(range.getEndDate());
                    }
                } else {
                    if (current != null) {
                        result.add(current);
                    }
                    // A copy, because its end date is extended in place, which keeps the caller's
                    // ranges unchanged.
                    current = new DateRangeImpl(range);
                }
            }
            // Empty input gives an empty result.
            if (current != null) {
                result.add(current);
            }
            return result;
        }

        /** What of {@code from} no range of {@code minus} covers; untouched ranges are kept as they are. */
        public SortedSet<DateRange> subtractDateRanges(SortedSet<DateRange> from, Set<DateRange> minus) {
            SortedSet<DateRange> result = new TreeSet<DateRange>();
            for (DateRange range : from) {
                // Each range is cut by every range of minus in turn, and a cut in the middle
                // splits a part in two.
                Collection<DateRange> parts = new ArrayList<DateRange>();
                parts.add(range);
                for (DateRange cut : minus) {
                    Collection<DateRange> next = new ArrayList<DateRange>();
                    for (DateRange part : parts) {
                        if (part.overlaps(cut)) {
                            next.addAll(part.subtract(cut));
                        } else {
                            next.add(part);
                        }
                    }
                    parts = next;
                }
                // The parts are added without being joined again.
                result.addAll(parts);
            }
            return result;
        }
    }
}
