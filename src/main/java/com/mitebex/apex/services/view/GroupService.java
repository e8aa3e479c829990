package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;
import java.util.Set;

/**
 * Groups (coverages), their supervisors and their schedules; the methods are those the services,
 * the quota interceptor and the data synchronizer call.
 */
public interface GroupService {

    /**
     * Groups are found by id, by organization id and target name, or by organization and target
     * name.
     */
    Group getCoverage(long groupId);

    Group getCoverageByOrgName(long orgId, String targetName);

    Group getCoverageByTargetName(Organization organization, String targetName);

    /**
     * Returns ids only, not the groups.
     */
    Collection<Long> getAllCoverageIDsInOrg(long orgId);

    /**
     * Takes the group's own id as well as the name and organization, like the person check of the
     * same name.
     */
    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long groupId);

    /**
     * Saves the group alone. Supervisors are set through saveOrUpdateWithSupervisors.
     */
    void saveOrUpdateGroup(Group group);

    /**
     * Saves the group with exactly the given supervisors.
     */
    void saveOrUpdateWithSupervisors(Group group, Set<Person> supervisors, boolean replaceSupervisors);

    void deleteCoverage(long groupId);

    /**
     * Updates the names stored for the group's existing coverages; {@code existingName} is the
     * group's name before the data synchronizer renamed it.
     */
    void updateExistingCoverageNames(long groupId, String existingName);

    /**
     * Gives the group a schedule that covers every day, all day, and returns it.
     */
    CoverageTimeframe setTwentyFourSevenSchedule(Group group);

    /**
     * Schedules are found by team here, while setTwentyFourSevenSchedule takes a group.
     */
    Collection<CoverageTimeframe> getSchedulesByTeam(Team team);

    void deleteSchedule(CoverageTimeframe schedule);

    /**
     * Deletes at most batchSize shifts that ended before the archive period.
     *
     * @return the number deleted
     */
    int removeStaleShifts(long archivePeriod, int batchSize);
}
