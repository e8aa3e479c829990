package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.Group;

/**
 * Data access contract for groups (coverages): lookup, attach, save and purge of deleted groups.
 */
public interface GroupDAO {

    Group getCoverage(long coverageId);

    /** The group of the organization with the target name, or null. */
    Group getCoverageByTargetName(Organization organization, String targetName);

    Group attachCoverage(Group group);

    void saveOrUpdate(Group group);

    /** Purges the groups deleted longer ago than the retention period; returns how many went. */
    long purgeDeletedGroups(long retentionPeriod);
}
