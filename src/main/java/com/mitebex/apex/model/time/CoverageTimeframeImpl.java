/*
 * Models a coverage shift as a timeframe whose inclusive and exclusive date rules come from the
 * inherited rule container, plus a worker team, an owning group, assignee rotation settings, and
 * sync and deletion fields. Worker operations all go through the worker team and treat a missing
 * team as empty, except addWorkers, which throws. Rule access goes through getRules,
 * addIncludeRule and addExcludeRule, which stamp the shift UUID and organisation UUID onto the
 * container or rule, so rules stay tied to this shift. Week, month, day and range views are clones
 * cut to a date range. One-time and holiday schedules take their start and end from their
 * inclusive rules instead of the stored dates.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.GroupableRecipient;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base implementation of a CoverageTimeframe.
 *
 */
public class CoverageTimeframeImpl extends TimeframeImpl implements CoverageTimeframe, SynchronizableModelObject {
    private static final long serialVersionUID = -8230492278901705788L;

    private Team workerTeam;
    private Group owner;

    // assignee rotation related fields
    private boolean rotateAssignees = false;
    private Integer rotateAssigneesCount;
    private AssigneeRotationFrequency rotateAssigneesFrequency;

    private DateRange coveringShift;

    private Long webUpdated;
    /**
     * -1 marks a live shift; any other value marks it deleted and holds the id it had when
     * setIsDeleted(true) ran.
     */
    private Long deletedId = -1L;
    private String externalKey;
    private boolean externallyOwned;
    private Timestamp lastSyncDate;

    /**
     * Each new instance gets a random UUID, so clones made through clone() get a fresh identity
     * rather than the source's.
     */
    private UUID uuid = UUID.randomUUID();
    private UUID version;
    private UUID orgUuid;
    private UUID updatedByUuid;
    private UUID groupUuid;

    /**
     * Stored count, set separately from the worker team; isComplete and clone read it, not the
     * team's actual members.
     */
    private int memberCount;

    public CoverageTimeframeImpl() {
        super();
    }

    @Override
    public boolean isComplete() {
        // Completeness needs a positive stored member count and a non-null container with at least
        // one rule; a shift with 3 members but no rules is incomplete.
        boolean hasMembers = false;
        if (getMemberCount() > 0) {
            hasMembers = true;
        }

        DateRuleContainer rules = getRules();

        return hasMembers && ((rules != null) && rules.hasRules());
    }

    @Override
    public boolean isNew() {
        // An id of 0 means the shift has not been given an id yet.
        return (getId() == 0);
    }

    @Override
    public boolean isRotateAssignees() {
        return rotateAssignees;
    }

    @Override
    public void setRotateAssignees(boolean rotateAssignees) {
        this.rotateAssignees = rotateAssignees;
    }

    @Override
    public Integer getRotateAssigneesCount() {
        return rotateAssigneesCount;
    }

    @Override
    public void setRotateAssigneesCount(Integer rotateAssigneesCount) {
        // The count also drives the rotation flag: 3 turns rotation on, while 0, a negative number
        // or null turns it off, overriding any earlier setRotateAssignees call.
        this.rotateAssigneesCount = rotateAssigneesCount;
        if (getRotateAssigneesCount() != null && getRotateAssigneesCount() > 0) {
            setRotateAssignees(true);
        } else {
            setRotateAssignees(false);
        }
    }

    @Override
    public AssigneeRotationFrequency getRotateAssigneesFrequency() {
        return rotateAssigneesFrequency;
    }

    @Override
    public void setRotateAssigneesFrequency(AssigneeRotationFrequency rotateAssigneesFrequency) {
        this.rotateAssigneesFrequency = rotateAssigneesFrequency;
    }

    @Override
    public boolean isOneTimeSchedule() {
        // getInclusiveRules is dereferenced without a null check, so the container must return a
        // set, even if empty.
        Set<DateRule> includedRules = getRules().getInclusiveRules();
        Set<DateRule> excludedRules = getRules().getExclusiveRules();
        // One-time means at least one inclusive rule, no exclusive rules, and the first inclusive
        // rule from iteration is a DateRangeCollection; any exclusion makes this false.
        if (!includedRules.isEmpty() && (excludedRules == null || excludedRules.isEmpty())) {
            DateRule rule = includedRules.iterator().next();
            return (rule instanceof DateRangeCollection);
        }
        return false;
    }

    @Override
    public Date getNextActiveTimeframe(Date date) {
        // Delegates to the rule container and reduces the occurrence to its start; null passes
        // through when nothing follows.
        DateRange next = getRules().getNextOccurrence(date);
        return next == null ? null : next.getStartDate();
    }

    @Override
    public Date getPreviousActiveTimeframe(Date date) {
        DateRange previous = getRules().getPreviousOccurrence(date);
        return previous == null ? null : previous.getStartDate();
    }

    @Override
    public Date getEndOfCurrentTimeframe(Date date) {
        // Uses the same occurrence as getPreviousActiveTimeframe, but returns its end, so the
        // result can lie before the date if that shift is already over.
        DateRange previous = getRules().getPreviousOccurrence(date);
        return previous == null ? null : previous.getEndDate();
    }

    @Override
    public boolean isHolidayContainerSchedule() {
        return getHolidayContainer() != null;
    }

    @Override
    public void addExcludedDateRange(Date startDate, Date endDate) {
        DateRange range = new DateRangeImpl();
        range.setStartDate(startDate);
        range.setEndDate(endDate);

        // Stamping the shift and organisation UUIDs before adding ties the exclusion to this
        // shift; the other overload does the same for a caller's range.
        range.setShiftUuid(getUuid());
        range.setOrgUuid(getOrgUuid());

        addExcludeDateRange(range);
    }

    @Override
    public void addExcludedDateRange(DateRange range) {
        range.setShiftUuid(getUuid());
        range.setOrgUuid(getOrgUuid());

        addExcludeDateRange(range);
    }

    @Override
    public void setIncludedDateRange(Date startDate, Date endDate) {
        // Builds a range with this shift's identifiers and replaces all inclusive rules with it
        // through setSingleScheduleDateRange.
        DateRange range = new DateRangeImpl();
        range.setStartDate(startDate);
        range.setEndDate(endDate);
        range.setShiftUuid(getUuid());
        range.setOrgUuid(getOrgUuid());

        setSingleScheduleDateRange(range);
    }

    @Override
    public DateRange getSingleScheduleDateRange() {
        // With no inclusive rules this returns a blank new range, never null; otherwise the first
        // rule is cast, so callers must only use it where that rule is a DateRangeCollection, as
        // isOneTimeSchedule checks.
        Set<DateRule> includedRules = getRules().getInclusiveRules();
        DateRange range = new DateRangeImpl();
        if (includedRules.isEmpty() == false) {
            DateRangeCollection ranges = (DateRangeCollection) includedRules.iterator().next();
            range = ranges.getAllDateRanges().iterator().next();
        }
        return range;
    }

    public DateRange getHolidayScheduleDateRange() {
        // Same pattern as above, but takes the first HolidayContainer among the inclusive rules.
        Set<DateRule> includedRules = getRules().getInclusiveRules();
        DateRange range = new DateRangeImpl();
        // Returns a blank range, not null, when there are no inclusive rules or no holiday
        // container.
        HolidayContainer holiday = getHolidayContainer();
        if (includedRules.isEmpty() == false && holiday != null) {
            range = holiday.getStartRange();
        }
        return range;
    }

    public void setSingleScheduleDateRange(DateRange range) {
        DateRangeCollection ranges = new DateRangeCollection();
        ranges.addDateRange(range);
        // clear out the current inclusive rules, because we always set a single range
        getRules().removeAllInclusiveRules();
        addIncludeRule(ranges);
    }

    @Override
    public CoverageTimeframe getScheduleForWeekOf(Date threshold) {
        // The cast requires the parent's result to be an instance of this class; these view
        // methods keep the parent's result as is and only cast it.
        return (CoverageTimeframeImpl) super.getTimeframeForWeekOf(threshold);
    }

    @Override
    public CoverageTimeframe getScheduleForMonthOf(Date threshold) {
        return (CoverageTimeframeImpl) super.getTimeframeForMonthOf(threshold);
    }

    @Override
    public CoverageTimeframe getScheduleForDayOf(Date threshold) {
        return (CoverageTimeframeImpl) super.getTimeframeForDayOf(threshold);
    }

    @Override
    public CoverageTimeframe getScheduleForDayOf(Date threshold, TimeZone timeZone) {
        return (CoverageTimeframeImpl) super.getTimeframeForDayOf(threshold, timeZone);
    }

    @Override
    public CoverageTimeframe getScheduleForRange(Date start, Date end) {
        // Unlike the other view methods, this one copies the owner and derives the group and
        // organisation UUIDs from it, so the owner and its organization must be non-null.
        CoverageTimeframeImpl schedule = (CoverageTimeframeImpl) getTimeframeForRange(start, end);
        schedule.setOwner(getOwner());
        schedule.setGroupUuid(getOwner().getUUID());
        schedule.setOrgUuid(getOwner().getOrganization().getCustomerId());
        return schedule;
    }

    @Override
    public TimeframeImpl getTimeframeForRange(Date start, Date end) {
        // clone() leaves the id and owner unset, so the id is copied back here; the copy keeps its
        // fresh UUID.
        TimeframeImpl cloneSchedule = (TimeframeImpl) clone();      
        // clone() does not copy the externally owned flag
        ((SynchronizableModelObject)cloneSchedule).setExternallyOwned(this.isExternallyOwned());
        cloneSchedule.setId(getId());
        cloneSchedule.setName(getName());
        cloneSchedule.setStartDate(start);
        cloneSchedule.setEndDate(end);
        // Site and the site-holiday flag live on the rule container, which clone() builds anew, so
        // they are carried over by hand.
        cloneSchedule.getRules().setSite(getRules().getSite());
        cloneSchedule.getRules().setIncludeSiteHolidays(getRules().isIncludeSiteHolidays());
        return cloneSchedule;
    }


    @Override
    public void removeAllInclusiveRules() {
        // Removal goes through the iterator, so the set the parent returns must support iterator
        // removal for this to work.
        Iterator<DateRule> iter = getIncludedRules().iterator();
        while (iter.hasNext()) {
            iter.next();
            iter.remove();
        }
    }

    @Override
    public void removeInclusiveRuleById(long ruleId) {
        Iterator<DateRule> iter = getIncludedRules().iterator();
        while (iter.hasNext()) {
            DateRule rule = iter.next();
            // Every rule with a matching id is removed, not just the first; no match leaves the
            // rules unchanged.
            if (rule.getId() == ruleId) {
                iter.remove();
            }
        }
    }

    @Override
    public void removeAllExclusiveRules() {
        Iterator<DateRule> iter = getExcludedRules().iterator();
        while (iter.hasNext()) {
            iter.next();
            iter.remove();
        }
    }

    @Override
    public void removeExclusiveRuleById(long ruleId) {
        Iterator<DateRule> iter = getExcludedRules().iterator();
        while (iter.hasNext()) {
            DateRule rule = iter.next();
            if (rule.getId() == ruleId) {
                iter.remove();
            }
        }
    }

    @Override
    public boolean removeExclusiveDateRange(DateRange range) {
        // Only the first DateRangeCollection that holds the range loses it; the return value tells
        // whether any did.
        for (DateRule rule : getRules().getExclusiveRules()) {
            if (rule instanceof DateRangeCollection && ((DateRangeCollection) rule).hasDateRange(range)) {
                ((DateRangeCollection) rule).removeDateRange(range);
                return true;
            }
        }
        return false;
    }

    @Override
    public void addWorkers(List<GroupableRecipient> newWorkers) {
        Team scheduleTeam = getWorkerTeam();
        if (scheduleTeam == null) {
            // Adding without a team fails, while removeWorkers and removeAllWorkersOfType quietly
            // do nothing in that case.
            throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_WK));
        } else {
            scheduleTeam.addMembers(newWorkers);
        }
    }

    @Override
    public void removeWorkers(List<GroupableRecipient> oldWorkers) {
        Team scheduleTeam = getWorkerTeam();
        if (scheduleTeam != null) {
            for (GroupableRecipient oldWorker : oldWorkers) {
                scheduleTeam.removeMember(oldWorker);
            }
        }
    }

    @Override
    public void removeAllWorkersOfType(RecipientCategory type) {
        Team scheduleTeam = getWorkerTeam();
        if (scheduleTeam != null) {
            scheduleTeam.removeAllMembersOfType(type);
        }
    }

    @Override
    public List<TeamMembership> getWorkers() {
        Team team = getWorkerTeam();
        if (team == null) {
            // A fresh empty list is returned when there is no team, so callers never get null but
            // cannot add to the team through it.
            return new ArrayList<TeamMembership>();
        }
        return team.getMembers();
    }

    @Override
    public List<TeamMembership> getWorkers(Date date) {
        Team team = getWorkerTeam();
        if (team == null) {
            return new ArrayList<TeamMembership>();
        }
        return team.getMembers(date);
    }

    @Override
    public Team getWorkerTeam() {
        return workerTeam;
    }

    @Override
    public void setWorkerTeam(Team workerTeam) {
        this.workerTeam = workerTeam;
    }

    @Override
    public boolean hasWorkerTeam() {
        return getWorkerTeam() != null;
    }

    @Override
    public boolean hasWorker(GroupableRecipient recipient) {
        if (recipient == null) {
            // A null recipient is rejected before the team check, so it throws even on a shift
            // without a team.
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_CHK_WK));
        }
        if (getWorkerTeam() == null) {
            return false;
        }
        // Membership is checked through hasMemberTraversed, not a direct list lookup.
        return getWorkerTeam().hasMemberTraversed(recipient);
    }

    @Override
    public Group getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Group owner) {
        this.owner = owner;
    }

    @Override
	public DateRange getCoveringShift() {
		return coveringShift;
	}

	@Override
	public void setCoveringShift(DateRange coveringShift) {
		this.coveringShift = coveringShift;
	}

	@Override
    public void clearOneTimeExclusions() {
        // Null here means no DateRangeCollection among the exclusions, and then nothing is
        // touched.
        Set<DateRange> shifts = getAllOneTimeExclusions();
        if (shifts != null) {
            // The owner must be set; it drops the same ranges first, and then every exclusive rule
            // is cleared, not only the collection they came from.
            getOwner().removeOneTimeShifts(shifts);
            getExcludedRules().clear();
        }
    }

    private Set<DateRange> getAllOneTimeExclusions() {
        // Only the first DateRangeCollection among the exclusive rules is read; ranges in any
        // later collection are not returned.
        for (DateRule rule : getRules().getExclusiveRules()) {
            if (rule instanceof DateRangeCollection) {
                return ((DateRangeCollection) rule).getAllDateRanges();
            }
        }
        return null;
    }

    @Override
    public void setName(String name) {
        // Names containing a vertical bar are refused; null is allowed through to the parent.
        if (name != null && name.indexOf("|") != -1) {
            throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_SCH_NAME));
        }
        super.setName(name);
    }

    @Override
    public int compareTo(CoverageTimeframe schedule) {
        if (schedule == null) {
            // A null argument throws ClassCastException instead of returning a value.
            throw new ClassCastException("Cannot compare to a NULL object.");
        }
        // Names compare case-insensitively, so "night" and "Night" are equal, and a missing name
        // on either side also counts as equal.
        if (getName() != null && schedule.getName() != null) {
            return getName().compareToIgnoreCase(schedule.getName());
        } else {
            return 0;
        }
    }

    @Override
    public Date getStartDate() {
        // Order matters: a one-time schedule wins over a holiday container, and only other shifts
        // use the stored start date.
        if (isOneTimeSchedule()) {
            return getSingleScheduleDateRange().getStartDate();
        } else if (isHolidayContainerSchedule()) {
            return getHolidayScheduleDateRange().getStartDate();
        } else {
            return super.getStartDate();
        }
    }

    @Override
    public Date getEndDate() {
        if (isOneTimeSchedule()) {
            return getSingleScheduleDateRange().getEndDate();
        } else if (isHolidayContainerSchedule()) {
            // The end comes from the holiday container itself, while the start comes from its
            // start range.
            return getHolidayContainer().getEndDate();
        } else {
            return super.getEndDate();
        }
    }

    @Override
    public String toXML() {
        return toXML(false);
    }

    @Override
    public String toXML(boolean includeTeam) {
        return JDOMUtility.getXMLOutputter(false).outputString(toDocument(includeTeam));
    }

    @Override
    public Document toDocument() {
        return toDocument(false);
    }

    @Override
    public Document toDocument(boolean includeTeam) {
        Document document = super.toDocument();
        if (includeTeam) {
            // The team element is added even when there are no workers, leaving it empty; null
            // memberships are skipped.
            Element team = new Element("team");
            document.getRootElement().addContent(team);
            for (TeamMembership recipient : getWorkers()) {
                if (recipient != null) {
                    Element member = new Element("member");
                    member.setText(recipient.getRecipient().getDisplayName());
                    team.addContent(member);
                }
            }
        }
        return document;
    }

    @Override
    public String getWorkersDescription() {
        // Joins display names with a bare comma and no spaces, so workers named X and Y give
        // "X,Y"; no team gives an empty string.
        StringBuffer buffer = new StringBuffer();
        Iterator<TeamMembership> i = getWorkers().iterator();
        while (i.hasNext()) {
            buffer.append(i.next().getRecipient().getDisplayName());
            if (i.hasNext()) {
                buffer.append(',');
            }
        }

        return buffer.toString();
    }

    @Override
    public CoverageTimeframe clone() {
        try {
            CoverageTimeframeImpl otherSchedule = new CoverageTimeframeImpl();
            otherSchedule.setName(getName());

            // The new object's rule sets are purged first so only deep copies of this shift's
            // rules end up in it, each stamped with the copy's UUID by addIncludeRule or
            // addExcludeRule.
            otherSchedule.purgeIncludedRules();
            for (DateRule dateRule : getIncludedRules()) {
                otherSchedule.addIncludeRule(dateRule.clone());
            }

            otherSchedule.purgeExcludedRules();
            for (DateRule dateRule : getExcludedRules()) {
                otherSchedule.addExcludeRule(dateRule.clone());
            }

            if (getDateRange() != null) {
                otherSchedule.setDateRange(getDateRange().clone());
            }
            // The worker team is shared by reference, not copied, so member changes through either
            // shift show in both.
            otherSchedule.workerTeam = workerTeam;
            otherSchedule.setOrgUuid(getOrgUuid());
            otherSchedule.setGroupUuid(getGroupUuid());
            // getTimeZone is dereferenced here, so the source needs a time zone at this point.
            otherSchedule.setTimeZone(getTimeZone().clone());
            otherSchedule.setRotateAssignees(isRotateAssignees());
            // This call runs after setRotateAssignees, so the copy's rotation flag ends up
            // following the count rather than the copied flag.
            otherSchedule.setRotateAssigneesCount(getRotateAssigneesCount());
            otherSchedule.setRotateAssigneesFrequency(getRotateAssigneesFrequency());
            // If the source is deleted, this nulls the time zone just set and records the copy's
            // own id as its deleted id.
            otherSchedule.setIsDeleted(getIsDeleted());
            otherSchedule.setMemberCount(getMemberCount());

            return otherSchedule;
        }
        catch (CloneNotSupportedException cnse) {
            // The checked exception from cloning rules, ranges or time zones is rethrown as a
            // runtime exception.
            throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_CLO_OBJ));
        }
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CoverageTimeframeImpl.class;
    }

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    @Override
    public boolean getIsDeleted() {
        // Only the -1 sentinel counts as live; any other stored id means deleted.
        return (getDeletedId() != -1);
    }

    @Override
    public void setIsDeleted(boolean isDeleted) {
        // Deleting clears the time zone and site and records the current id, so id 42 gives
        // deletedId 42; undeleting only resets the sentinel and does not restore them.
        if (isDeleted) {
            setTimeZone(null);
            setSite(null);
            setDeletedId(getId());
        } else {
            setDeletedId(-1L);
        }
    }

    public Long getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(Long deletedId) {
        this.deletedId = deletedId;
    }

    @Override
    public Site getSite() {
        return getRules().getSite();
    }

    @Override
    public void setSite(Site site) {
        // The site is set on the container and also pushed to each holiday container among the
        // inclusive rules, so their holidays follow the same site.
        getRules().setSite(site);
        for (DateRule rule : getRules().getInclusiveRules()) {
            if (rule instanceof HolidayContainer) {
                ((HolidayContainer) rule).setSite(site);
            }
        }
    }

    @Override
    public boolean isIncludeSiteHolidays() {
        return getRules().isIncludeSiteHolidays();
    }

    @Override
    public void setIncludeSiteHolidays(boolean includeSiteHolidays) {
        getRules().setIncludeSiteHolidays(includeSiteHolidays);
    }

    @Override
    public RepeatingPattern getRepeatingPattern() {
        // Never returns null: callers get either the container's pattern or a placeholder.
        RepeatingPattern p = getRules().findRepeatingPattern();
        if (p == null) {
            // return a bogus pattern
            RepeatingPattern never = new RepeatingPattern();
            // ends at the epoch, so it never applies
            never.setUntil(new Date(0));
            return never;
        }
        return p;
    }

    @Override
    public HolidayContainer getHolidayContainer() {
        // Only inclusive rules are searched and the first holiday container found is returned;
        // isHolidayContainerSchedule depends on this being null when there is none.
        for (DateRule rule : getIncludedRules()) {
            if (rule instanceof HolidayContainer) {
                return (HolidayContainer) rule;
            }
        }
        return null;
    }

    public static Comparator<TimeframeImpl> getDefaultComparator() {
        // A new comparator is built on each call.
        return new DefaultTimeframeImplComparator();
    }

    @Override
    public String getExternalKey() {
        return externalKey;
    }


    @Override
    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }


    @Override
    public boolean isExternallyOwned() {
        return this.externallyOwned;
    }


    @Override
    public void setExternallyOwned(boolean externallyOwned) {
        this.externallyOwned = externallyOwned;
    }


    @Override
    public Timestamp getLastSyncDate() {
        return this.lastSyncDate;
    }


    @Override
    public void setLastSyncDate(Timestamp lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public Set<DateRange> getOneTimeExclusions() {
        // An absent collection is turned into a new empty set; otherwise the collection's own set
        // is returned as given.
        Set<DateRange> oneTimeExclusions = getAllOneTimeExclusions();
        if(oneTimeExclusions == null) {
            return new HashSet<>();
        }
        return oneTimeExclusions;
    }

    @Override
    public void resolveExclusionOverlaps(DateRuleContainer changedReplacement,
        DateRange newInclusion) {
        for (DateRule dateRule : getExcludedRules()) {
            // The changed rule itself is skipped by id so it is not resolved against itself; every
            // other exclusive rule gets the change.
            if (dateRule.getId() == changedReplacement.getId()) {
                continue;
            }

            dateRule.resolveExclusionOverlaps(changedReplacement, newInclusion);
        }
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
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
    public UUID getGroupUuid() {
        return groupUuid;
    }

    @Override
    public void setGroupUuid(UUID groupUuid) {
        this.groupUuid = groupUuid;
    }

    @Override
    public void addIncludeRule(DateRule includedRule) {
        // Stamping before delegating means rules added through any path on this class carry this
        // shift's UUID and organisation at the time they are added.
        includedRule.setRevisionableObjectUuid(getUuid());
        includedRule.setOrgUuid(getOrgUuid());
        super.addIncludeRule(includedRule);

    }

    @Override
    public void addExcludeRule(DateRule excludedRule) {
        excludedRule.setRevisionableObjectUuid(getUuid());
        excludedRule.setOrgUuid(getOrgUuid());
        super.addExcludeRule(excludedRule);
    }

    @Override
    public DateRuleContainer getRules() {
        // Every access restamps the container with the current organisation and shift UUIDs, so
        // even read-only calls update it.
        DateRuleContainer rules = super.getRules();
        rules.setOrgUuid(getOrgUuid());
        rules.setRevisionableObjectUuid(getUuid());
        return rules;
    }

    @Override
    public void setRulesShiftUuid() {
        // Rules keep the UUID they were stamped with when added, so this should follow setUuid to
        // bring existing inclusive and exclusive rules in line with the new identity.
        getRules().getInclusiveRules().forEach(dateRule -> dateRule.setRevisionableObjectUuid(getUuid()));
        getRules().getExclusiveRules().forEach(dateRule -> dateRule.setRevisionableObjectUuid(getUuid()));
    }
}
