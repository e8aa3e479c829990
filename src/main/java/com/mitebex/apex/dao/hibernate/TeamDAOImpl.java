/*
 * Reads and writes team entities through the Hibernate session inherited from GenericDAOImpl,
 * using fixed HQL strings, Criteria queries, a dynamic query builder and native SQL. Lookups bind
 * organization, key, schedule or name values into the static query constants. The term searches
 * split the user's text on spaces and build HQL with one numbered parameter per word, which the
 * caller must then bind. Deletion only flags a team and its grp_tf rows; purgeDeletedTeams later
 * removes flagged, unreferenced rows once a retention period has passed. Rotation advances each
 * team that is due and demotes a team to BASIC when its rotation throws.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.hibernate.Criteria;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.orm.hibernate5.HibernateSystemException;

/**
 * This DAO is responsible for all I/O operations on all implementations of
 * {@link com.mitebex.apex.model.Team}.
 * 
 */
public class TeamDAOImpl extends GenericDAOImpl implements TeamDAO {

	/**
	 * Formats the messages of thrown argument exceptions and records rotation errors; the
	 * java.util.logging logger below is used only for the shift soft-delete info line.
	 */
	private LogProxy logProxy = new LogProxy(getClass());
	private Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * Implicit join of team to organization, so a team matches only when both the org id and the
	 * external key match.
	 */
	private static final String QUERY_FIND_BY_EXTERNAL_KEY = " select team " + "  from "
			+ Team.class.getName() + " team       ," + Organization.class.getName() + " org "
			+ " where team.organization = org" + "    and org.id = :orgId"
			+ "    and team.externalKey = :key";

	/**
	 * Teams whose rotationCoverage points at the given coverage timeframe; several teams can share
	 * one schedule, which is why the caller returns a list.
	 */
	private static final String QUERY_FIND_BY_ROTATION_SCHEDULE_ID = " select team " + "  from "
			+ Team.class.getName() + " team        ," + "com.mitebex.apex.model.time.CoverageTimeframeImpl"
			+ " schedule " + "  where team.rotationCoverage = schedule"
			+ "     and schedule.id = :scheduleId";

	/**
	 * Opposite direction to the query above: here the timeframe's workerTeam points at the team.
	 */
	private static final String QUERY_FIND_BY_COVERAGE_ID = " select team " + "  from "
			+ Team.class.getName() + " team        ," + "com.mitebex.apex.model.time.CoverageTimeframeImpl"
			+ " schedule " + "  where team = schedule.workerTeam " + "    and schedule.id = :coverageId";

	/**
	 * Selects ids only, so no team entities are loaded.
	 */
	private static final String QUERY_ALL_TEAM_IDS_IN_ORG = " select team.id " + "  from "
			+ Team.class.getName() + " team       ," + Organization.class.getName() + " org "
			+ " where team.organization = org" + "    and org.id = :orgId";

	/**
	 * Same as the query above plus deletedId = -1, the value the code treats as not deleted.
	 */
	private static final String QUERY_ALL_NON_DELETED_TEAM_IDS_IN_ORG = " select team.id " + "  from "
			+ Team.class.getName() + " team       ," + Organization.class.getName() + " org "
			+ " where team.organization = org" + "    and org.id = :orgId" + "    and team.deletedId = "
			+ "-1";

	/**
	 * Finds another team (id != :teamId) in the same org whose owning group has the given external
	 * key and whose sub-target name equals the candidate; passing the team's own id lets an
	 * unchanged name on an existing team pass.
	 */
	private static final String QUERY_CHECK_UNIQUE_SUB_TARGET_NAME_IN_GROUP = " select team " + "  from "
			+ Team.class.getName() + " team  "
			+ " where team.subTargetName = :subTargetName and "
			+ "        team.owner.externalKey = :teamExternalKey and "
			+ "        team.id != :teamId and " + "        team.organization.id = :orgId";

	/**
	 * Team types are concatenated in as string literals, so the stored type column must hold the
	 * enum's string form; a team is due once its nextRotation is at or before the given date.
	 */
	private static final String QUERY_ALL_TEAMS_TO_BE_ROTATED = " select team from "
			+ Team.class.getName() + " team where (team.type = '" + TeamType.TIME_BASED_ROUND_ROBIN
			+ "' or team.type = '" + TeamType.COVERAGE_BASED_ROTATION + "') "
			+ " and team.nextRotation <= :currentDate ";

	/**
	 * Hidden, non-deleted, non-UNALLOCATED teams that no non-deleted coverage timeframe uses as
	 * its worker team; the concatenated -1L renders as the literal -1 in the subquery.
	 */
	private static final String QUERY_ORPHANED_TEAMS = " select team " + "  from "
			+ Team.class.getName() + " team  "
			+ " where team.deletedId = -1" + "                 and team.visible = false "
			+ "                 and team.type != '" + TeamType.UNALLOCATED + "' "
			+ "                 and team not in" + "(select ctf.workerTeam "
			+ "                     from com.mitebex.apex.model.time.CoverageTimeframeImpl ctf "
			+ "                    where ctf.workerTeam is not null" + " and ctf.deletedId = "
			+ -1L + ")";

	/**
	 * A team is identified by its group's target name plus its own sub-target name within one org.
	 */
	private static final String QUERY_FIND_BY_GROUP_TEAM_NAME = 
			"from com.mitebex.apex.model.Team team where team.organization.id = :orgId and team.targetName = :groupName and team.subTargetName = :teamName";
	
	/**
	 * Native SQL deleting TM rows whose recipient row is flagged deleted, is of category TEAM and
	 * was last updated at or before :date; each LEFT JOIN paired with an IS NULL test keeps only
	 * recipients with no matching row in that table.
	 */
	private static final String PURGE_DELETED_TEAMS = "DELETE FROM TM WHERE TM_ID IN ("
			+ "SELECT r.RECIPIENT_ID FROM RECIPIENTS r "
			+ "    LEFT JOIN AUDIT_EVS_ALL AEA1 ON (r.recipient_id = AEA1.RECIPIENT_ID) "
			+ "    LEFT JOIN ENH_MSG_RECIPIENTS ON (r.recipient_id = ENH_MSG_RECIPIENTS.RECIPIENT_ID) "
			+ "    LEFT JOIN EV_RECIPIENT_SO ON (r.recipient_id = EV_RECIPIENT_SO.RECIPIENT_ID) "
			+ "    LEFT JOIN EVS_TML ON (r.recipient_id = EVS_TML.OWNER) "
			+ "    LEFT JOIN GRP_TF ON (r.recipient_id = GRP_TF.TM_ID) "
			+ "    LEFT JOIN IMPORTED_RECIPIENT ON (r.recipient_id = IMPORTED_RECIPIENT.RECIPIENT_ID) "
			+ "    LEFT JOIN RECIP_RESP_STATS ON (r.recipient_id = RECIP_RESP_STATS.RECIP_ID) "
			+ "    LEFT JOIN RECIPIENT_NTFN ON (r.recipient_id = RECIPIENT_NTFN.RECIPIENT_ID) "
			+ "    LEFT JOIN SNS ON (r.recipient_id = SNS.LAST_UPDATE_RECIPIENT_ID) "
			+ "    LEFT JOIN SNS_RECIPIENTS ON (r.recipient_id = SNS_RECIPIENTS.RECIPIENT_ID) "
			+ "    LEFT JOIN TM ON (r.recipient_id = TM.TM_ID AND TM.deleted_id = -1)" 
			+ " WHERE r.DELETED_ID != -1 AND r.RECIPIENT_CAT = 'TEAM' AND r.WHEN_UPDATED <= :date "
			+ "    AND AEA1.RECIPIENT_ID IS NULL "
			+ "    AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL "
			+ "    AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL "
			+ "    AND GRP_TF.TM_ID IS NULL AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL "
			+ "    AND RECIP_RESP_STATS.RECIP_ID IS NULL AND RECIPIENT_NTFN.RECIPIENT_ID IS NULL "
			+ "    AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL)";
	
	/**
	 * Removes TEAM recipient rows that no longer have a TM row, which is what the statement above
	 * leaves behind, so it must run after it.
	 */
	private static final String PURGE_ORPHANED_RECIPIENTS = "DELETE FROM RECIPIENTS WHERE recipient_id IN ("
			+ "SELECT R.RECIPIENT_ID FROM RECIPIENTS R"
			+ "    LEFT JOIN TM ON (R.RECIPIENT_ID = TM.TM_ID) WHERE RECIPIENT_CAT = 'TEAM' AND TM.TM_ID IS NULL)";

	@Override
	public Team attachTeam(Team team) {
		// When saveOrUpdate throws either caught exception the state is merged instead and the
		// merged instance is returned, so callers should use the return value rather than the
		// argument.
		try {
			saveOrUpdate(team);
			return team;
		} catch (HibernateSystemException dups) {
			return merge(team);
		} catch (DuplicateKeyException ex) {
			return merge(team);
		}
	}

	@Override
	public void persistTeam(Team team) {
		// Flush must come before clear: clearing first would discard unwritten changes. Afterwards
		// every entity previously loaded in this session is detached.
		this.flush();
		this.clear();
	}

	@Override
	public Team getTeam(long teamId) {
		// Loads by TeamImpl, the mapped implementation class, since Team is the interface.
		return (Team) get(TeamImpl.class, Long.valueOf(teamId));
	}

	@Override
	public Team getTeamByOrgExternalKey(long orgId, String externalKey) {
		return (Team) this.findFirstBy(QUERY_FIND_BY_EXTERNAL_KEY, "orgId", orgId, "key", externalKey);
	}

	@Override
	public List<Team> getTeamsByRotationScheduleId(long scheduleId) {
		Query q = this.getSession().createQuery(QUERY_FIND_BY_ROTATION_SCHEDULE_ID);
		q.setParameter("scheduleId", Long.valueOf(scheduleId));
		return HibernateCastUtil.list(q);
	}

	@Override
	public Team getTeamByCoverageId(long coverageId) {
		Query q = this.getSession().createQuery(QUERY_FIND_BY_COVERAGE_ID);
		q.setParameter("coverageId", Long.valueOf(coverageId));
		return HibernateCastUtil.listFirst(q, null);
	}

	@Override
	public Team mergeTeam(Team unmergedTeam) {
		return merge(unmergedTeam);
	}

	/** {@inheritDoc} */
	@Override
	public void saveOrUpdateTeam(Team t) {
		if (t == null) {
			// A null team is rejected before reaching the session.
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_TEAM_PERSIST));
		} else {
			saveOrUpdate(t);
		}
	}

	@Override
	public void deleteTeam(Team team) {
		if (team == null) {
			throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_TEAM_REMOVE));
		} else {
			// The team row is only flagged, not removed; the physical delete happens later in
			// purgeDeletedTeams.
			team.setIsDeleted(true);
			saveOrUpdate(team);

			// Set the deleted team's schedules to inactive.
			logger.info(String.format("Soft deleted shifts referencing team with id %s", Long.toString(team.getId())));
			// Marks each grp_tf row of this team by copying its own primary key into deleted_id,
			// e.g. row 42 gets deleted_id 42, so it no longer equals -1. Being native SQL, grp_tf
			// entities already loaded in this session do not see the change.
			Query q = this.getSession().createSQLQuery("UPDATE grp_tf SET deleted_id = grp_tf.grp_tf_id WHERE tm_id = :tm_id");
			q.setLong("tm_id", team.getId());
			q.executeUpdate();

		}
	}

	/**
	 * Build a dynamic query. This will always filter by Organization.
	 * Optionally pass in a searchCriteria object.
	 * @throws AlarmPointInvalidArgumentException
	 *             if org is null.
	 */
	@Override
	public List<Team> filterTeams(Organization org, SearchCriteria criteria) {

		if (org == null) {
			throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ORG));
		} else {

			// The builder is bound to this call's session and always queries TeamImpl.
			HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
			hibernateQueryUtil.setEntityClass(TeamImpl.class);
			hibernateQueryUtil.setHibernateSession(this.getSession());

			// The organization restriction is always added first, so results never span
			// organizations.
			SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
			orgCriterion.setSearchFieldName("organization");
			orgCriterion.setOperator(SearchType.EQUALS);
			orgCriterion.setValue(org);

			// Null or empty criteria add nothing further, so the result is then every team of the
			// org.
			hibernateQueryUtil.and(orgCriterion);

			// Add on search criteria (if passed in)...
			if (criteria != null && (criteria.hasCriterion() || criteria.hasCriteria())) {
				hibernateQueryUtil.and(criteria);
			}

			return hibernateQueryUtil.list();
		}
	}

	/**
	 * Gets result count of teams matching search term.
	 * 
	 * @param org
	 * @param term
	 * @param groupId
	 * @param excludeTeamId Team ID to exclude. Team is ineligible as a member, escalation, etc. for itself.
	 * @return count of results matching
	 */
	@Override
	public int countWithMatchingTerm(Organization org, String term,
			Long groupId, Long excludeTeamId) {
		// Wildcards are escaped, then the text is split on single spaces; each part must match the
		// name or description, so all words must match. "db ops" gives term0 "db" and term1 "ops";
		// a doubled space yields an empty part, which as '%%' matches every name.
		String escapedTerm=HibernateQueryUtil.escapeDBWildcardCharacters(term);
		String[] termParts = escapedTerm.split(" ");
		// Prefixes the shared FROM/WHERE with a count projection, so the query returns one numeric
		// row.
		String hql = "select count(*) " + createHqlQuery(termParts);
		Query q = this.getSession().createQuery(hql);
		q.setParameter("org", org);
		q.setParameter("groupId", groupId);
		q.setParameter("excludeTeamId", excludeTeamId);
		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}
		int count = 0;
		// Sums every returned row, which for a plain count is just the single total.
		Iterator<Number> it = HibernateCastUtil.iterate(q);
		while (it.hasNext()) {
			count += it.next().intValue();
		}
		return count;
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Organization org,
			String term, Long groupId, Long excludeTeamId, int limit) {
		String escapedTerm=HibernateQueryUtil.escapeDBWildcardCharacters(term);
		String[] termParts = escapedTerm.split(" ");
		String hql = "select t.id, t.subTargetName, t.description " + createHqlQuery(termParts) + "order by t.subTargetName";
		Query q = this.getSession().createQuery(hql);
		// A limit of zero or less returns all matches.
		if (limit > 0) {
			q.setMaxResults(limit);
		}
		q.setParameter("org", org);
		q.setParameter("groupId", groupId);
		q.setParameter("excludeTeamId", excludeTeamId);

		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}
		List<RecipientDescription> teams = new ArrayList<RecipientDescription>();
		List<Object[]> results = HibernateCastUtil.list(q);
		// Each row is [id, subTargetName, description]. With name "Ops" and description "Night",
		// the label becomes "Ops - Night" and the searchable name "Ops - Night Night"; without a
		// description both are just "Ops".
		for (Object[] result : results) {
			Long id = (Long) result[0];
			String description = result[1].toString();
			Object teamDescription = result[2];
			String searchableName = description;
			if (teamDescription != null) {
				description = description + " - " + teamDescription;
				searchableName = description + " " + teamDescription;
			}
			RecipientDescription rc = new RecipientDescription(id, description);
			rc.setSearchableName(searchableName);
			teams.add(rc);
		}
		return teams;
	}

	@Override
	public int countWithMatchingTerm(Person person, String term, Long excludeTeamId) {
		String escapedTerm=HibernateQueryUtil.escapeDBWildcardCharacters(term);
		String[] termParts = escapedTerm.split(" ");
		// Unlike the group-scoped count, excludeTeamId is optional and a visibility clause depends
		// on the person's role, so the bindings below must follow the same conditions
		// createGlobalHqlQuery used or Hibernate rejects a missing or unknown parameter.
		String hql = "select count(*) " + createGlobalHqlQuery(termParts, excludeTeamId, person);
		Query q = this.getSession().createQuery(hql);
		q.setParameter("org", person.getOrganization());
		// Company and super admins get no visibility clause, so :loggedInUserId exists only for
		// other users.
		if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			q.setParameter("loggedInUserId", Long.valueOf(person.getId()));
		}
		if (excludeTeamId != null) {
			q.setParameter("excludeTeamId", excludeTeamId);
		}
		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}
		int count = 0;
		// Iterates the raw query and casts each row to Number before summing.
		Iterator<?> it = q.iterate();
		while (it.hasNext()) {
			count += ((Number) it.next()).intValue();
		}
		return count;
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludeTeamId, int limit) {
		String escapedTerm=HibernateQueryUtil.escapeDBWildcardCharacters(term);
		String[] termParts = escapedTerm.split(" ");
		String hql = "select t.id, t.subTargetName, t.description, g.targetName " + createGlobalHqlQuery(termParts, excludeTeamId, person)
				+ "order by t.subTargetName";
		Query q = this.getSession().createQuery(hql);
		if (limit > 0) {
			q.setMaxResults(limit);
		}
		q.setParameter("org", person.getOrganization());

		if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			q.setParameter("loggedInUserId", Long.valueOf(person.getId()));
		}
		if (excludeTeamId != null) {
			q.setParameter("excludeTeamId", excludeTeamId);
		}
		for (int i = 0; i < termParts.length; i++) {
			q.setString("term" + i, termParts[i]);
		}
		List<RecipientDescription> teams = new ArrayList<RecipientDescription>();
		List<Object[]> results = HibernateCastUtil.list(q);
		// Each row is [id, team subTargetName, team description, group targetName]. For group
		// "Ops" and team "Night", the label is "Ops - Night" unless the team has a description,
		// which then replaces it; the searchable name stays "Ops Night" either way.
		for (Object[] result : results) {
			Long id = (Long) result[0];
			String targetName = (String) result[1];
			Object teamDescription = result[2];
			Object ownerName = result[3];
			String description = ownerName + " - " + targetName;
			String searchableName = ownerName + " " + targetName;
			if (teamDescription != null) {
				description = teamDescription.toString();
			}
			RecipientDescription rc = new RecipientDescription(id, description);
			rc.setSearchableName(searchableName);
			teams.add(rc);
		}
		return teams;
	}

	/**
	 * Builds the FROM/WHERE shared by the group-scoped count and find; N term parts add N AND
	 * clauses with parameters term0 to termN-1. Each clause is a case-insensitive substring match
	 * on the lower-cased name column or description, with backslash as the LIKE escape to pair
	 * with escapeDBWildcardCharacters. The trailing space is needed because the find method
	 * appends "order by" directly.
	 */
	private String createHqlQuery(String[] termParts) {
		String hql = "from com.mitebex.apex.model.Team t where t.organization = :org and t.owner.id = :groupId and t.id != :excludeTeamId ";
		for (int i = 0; i < termParts.length; i++) {
			hql += "and (t.lowerSubTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"' or lower(t.description) like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"') ";
		}
		return hql;
	}

	/**
	 * The difference between this one and the one from the plain group is
	 * prepended the join of groups.
	 */
	private String createGlobalHqlQuery(String[] termParts, Long excludeTeamId, Person person) {
		// Joins each team to its owning group as g so group fields can be searched and the group's
		// visibility checked.
		String hql = "from com.mitebex.apex.model.Team t join t.owner g where t.organization = :org "
				+ ((excludeTeamId == null) ? "" : " and t.id != :excludeTeamId ");
		// Non-admins see a team only when its group has allRolesObserve set, or when one of the
		// person's administrative groups holds a grant for permission id '5' whose target admin
		// group is among g's observers.
		if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			hql += " and (g.allRolesObserve = true  or  exists (select 1 from com.mitebex.apex.model.Person as loggedInUser "
					+ "inner join loggedInUser.administrativeGroups as groups " + "inner join groups.permissionGrants as grants "
					+ "inner join grants.permission as permission " + "where loggedInUser.id = :loggedInUserId and permission.id = '"
					+ "5" + "' and grants.targetAdminGroup in elements(g.observers)) ) ";
		}
		// Each term may match the team name, team description, group description or group name,
		// and every term must match.
		for (int i = 0; i < termParts.length; i++) {
			hql += "and (t.lowerSubTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"' "
					+ "or lower(t.description) like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"' "
					+ "or lower(g.description) like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"' "
					+ "or g.lowerTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '"+"\\"+"') ";
		}
		return hql;
	}

	@Override
	public Collection<Team> getTeams(Collection<String> teamIds) {
		// String ids are parsed before any query, so a non-numeric id throws
		// NumberFormatException; empty input returns an empty list without querying, which also
		// avoids an empty IN clause. Ids with no team are simply absent from the result.
		Collection<Team> result = new java.util.LinkedList<Team>();
		Collection<Long> groupIds = new LinkedList<Long>();
		for (String idStr : teamIds) {
			groupIds.add(Long.parseLong(idStr));
		}
		if (groupIds.size() > 0) {
			Criteria crit = this.getSession().createCriteria(TeamImpl.class);
			crit.add(Restrictions.in("id", groupIds));
			List<Team> list = HibernateCastUtil.list(crit);
			result.addAll(list);
		}
		return result;
	}

	@Override
	public Collection<Long> getAllTeamIDsInOrg(long orgId) {
		Query q = this.getSession().createQuery(QUERY_ALL_TEAM_IDS_IN_ORG);
		q.setParameter("orgId", Long.valueOf(orgId));
		return HibernateCastUtil.list(q);
	}

	@Override
	public Collection<Long> getAllNonDeletedTeamIDsInOrg(long orgId) {
		Query q = this.getSession().createQuery(QUERY_ALL_NON_DELETED_TEAM_IDS_IN_ORG);
		q.setParameter("orgId", Long.valueOf(orgId));
		return HibernateCastUtil.list(q);
	}

	/**
	 * Checks if the subTargetName is already taken within a group
	 * 
	 * @param subTargetName -
	 *            subTargetName to check for
	 * @param teamExternalKey - teams owning group externalKey
	 * @param teamId - teamId to exclude from query For ex. check if there is
	 *            already a Team "Team1" in a Group "Group1". If a Group1 has a
	 *            team "Team1" then it returns true.
	 */
	@Override
	public boolean checkIfSubTargetNameIsTaken(String subTargetName, String teamExternalKey, long teamId, long orgId) {
		Query q = this.getSession().createQuery(QUERY_CHECK_UNIQUE_SUB_TARGET_NAME_IN_GROUP);
		q.setString("subTargetName", subTargetName);
		q.setString("teamExternalKey", teamExternalKey);
		q.setParameter("teamId", Long.valueOf(teamId));
		q.setParameter("orgId", Long.valueOf(orgId));
		// True when any other team in the group already uses the name.
		return q.uniqueResult() != null;
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	@Override
	public Collection<Team> getRotationTeams(Date currentDate) {
		// The session filter named ExcludeDeletedRecipients is switched on only for this one query
		// and off again afterwards, so other queries on the same session run without it.
		getSession().enableFilter("ExcludeDeletedRecipients");

		Query q = this.getSession().createQuery(QUERY_ALL_TEAMS_TO_BE_ROTATED);
		q.setParameter("currentDate", currentDate);
		Collection<Team> result = HibernateCastUtil.list(q);

		getSession().disableFilter("ExcludeDeletedRecipients");
		return result;
	}

	@Override
	public List<Long> rotateTimeBasedRoundRobinTeams() {
		List<Long> result = new ArrayList<Long>();
		// The current time is the cutoff, so every team whose next rotation is now or earlier is
		// rotated.
		Calendar rotateBeforeCal = Calendar.getInstance();

		Date rotateBeforeDate = rotateBeforeCal.getTime();
		for (Team team : getRotationTeams(rotateBeforeDate)) {
			// Each team is rotated through rotateTeam by id, which reloads it and handles its own
			// failure, so one failing team does not stop the rest.
			rotateTeam(team.getId());
			result.add(team.getId());
		}
		return result;
	}

	@Override
	public void rotateTeam(long teamId) {
		Team team = getTeam(teamId);
		try {
			// Order matters: lastRotated takes the nextRotation that was due before
			// updateNextRotation replaces it, so the recorded time is the scheduled one, not the
			// time the job ran.
			team.rotateTeam();
			team.setLastRotated(team.getNextRotation());
			team.updateNextRotation();
			saveOrUpdateTeam(team);
		} catch (Exception ex) {
			// An owner-less team logs empty strings for the owner name and id.
			getLogProxy().error(LogMessages.UNEXPECTED_ERROR_TEAM_ROTATION, team.getDisplayName(), Long.valueOf(team.getId()),
					(team.getOwner() != null ? team.getOwner().getDisplayName() : ""),
					(team.getOwner() != null ? Long.valueOf(team.getOwner().getId()) : ""));
			getLogProxy().error(ex);
			// Demoting to BASIC removes the team from the rotation query's type filter, so a
			// failing team is not retried on each run.
			team.setType(TeamType.BASIC);
			saveOrUpdateTeam(team);
		}
	}

	/**
	 * Reorders the available members of the team under a pessimistic lock and
	 * stores the last contacted index. On failure the transaction is rolled
	 * back and the team type is left unchanged.
	 */
	@Override
	public void rotateEventBasedRoundRobinTeams(Team team, List<GroupableRecipient> members) {
		Session session = getSession();
		Transaction tx = session.beginTransaction();
		try {
			// The team is reloaded by id into this session, so the caller's object is not the one
			// that gets updated.
			team = getTeam(team.getId());
			// UPGRADE takes a pessimistic row lock and the refresh rereads the row under it, so
			// concurrent callers order members one at a time on current state.
			session.buildLockRequest(LockOptions.UPGRADE).lock(team);
			getSession().refresh(team);
			int lastContactedIndex = team.orderAvailableRecipients(members);
			team.setLastContactedIndex(lastContactedIndex);
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			getLogProxy().error(ex);
		}
	}

	@Override
	public List<Team> getOrphanedTeams(int batchSize) {
		Query q = this.getSession().createQuery(QUERY_ORPHANED_TEAMS);
		// batchSize caps how many orphaned teams one call returns.
		q.setMaxResults(batchSize);
		return HibernateCastUtil.list(q);
	}

	@Override
	public long purgeDeletedTeams(long retentionPeriod) {
		SQLQuery query = this.getSession().createSQLQuery(PURGE_DELETED_TEAMS);
		// The cutoff is the current GMT time minus retentionPeriod milliseconds; a retention of
		// 86400000 selects teams last updated at least one day earlier.
		Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);
		query.setParameter("date", date);
		// Only this first statement's count is returned; the number of recipient rows removed next
		// is discarded.
		int updateResult = query.executeUpdate();
		
		SQLQuery query2 = this.getSession().createSQLQuery(PURGE_ORPHANED_RECIPIENTS);
		query2.executeUpdate();
		
		return updateResult;
	}

	@Override
	public Team getTeamByGroupTeamName(long orgId, String groupName, String teamName) {
		Query q = this.getSession().createQuery(QUERY_FIND_BY_GROUP_TEAM_NAME);
		q.setParameter("orgId", Long.valueOf(orgId));
		q.setParameter("groupName", groupName);
		q.setParameter("teamName", teamName);
		return (Team) q.uniqueResult();
	}
	
	/**
	 * Same join as the coverage id query, but matched on the timeframe's uuid.
	 */
	private static final String QUERY_FIND_BY_COVERAGE_UUID = "SELECT team "
			+ "  FROM "
			+ Team.class.getName()
			+ " team        ,"
			+ "com.mitebex.apex.model.time.CoverageTimeframeImpl"
			+ " schedule "
			+ "  WHERE team = schedule.workerTeam "
			+ "    AND schedule.uuid = :coverageUuid";

	@Override
	public Team getTeamByShiftUuid(UUID uuid) {
		Query q = this.getSession().createQuery(QUERY_FIND_BY_COVERAGE_UUID);
		q.setParameter("coverageUuid", uuid);
		// uniqueResult gives null when no shift matches and throws when more than one team does.
		return (Team) q.uniqueResult();
	}
}
