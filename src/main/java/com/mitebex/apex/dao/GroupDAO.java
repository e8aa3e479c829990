package com.mitebex.apex.dao;

import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;

/**
 * Data access contract for groups (coverages): lookup, attach, save and purge of deleted groups, and the
 * look-ups and clean-up of their shifts that GroupService makes.
 */
public interface GroupDAO {

    /**
     * By id alone, with no organization check, unlike the look-ups by name below.
     */
    Group getCoverage(long coverageId);

    /** The group of the organization with the target name, or null. */
    Group getCoverageByTargetName(Organization organization, String targetName);

    Group attachCoverage(Group group);

    /**
     * The purges below return how many went. A caller can repeat removeDateRangesEndedBefore until
     * it returns less than batchSize.
     */
    void saveOrUpdate(Group group);

    /** Purges the groups deleted longer ago than the retention period; returns how many went. */
    long purgeDeletedGroups(long retentionPeriod);

    /** The group of the organization whose name is the given one in any case, or null. */
    Group getCoverageByOrgName(long orgId, String name);

    /** The ids of the organization's groups that are not deleted. */
    Collection<Long> getAllCoverageIDsInOrg(long orgId);

    /** Whether another group of the organization than groupId has the target name, in any case. */
    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long groupId);

    /** The shifts, not deleted, that the team works. */
    Collection<CoverageTimeframe> getSchedulesByTeam(Team team);

    /** Deletes at most batchSize date ranges that ended before the cutoff; returns how many went. */
    int removeDateRangesEndedBefore(java.util.Date cutoff, int batchSize);
}
