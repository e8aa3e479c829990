/*
 * Looks up, saves and purges groups through the session shared by GenericDAOImpl. HQL finds the
 * live groups of an organization, those whose deletedId is -1, by target name or id, and native
 * SQL removes old rows in bulk. purgeDeletedGroups runs its two deletes in order in one session:
 * first the GRP rows, then the RECIPIENTS rows left without one. attachCoverage falls back from
 * saveOrUpdate to merge when the session already tracks another instance with the same id.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;

import java.util.Collection;
import java.util.Date;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.query.NativeQuery;

/**
 * Groups (coverages) and their shifts through Hibernate; a deleted group keeps its row (deletedId is its
 * own id) until the purge.
 */
public class GroupDAOImpl extends GenericDAOImpl implements GroupDAO {

    /**
     * Matches the organization entity and the exact, case-sensitive target name, unlike
     * QUERY_BY_ORG_NAME, which compares lowerTargetName with the lowered name.
     */
    private static final String QUERY_BY_TARGET_NAME = "from GroupImpl g where g.organization = :org"
            + " and g.targetName = :targetName and g.deletedId = -1";

    private static final String QUERY_BY_ORG_NAME = "from GroupImpl g where g.organization.id = :orgId"
            + " and g.lowerTargetName = lower(:name) and g.deletedId = -1";

    private static final String QUERY_IDS_IN_ORG = "select g.id from GroupImpl g where g.organization.id = :orgId"
            + " and g.deletedId = -1";

    /**
     * Counts the live groups of the organization with the same lowered target name, leaving out
     * the group of groupId, so a group that keeps its own name does not clash with itself; an id
     * that no group has counts every match.
     */
    private static final String QUERY_OTHER_WITH_TARGET_NAME = "select count(g) from GroupImpl g"
            + " where g.organization.id = :orgId and g.lowerTargetName = lower(:targetName) and g.id != :groupId"
            + " and g.deletedId = -1";

    private static final String QUERY_SCHEDULES_BY_TEAM = "from CoverageTimeframeImpl s where s.workerTeam = :team"
            + " and s.deletedId = -1";

    /**
     * The subquery picks at most batchSize date ranges that ended before the cutoff, so one call
     * deletes a bounded batch and returns how many rows it removed, never more than batchSize.
     */
    private static final String DELETE_DATE_RANGES_ENDED_BEFORE = "DELETE FROM date_ranges WHERE date_range_id IN ("
            + "SELECT date_range_id FROM date_ranges WHERE end_date < :cutoff LIMIT :batchSize)";

    /**
     * Deleted groups whose deletion is older than :date and that no team or shift row still names; their
     * supervisors go with them. PURGE_ORPHANED_GROUP_RECIPIENTS then removes the RECIPIENTS rows of groups
     * that have no GRP row left.
     */
    private static final String PURGE_DELETED_GROUPS = "DELETE FROM grp WHERE grp_id IN ("
            + "SELECT r.recipient_id FROM recipients r"
            + " WHERE r.recipient_cat = 'GROUP' AND r.deleted_id != -1 AND r.when_updated <= :date"
            + " AND NOT EXISTS (SELECT 1 FROM tm WHERE tm.grp_id = r.recipient_id)"
            + " AND NOT EXISTS (SELECT 1 FROM grp_tf WHERE grp_tf.grp_id = r.recipient_id))";

    /**
     * Has no date check of its own: any GROUP recipient with no GRP row, whether that row was
     * purged just now or earlier, is removed.
     */
    private static final String PURGE_ORPHANED_GROUP_RECIPIENTS = "DELETE FROM recipients r"
            + " WHERE r.recipient_cat = 'GROUP' AND NOT EXISTS (SELECT 1 FROM grp WHERE grp.grp_id = r.recipient_id)";

    @Override
    public Group getCoverage(long coverageId) {
        // Session.get gives null when no group has the id.
        return get(GroupImpl.class, Long.valueOf(coverageId));
    }

    @Override
    public Group getCoverageByTargetName(Organization organization, String targetName) {
        // findFirstBy caps the query at one row, so when several live groups share the name, the
        // first row the database returns is used; null when there is none.
        return (Group) findFirstBy(QUERY_BY_TARGET_NAME, "org", organization, "targetName", targetName);
    }

    /** Saves the group into the session, or merges it when the session already holds another copy. */
    @Override
    public Group attachCoverage(Group group) {
        // saveOrUpdate throws NonUniqueObjectException when the session already holds a different
        // instance with this group's id.
        try {
            saveOrUpdate(group);
            return group;
        } catch (NonUniqueObjectException duplicate) {
            // merge copies this group's state onto the instance the session holds and returns that
            // instance, so callers must go on with the returned group, not the argument.
            return merge(group);
        }
    }

    @Override
    public void saveOrUpdate(Group group) {
        super.saveOrUpdate(group);
    }

    /** The retention period is in milliseconds before now. */
    @Override
    public long purgeDeletedGroups(long retentionPeriod) {
        // The cutoff is now in GMT minus the retention: with a retention of 86,400,000 ms, deleted
        // groups whose recipient row was last updated a day or more ago qualify.
        Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);
        NativeQuery<?> purge = getSession().createNativeQuery(PURGE_DELETED_GROUPS);
        purge.setParameter("date", date);
        // Only the GRP rows deleted are counted in the result; the RECIPIENTS rows removed next
        // are not.
        int purged = purge.executeUpdate();
        // Must run after the first delete, because it picks the recipients by the absence of their
        // GRP row.
        getSession().createNativeQuery(PURGE_ORPHANED_GROUP_RECIPIENTS).executeUpdate();
        return purged;
    }

    @Override
    public Group getCoverageByOrgName(long orgId, String name) {
        return (Group) findFirstBy(QUERY_BY_ORG_NAME, "orgId", Long.valueOf(orgId), "name", name);
    }

    @Override
    public Collection<Long> getAllCoverageIDsInOrg(long orgId) {
        // Only ids are selected, so no group entity is loaded into the session.
        return HibernateCastUtil.list(getSession().createQuery(QUERY_IDS_IN_ORG).setParameter("orgId", Long.valueOf(orgId)));
    }

    @Override
    public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long groupId) {
        // A count query always returns exactly one row, so the result here is never null.
        Number count = (Number) findFirstBy(QUERY_OTHER_WITH_TARGET_NAME, "orgId", Long.valueOf(orgId),
                "targetName", targetName, "groupId", Long.valueOf(groupId));
        return count.longValue() > 0;
    }

    @Override
    public Collection<CoverageTimeframe> getSchedulesByTeam(Team team) {
        // The shifts whose worker team is this team, leaving out the deleted ones.
        return HibernateCastUtil.list(getSession().createQuery(QUERY_SCHEDULES_BY_TEAM).setParameter("team", team));
    }

    @Override
    public int removeDateRangesEndedBefore(Date cutoff, int batchSize) {
        return getSession().createNativeQuery(DELETE_DATE_RANGES_ENDED_BEFORE)
                .setParameter("cutoff", cutoff)
                .setParameter("batchSize", Integer.valueOf(batchSize))
                .executeUpdate();
    }
}
