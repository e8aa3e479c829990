package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.TimeZone;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import java.util.Date;
import java.util.SortedSet;
import java.util.UUID;
import org.jdom.Document;

/**
 * A rule that yields date ranges: a set of one-time ranges, a repeating pattern, holidays, or a
 * container of included and excluded rules.
 */
public interface DateRule extends Cloneable, AuditServiceRevisionableChangeCaptureObject {
    long getId();

    String getDescription();

    void setDescription(String description);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isExcludeHolidays();

    void setExcludeHolidays(boolean excludeHolidays);

    DateRuleType getDateRuleType();

    /** The whole occurrences that overlap the window. */
    SortedSet<DateRange> getStartRanges(DateRange window);

    /** The occurrences in the window, cut to it and joined where they touch. */
    SortedSet<DateRange> getDateRanges(DateRange window);

    /** The last occurrence starting before the date. */
    DateRange getPreviousOccurrence(Date date);

    /** The first occurrence starting after the date. */
    DateRange getNextOccurrence(Date date);

    /** The first occurrence starting at or after the date. */
    DateRange getFirstOccurrence(Date date);

    /** Whether an occurrence holds the date. */
    boolean inRange(Date date);

    /**
     * A rule without a zone uses the JVM's default zone in DateRuleImpl.
     */
    void setTimeZone(TimeZone timeZone);

    /** Lets a replacement rule shrink its exclusions where another rule now includes {@code inclusion}. */
    void resolveExclusionOverlaps(DateRule otherRule, DateRange inclusion);

    UUID getShiftUuid();

    void setShiftUuid(UUID shiftUuid);

    UUID getRevisionableObjectUuid();

    void setRevisionableObjectUuid(UUID revisionableObjectUuid);

    /**
     * The rule as XML, rooted at date-rule.
     */
    Document toDocument();

    /**
     * The clone is made by Object.clone in DateRuleImpl.
     */
    DateRule clone() throws CloneNotSupportedException;
}
