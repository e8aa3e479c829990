package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.GroupableRecipient;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;

/**
 * A coverage shift: a timeframe owned by a group, with a team of workers assigned to it.
 *
 */
public interface CoverageTimeframe extends Timeframe, Comparable<CoverageTimeframe>, Cloneable, AuditableModelObject, DurableModelObject,
        SynchronizableModelObject, AuditServiceRevisionableChangeCaptureObject {

    // true once the shift has members and date rules
    boolean isComplete();
    /**
     * True while the shift has not been persisted, judged by an id of zero.
     */
    boolean isNew();

    Group getOwner();
    void setOwner(Group owner);
    
    Team getWorkerTeam();
    boolean hasWorkerTeam();
    void setWorkerTeam(Team workerTeam);

    boolean hasWorker(GroupableRecipient recipient);
    List<TeamMembership> getWorkers();

    // assignee rotation related fields
    boolean isRotateAssignees();
    void setRotateAssignees(boolean rotateAssignees);
    Integer getRotateAssigneesCount();
    void setRotateAssigneesCount(Integer rotateAssigneesCount);
    AssigneeRotationFrequency getRotateAssigneesFrequency();
    void setRotateAssigneesFrequency(AssigneeRotationFrequency rotateAssigneesFrequency);

    /**
     * Each returns a copy of this shift limited to the requested period, not a live view.
     */
    CoverageTimeframe getScheduleForWeekOf(Date threshold);
    CoverageTimeframe getScheduleForMonthOf(Date threshold);
    CoverageTimeframe getScheduleForDayOf(Date threshold);
    CoverageTimeframe getScheduleForDayOf(Date threshold, TimeZone tz);
    CoverageTimeframe getScheduleForRange(Date start, Date end);

    /** Start of the next shift after the date, or null when there is none. */
    Date getNextActiveTimeframe(Date date);

    /** Start of the latest shift that began before the date, or null when there is none. */
    Date getPreviousActiveTimeframe(Date date);

    /** End of the latest shift that began before the date, or null when there is none. */
    Date getEndOfCurrentTimeframe(Date date);
    /**
     * Removes the range from the first exclusive range collection holding it and reports whether
     * one did.
     */
    boolean removeExclusiveDateRange(DateRange range);

    /**
     * Fails when the shift has no worker team; removals on a shift without a team do nothing.
     */
    void addWorkers(List<GroupableRecipient> newWorkers);
    void removeWorkers(List<GroupableRecipient> oldWorkers);
    void removeAllWorkersOfType(RecipientCategory type);

    void removeAllInclusiveRules();
    void removeInclusiveRuleById(long ruleId);

    void removeAllExclusiveRules();
    void removeExclusiveRuleById(long ruleId);

    void addExcludedDateRange(Date startDate, Date endDate);
    void addExcludedDateRange(DateRange range);

    // setter/getter for covered shift with dates
    DateRange getCoveringShift();
    void setCoveringShift(DateRange coveringShift);

    /**
     * Replaces all inclusive rules with one collection holding only this range, making the shift
     * one-time.
     */
    void setIncludedDateRange(Date startDate, Date endDate);
    DateRange getSingleScheduleDateRange();

    String getWorkersDescription();
    CoverageTimeframe clone();

    boolean isHolidayContainerSchedule();
    boolean isOneTimeSchedule();

    String toXML();
    String toXML(boolean includeTeam);
    Document toDocument();
    Document toDocument(boolean includeTeam);

    void clearOneTimeExclusions();

    Site getSite();
    void setSite(Site site);
    boolean isIncludeSiteHolidays();
    void setIncludeSiteHolidays(boolean includeSiteHolidays);

    DateRule getRepeatingPattern();
    HolidayContainer getHolidayContainer();

    /**
     * Members of the worker team for the given date; empty when there is no team.
     */
    List<TeamMembership> getWorkers(Date date);

    int getMemberCount();

    // returns the one-time date exclusions; never null
    Set<DateRange> getOneTimeExclusions();

    /**
     * Adjusts every exclusive rule except the one whose id matches the changed replacement.
     */
    void resolveExclusionOverlaps(DateRuleContainer changedReplacement, DateRange newInclusion);

    void setUuid(UUID uuid);
    UUID getUuid();

    UUID getGroupUuid();
    void setGroupUuid(UUID groupUuid);

    /**
     * Stamps this shift's uuid on every inclusive and exclusive rule, for rules added without
     * going through addIncludeRule or addExcludeRule.
     */
    void setRulesShiftUuid();
}
