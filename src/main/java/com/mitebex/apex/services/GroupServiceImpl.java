/*
 * Serves groups (coverages) and their shifts, mostly by handing lookups and saves straight to
 * GroupDAO. Beyond that it merges or replaces a group's supervisors, deletes a group by first
 * deleting its owned teams through TeamService and then flagging the group, renames teams that
 * still carry a group's old name, builds a shift that covers every day in the group's time zone,
 * flags shifts deleted and purges date ranges past an archive period. updateExistingCoverageNames
 * and deleteSchedule only change the loaded objects and call no DAO save. Both collaborators come
 * in through setters.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.TeamService;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Groups (coverages) and their shifts through GroupDAO; a group's teams are deleted through TeamService.
 */
public class GroupServiceImpl extends AlarmPointObject implements GroupService {

    private GroupDAO groupDAO;
    private TeamService teamService;

    @Override
    public Group getCoverage(long groupId) {
        return groupDAO.getCoverage(groupId);
    }

    @Override
    public Group getCoverageByOrgName(long orgId, String targetName) {
        return groupDAO.getCoverageByOrgName(orgId, targetName);
    }

    @Override
    public Group getCoverageByTargetName(Organization organization, String targetName) {
        return groupDAO.getCoverageByTargetName(organization, targetName);
    }

    @Override
    public Collection<Long> getAllCoverageIDsInOrg(long orgId) {
        return groupDAO.getAllCoverageIDsInOrg(orgId);
    }

    @Override
    public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long groupId) {
        return groupDAO.checkIfTargetNameExistsForOrg(targetName, orgId, groupId);
    }

    @Override
    public void saveOrUpdateGroup(Group group) {
        groupDAO.saveOrUpdate(group);
    }

    /** Without replaceSupervisors the given supervisors are added to those the group has. */
    @Override
    public void saveOrUpdateWithSupervisors(Group group, Set<Person> supervisors, boolean replaceSupervisors) {
        if (replaceSupervisors) {
            // Clearing before the add turns the call into a replacement; without it the new
            // supervisors join the existing ones.
            group.getSupervisors().clear();
        }
        group.getSupervisors().addAll(supervisors);
        groupDAO.saveOrUpdate(group);
    }

    /** Deletes the group's teams as for a group deletion, then marks the group deleted. */
    @Override
    public void deleteCoverage(long groupId) {
        Group group = groupDAO.getCoverage(groupId);
        // The loop runs over a copy, so it stays valid if deleteTeam takes the team out of
        // getOwnedTeams().
        for (Team team : new ArrayList<Team>(group.getOwnedTeams())) {
            teamService.deleteTeam(team, true);
        }
        // The group is only flagged deleted and saved, not removed, and only after every owned
        // team has gone through deleteTeam.
        group.setIsDeleted(true);
        groupDAO.saveOrUpdate(group);
    }

    /** The group's teams that still carry the former name as their target name take the group's name. */
    @Override
    public void updateExistingCoverageNames(long groupId, String existingName) {
        Group group = groupDAO.getCoverage(groupId);
        for (Team team : group.getOwnedTeams()) {
            // A null former name matches no team, and the comparison is case-sensitive, so a team
            // whose target name differs only in case keeps it.
            if (existingName != null && existingName.equals(team.getTargetName())) {
                team.setTargetName(group.getTargetName());
            }
        }
    }

    /** A shift repeating every day from midnight to midnight (of the group's time zone), from today on. */
    @Override
    public CoverageTimeframe setTwentyFourSevenSchedule(Group group) {
        // A group with no time zone falls back to the JVM default zone for both the start instant
        // and the pattern's zone id.
        java.util.TimeZone zone = group.getTimezone() == null ? java.util.TimeZone.getDefault() : group.getTimezone().getTimeZone();
        // atStartOfDay gives the first valid instant of today in that zone, which can fall after
        // 00:00 on a day when a clock change skips midnight.
        ZonedDateTime midnight = LocalDate.now(zone.toZoneId()).atStartOfDay(zone.toZoneId());
        // The range runs from today's start to tomorrow's start, repeating every 1 Calendar.DATE
        // step; plusDays(1) on the zoned time makes the range 23 or 25 hours long on a
        // clock-change day.
        RepeatingPattern everyDay = new RepeatingPattern(Date.from(midnight.toInstant()),
                Date.from(midnight.plusDays(1).toInstant()), Calendar.DATE, 1);
        everyDay.setTimeZoneId(zone.getID());
        CoverageTimeframeImpl schedule = new CoverageTimeframeImpl();
        schedule.setOwner(group);
        // The shift's own time zone is set only when the group has one; otherwise only the pattern
        // carries the default zone's id.
        if (group.getTimezone() != null) {
            schedule.setTimeZone(group.getTimezone().getTimeZone());
        }
        schedule.addIncludeRule(everyDay);
        // The new shift is reached through the group's schedules, and it is the group that is
        // saved.
        group.getSchedules().add(schedule);
        groupDAO.saveOrUpdate(group);
        return schedule;
    }

    @Override
    public Collection<CoverageTimeframe> getSchedulesByTeam(Team team) {
        return groupDAO.getSchedulesByTeam(team);
    }

    /** Marks the shift deleted; its group no longer lists it. */
    @Override
    public void deleteSchedule(CoverageTimeframe schedule) {
        schedule.setIsDeleted(true);
        // A shift with no owner is only flagged; one with an owner is also taken off that owner's
        // schedule list.
        if (schedule.getOwner() != null) {
            schedule.getOwner().getSchedules().remove(schedule);
        }
    }

    /** The archive period is in milliseconds before now. */
    @Override
    public int removeStaleShifts(long archivePeriod, int batchSize) {
        // The cutoff is GMT now minus the period: an archivePeriod of 86400000 removes ranges that
        // ended more than a day ago, at most batchSize per call as the DAO applies it, and the
        // DAO's count is returned.
        return groupDAO.removeDateRangesEndedBefore(
                new Date(DateUtil.getInstance().getGMTDate().getTime() - archivePeriod), batchSize);
    }

    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    public void setTeamService(TeamService teamService) {
        this.teamService = teamService;
    }
}
