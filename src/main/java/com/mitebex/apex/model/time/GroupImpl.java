/*
 * Models a group that notifications can target. Every name comes from the target name, member
 * questions fan out over its owned teams, and worker questions fan out over its schedules.
 * getNotifiableStatus gates reachability: doNotificationReachableCheck looks at each schedule's
 * workers at the check time only when the status is NOTIFIABLE, and succeeds on the first
 * reachable worker. The getters hand out the mutable sets themselves, so changes callers make
 * alter the group directly.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.GroupableRecipientImpl;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.NotifiableStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A group (coverage): its name is its target name; its shifts (schedules) name the team that works
 * each; it owns those teams, its supervisors and the vacation replacements of its members.
 */
public class GroupImpl extends GroupableRecipientImpl implements Group {
    private static final long serialVersionUID = 1L;

    private OrgTimeZone timezone;
    private boolean allowedDuplicates;
    private Set<Person> supervisors = new HashSet<>();
    private Set<Team> ownedTeams = new HashSet<>();
    private Set<CoverageTimeframe> schedules = new HashSet<>();
    private Set<DateRange> oneTimeShifts = new HashSet<>();
    private Set<CoverageVacationReplacement> vacationReplacements = new HashSet<>();

    @Override
    public String getName() {
        return getTargetName();
    }

    @Override
    public OrgTimeZone getTimezone() {
        return timezone;
    }

    @Override
    public Set<Person> getSupervisors() {
        return supervisors;
    }

    @Override
    public void removeSupervisor(Person supervisor) {
        supervisors.remove(supervisor);
    }

    @Override
    public void addOwnedTeam(Team team) {
        ownedTeams.add(team);
    }

    @Override
    public void removeOwnedTeam(Team team) {
        ownedTeams.remove(team);
    }

    @Override
    public Set<Team> getOwnedTeams() {
        return ownedTeams;
    }

    @Override
    public boolean hasTeamMembers() {
        // True on the first owned team that reports a member; false when there are no teams.
        for (Team team : ownedTeams) {
            if (team.hasTeamMembers()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<CoverageTimeframe> getSchedules() {
        return schedules;
    }

    @Override
    public boolean isAllowedDuplicates() {
        return allowedDuplicates;
    }

    @Override
    public void setAllowedDuplicates(boolean allowedDuplicates) {
        this.allowedDuplicates = allowedDuplicates;
    }

    @Override
    public boolean hasWorkerTraversed(GroupableRecipient recipient) {
        // Stops at the first schedule that counts the recipient as a worker.
        for (CoverageTimeframe schedule : schedules) {
            if (schedule.hasWorker(recipient)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<CoverageVacationReplacement> getVacationReplacements() {
        return vacationReplacements;
    }

    @Override
    public void removeOneTimeShifts(Set<DateRange> shifts) {
        // Removes by equality; ranges the group does not hold are ignored.
        oneTimeShifts.removeAll(shifts);
    }

    @Override
    public String getDisplayName() {
        return getTargetName();
    }

    @Override
    public String getSearchableName() {
        return getTargetName();
    }

    @Override
    public String getTypeAheadDisplayName() {
        // Type-ahead lists get an empty string instead of null.
        return getTargetName() == null ? "" : getTargetName();
    }

    /**
     * A deleted group, one of an inactive (non-test) organization and one without shifts cannot be
     * notified.
     */
    @Override
    public NotifiableStatus getNotifiableStatus() {
        // The organization must be non-null unless the group is inactive, since the first check
        // returns before it is used.
        Organization org = getOrganization();
        // The checks run in this order and the first failing one decides, so an inactive group in
        // an inactive organization reports INACTIVE_RECIPIENT, not INACTIVE_ORGANIZATION.
        if (!isActive()) {
            return NotifiableStatus.INACTIVE_RECIPIENT;
        }
        // A test organization stays notifiable while inactive.
        if (!org.isActive() && !org.isTest()) {
            return NotifiableStatus.INACTIVE_ORGANIZATION;
        }
        if (schedules.isEmpty()) {
            return NotifiableStatus.EMPTY_CHILDREN;
        }
        return NotifiableStatus.NOTIFIABLE;
    }

    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients) {
        // Checks against the current time.
        return doNotificationReachableCheck(reason, checkedRecipients, new Date());
    }

    /**
     * Reachable when a worker of a shift at {@code checkTime} is reachable.
     */
    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> checkedRecipients,
            Date checkTime) {
        if (getNotifiableStatus() == NotifiableStatus.NOTIFIABLE) {
            for (CoverageTimeframe schedule : schedules) {
                // Workers are those of the schedule at checkTime, and the same reason buffer and
                // checked map are passed down to each nested check.
                for (TeamMembership worker : schedule.getWorkers(checkTime)) {
                    if (worker.getRecipient().isNotificationReachable(reason, checkedRecipients, checkTime)) {
                        return true;
                    }
                }
            }
        }
        // On failure, whatever nested checks wrote to reason is discarded and replaced with the
        // group message.
        reason.setLength(0);
        reason.append(logString(LogMessages.GROUP_INVALID_NOW));
        return false;
    }
}
