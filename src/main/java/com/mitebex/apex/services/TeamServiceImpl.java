/*
 * Coordinates team persistence and membership changes across several DAOs, and hands
 * calendar-based rotation jobs to an external scheduling service. The saveOrUpdateTeam overloads
 * that take a team alone, a team and owner, or a team and member list each adjust the next
 * rotation, persist the team, then call submitTeamRotationJobToScheduler with its id. That method
 * reloads the team, checks that it qualifies, writes the job version onto the team, saves it and
 * submits the job. The deletion paths detach the team from every team listing it as a member and
 * orphan its notifications before the DAO delete. Collaborators are injected through setters, and
 * the class keeps no other state.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.GroupManagementDAO;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.TeamType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.GroupSearchFieldName;
import com.mitebex.apex.model.search.GroupSearchListFieldName;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.TeamService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.CalendarBasedRotationJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.logging.Action;
import com.quabelor.scheduler.shared.logging.MessageFormatTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.hibernate.LockOptions;

/**
 * Team service implementation.
 */
public class TeamServiceImpl extends AlarmPointObject implements TeamService {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(TeamServiceImpl.class);	

	/**
	 * Collaborators are injected through the setters below and must be set before any method that
	 * uses them is called; groupManagementDAO has no getter and is read directly.
	 */
	private TeamDAO teamDAO;
	private RecipientDAO recipientDAO;
	private GroupDAO groupDAO;
	private GroupManagementDAO groupManagementDAO;
	private NotificationService notificationService;
	private EnhancedMessageDAO enhancedMessageDAO;
	private SchedulingServiceSdk schedulingServiceSdk;
	private CompanyConstantService companyConstantService;
	private OrganizationService organizationService;

	/**
	 * The argument goes through the inherited ensureValidParameter before being reattached, and
	 * the same instance passed in is returned, not a DAO result.
	 */
	@Override
	public Team attachTeam(Team t) {
		ensureValidParameter(t);
		getTeamDAO().attachTeam(t);
		return t;
	}

	@Override
	public Team saveOrUpdateTeam(Team t) {
		ensureValidParameter(t);
		// The next rotation is adjusted before the save, so the value persisted is the one the
		// scheduler submission below reads from the reloaded team.
		t.adjustNextRotation();
		getTeamDAO().saveOrUpdateTeam(t);
		// Runs after the save so the team has an id to reload by; the returned job id is
		// discarded.
		submitTeamRotationJobToScheduler(t.getId());
		return t;
	}

	/**
	 * Same steps as saveOrUpdateTeam(Team) but without the scheduler submission, so no rotation
	 * job results from this call.
	 */
	@Override
	public Team saveOrUpdateTeamWithoutRotationSubmissionToScheduler(Team t) {
		ensureValidParameter(t);
		t.adjustNextRotation();
		getTeamDAO().saveOrUpdateTeam(t);
		return t;
	}

	@Override
	public Team getTeamById(long teamId) {
		return getTeamDAO().getTeam(teamId);
	}

	@Override
	public Collection<Long> getAllTeamIDsInOrg(long orgId) {
		return getTeamDAO().getAllTeamIDsInOrg(orgId);
	}

	@Override
	public Team getTeamByShiftUuid(String shiftUuid) {
		// UUID.fromString throws IllegalArgumentException for a malformed string, so a bad value
		// fails here, while a well-formed but unknown uuid yields null.
		Team team = getTeamDAO().getTeamByShiftUuid(UUID.fromString(shiftUuid));

		if (team == null) {
			return null;
		}
		
		return team;
	}

	@Override
	public Team saveOrUpdateTeam(Team team, Group owner) {
		// The owner is saved before the team, and the team's orgUuid is copied from the owner's
		// organization customer id; neither argument passes through ensureValidParameter here.
		getGroupDAO().saveOrUpdate(owner);
		team.setOwner(owner);
		team.setOrgUuid(owner.getOrganization().getCustomerId());
		team.adjustNextRotation();
		getTeamDAO().saveOrUpdateTeam(team);
		submitTeamRotationJobToScheduler(team.getId());

		return team;
	}

	@Override
	public Team getTeamByOrgName(long orgId, String externalKey) {
		return getTeamDAO().getTeamByOrgExternalKey(orgId, externalKey);
	}

	@Override
	public List<Team> getTeamsByRotationScheduleId(long scheduleId) {
		return getTeamDAO().getTeamsByRotationScheduleId(scheduleId);
	}

	@Override
	public Team getTeamByCoverageId(long coverageId) {
		return getTeamDAO().getTeamByCoverageId(coverageId);
	}

	@Override
	public List<Team> getTeams(List<String> teamIds) {
		// Each id is parsed with Long.parseLong, so a non-numeric entry throws
		// NumberFormatException; results keep input order, with one lookup per id, duplicates
		// included.
		ensureValidParameter(teamIds);

		List<Team> groups = new ArrayList<Team>();
		for (String s : teamIds) {
			groups.add(this.getTeamById(Long.parseLong(s)));
		}
		return groups;
	}

	@Override
	public GroupableRecipient getMemberById(long recipientId) {
		// The cast throws ClassCastException if the recipient with this id is not groupable.
		return (GroupableRecipient) getRecipientDAO().getRecipient(recipientId);
	}

	/**
	 * The team and every member are merged first, so all later steps act on, and the method
	 * returns, the merged copies rather than the passed objects.
	 */
	@Override
	public Team saveOrUpdateTeam(Team t, List<GroupableRecipient> members) {
		List<GroupableRecipient> persistedNewMembers = new ArrayList<GroupableRecipient>(members.size());
		Team persistedGroup = getTeamDAO().mergeTeam(t);

		for (GroupableRecipient member : members) {
			GroupableRecipient persistedMember = getRecipientDAO().mergeGroupableRecipient(member);
			persistedNewMembers.add(persistedMember);
		}

		persistedGroup.replaceAllMembersOfOneType(persistedNewMembers);

		// A team whose escalation list is null or empty gets a default list holding one
		// TeamEscalation built with 0, so after this call it has at least one entry.
		if (persistedGroup.getEscalationList() == null || persistedGroup.getEscalationList().isEmpty()) {
			List<TeamEscalation> escalationList = new ArrayList<TeamEscalation>();
			escalationList.add(new TeamEscalation(0));
			persistedGroup.setEscalationList(escalationList);
		}

		// The rotation is adjusted on the merged copy that gets saved. The job is submitted using
		// the merged copy's id.
		persistedGroup.adjustNextRotation();
		getTeamDAO().saveOrUpdateTeam(persistedGroup);
		submitTeamRotationJobToScheduler(persistedGroup.getId());

		return persistedGroup;
	}

	/**
	 * Unlike the two-argument overload, the team is reloaded by id and changed in place, with no
	 * saveOrUpdateTeam or adjustNextRotation call here; submitTeamRotationJobToScheduler saves the
	 * team only when it submits a job.
	 */
	@Override
	public Team saveOrUpdateTeam(Team t, List<GroupableRecipient> members, RecipientCategory category) {
		Team team = getTeamById(t.getId());
		List<GroupableRecipient> persistedNewMembers = new ArrayList<GroupableRecipient>(members.size());

		for (GroupableRecipient member : members) {
			persistedNewMembers.add(getRecipientDAO().mergeGroupableRecipient(member));
		}

		team.replaceAllMembersOfOneType(persistedNewMembers, category);

		if (team.getEscalationList() == null || team.getEscalationList().isEmpty()) {
			List<TeamEscalation> escalationList = new ArrayList<TeamEscalation>();
			escalationList.add(new TeamEscalation(0));
			team.setEscalationList(escalationList);
		}

		// The argument's id is the same id the team was loaded with above.
		submitTeamRotationJobToScheduler(t.getId());
		return team;
	}

	@Override
	public Set<GroupableRecipient> getGroupableMembersForCategory(String teamId, RecipientCategory category) {
		Team group = getTeamById(Long.parseLong(teamId));
		Set<GroupableRecipient> categoryMembers = new HashSet<GroupableRecipient>();

		Collection<TeamMembership> clubMembers = group.getMembers();
		for (TeamMembership member : clubMembers) {
			if (member.getRecipient().getCategory().equals(category)) {
				categoryMembers.add(member.getRecipient());
			}
		}

		return categoryMembers;
	}

	@Override
	public List<Team> filterTeams(Organization org, String searchLogic, String searchFieldName, String searchText,
	        String searchTypeString, String type) {
		Set<SearchCriterion> criteriaElements = new HashSet<SearchCriterion>();
		SearchCriteria criteria = new HibernateSearchCriteriaImpl();

		// An empty searchLogic defaults to ANY; any other value must match a SearchCriteriaLogic
		// constant name exactly, or valueOf throws IllegalArgumentException.
		if (!StringUtility.isEmptyString(searchLogic)) {
			criteria.setSearchCriteriaLogic(SearchCriteriaLogic.valueOf(searchLogic));
		}
		else {
			criteria.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);
		}

		// The type string must be a TeamType constant name; the criterion tests the TYPE field for
		// equality with that constant's getName() value.
		if (!StringUtility.isEmptyString(type)) {
			SearchCriterion selectCritElement = new BasicSearchCriterionImpl();
			selectCritElement.setSearchFieldName(GroupSearchListFieldName.TYPE.getAccessorName());
			selectCritElement.setValue(TeamType.valueOf(type).getName());
			selectCritElement.setOperator(SearchType.EQUALS);
			criteriaElements.add(selectCritElement);
		}

		// A text criterion is added only for non-empty searchText, and then searchFieldName and
		// searchTypeString must both be valid constant names; with neither type nor text, an empty
		// criterion set reaches the DAO.
		if (!StringUtility.isEmptyString(searchText)) {
			SearchCriterion textCritElement = new BasicSearchCriterionImpl();
			textCritElement.setSearchFieldName(GroupSearchFieldName.valueOf(searchFieldName).getAccessorName());
			textCritElement.setOperator(SearchType.valueOf(searchTypeString));
			textCritElement.setValue(searchText);
			criteriaElements.add(textCritElement);
		}

		criteria.setSearchCriterion(criteriaElements);
		return getTeamDAO().filterTeams(org, criteria);
	}

	@Override
	public List<Team> filterTeams(Organization org, SearchCriteria criteria) {
		return getTeamDAO().filterTeams(org, criteria);
	}

	@Override
	public Collection<GroupableRecipient> findGroupsWithCircularReferencesToTeam(Team targetTeam, Collection<Group> selectedGroups) {
		// Each selected group is reattached through attachCoverage before hasWorkerTraversed is
		// asked about the target team; matching groups are returned in iteration order.
		Collection<GroupableRecipient> circularGroups = new ArrayList<GroupableRecipient>();
		for (Group group : selectedGroups) {
			Group persistedGroup = getGroupDAO().attachCoverage(group);
			if (persistedGroup.hasWorkerTraversed(targetTeam)) {
				circularGroups.add(persistedGroup);
			}
		}
		return circularGroups;
	}

	@Override
	public Collection<GroupableRecipient> findTeamsWithCircularReferencesToTeam(Team targetTeam,
	        Collection<Team> selectedTeams) {
		Collection<GroupableRecipient> circularGroups = new ArrayList<GroupableRecipient>();
		// Each selected team is reattached before hasMemberTraversed is asked about the target
		// team; only teams for which it returns true are collected.
		for (Team selectedTeam : selectedTeams) {
			Team team = getTeamDAO().attachTeam(selectedTeam);
			if (team.hasMemberTraversed(targetTeam)) {
				circularGroups.add(team);
			}
		}
		return circularGroups;
	}

	@Override
	public int countWithMatchingTerm(Organization org, String term, Long groupId, Long excludeTeamId) {
		return getTeamDAO().countWithMatchingTerm(org, term, groupId, excludeTeamId);
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Organization org, String term, Long groupId,
	        Long excludeTeamId, int limit) {
		return getTeamDAO().findWithMatchingTerm(org, term, groupId, excludeTeamId, limit);
	}

	@Override
	public int countWithMatchingTerm(Person person, String term, Long excludeTeamId) {
		return getTeamDAO().countWithMatchingTerm(person, term, excludeTeamId);
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludeTeamId, int limit) {
		return getTeamDAO().findWithMatchingTerm(person, term, excludeTeamId, limit);
	}

	@Override
	public Team createTeam(Group owner) {
		return new TeamImpl(owner);
	}

	@Override
	public Team createTeam(long copiedTeamId) {
		// The copy is built in memory and not saved here; persisting it is left to the caller.
		Team groupToCopy = getTeamById(copiedTeamId);
		return new TeamImpl(groupToCopy);
	}

	@Override
	public Team createTeam(long copiedTeamId, String targetName, String description, boolean isVisible) {
		Team teamToCopy = getTeamById(copiedTeamId);
		// The false flag goes to the copy constructor, after which description, sub-target name
		// and visibility are overwritten from the arguments; nothing is persisted.
		Team newTeam = new TeamImpl(teamToCopy, false);
		newTeam.setDescription(description);
		newTeam.setSubTargetName(targetName);
		newTeam.setVisible(isVisible);

		return newTeam;
	}

	/**
	 * @see com.mitebex.apex.services.view.TeamService#deleteTeam(long)
	 */
	@Override
	public void deleteTeam(long teamId) {
		Team deleteTeam = this.getTeamById(teamId);

		// copy the collection so we do not go concurrent when removing corresponding team members
		// from the list
		List<Team> memberships = new ArrayList<Team>(deleteTeam.getGroupMemberships());
		// Walking the copy from the end removes the team from every team that lists it as a
		// member.
		for (int i = memberships.size() - 1; i >= 0; i--) {
			memberships.get(i).removeMember(deleteTeam);
		}

		// Enhanced messages and notifications are orphaned while the team still exists, before the
		// DAO delete.
		getEnhancedMessageDAO().orphanRecipientEnhancedMessages(deleteTeam);
		getNotificationService().orphanTeamNotifications(deleteTeam);
		getTeamDAO().deleteTeam(deleteTeam);
	}

	@Override
	public void deleteTeam(Team team, boolean isForGroupDeletion) {
		// The owner is reloaded by id through getCoverage, so the schedule edits and
		// removeOwnedTeam below act on that loaded group.
		Group owner = getGroupDAO().getCoverage(team.getOwner().getId());

		getNotificationService().orphanTeamNotifications(team);
		// clean up any schedules that reference the team as the response set
		for (CoverageTimeframe sched : owner.getSchedules()) {
			if (sched.getWorkerTeam() != null && sched.getWorkerTeam().equals(team)) {
				sched.setWorkerTeam(null);
			}
		}

		// copy the collection so we do not go concurrent when removing corresponding team members from the list
		List<Team> memberships = new ArrayList<Team>(team.getGroupMemberships());
		for (int i = memberships.size() - 1; i >= 0; i--) {
			memberships.get(i).removeMember(team);
		}

		// Deletes all vacation replacements with coverage as recipient, not just the ones
		// belonging to this team.
		if (isForGroupDeletion) {
			groupManagementDAO.removeGroupVacationReplacements(team.getOwner());
			groupManagementDAO.removeTeamMembers(team.getId());
		}
		else {
			// For a single-team delete, each member drops its membership in this team, and a
			// person's vacation replacements in the owning group are deleted only when
			// isNotMemberOfOtherTeamInTheGroup finds them on no other team of that group.
			List<TeamMembership> teamMembers = team.getMembers();

			for (TeamMembership member : teamMembers) {
				member.getRecipient().removeGroupMembership(team);
				if (member.getRecipient() instanceof Person) {
					Person person = (Person) member.getRecipient();
					if (isNotMemberOfOtherTeamInTheGroup(team, person)) {
						groupManagementDAO.deleteCoverageVacationReplacements(team.getOwner(), person);
					}
				}
			}
		}

		// The team leaves its owner's owned teams before the DAO delete.
		owner.removeOwnedTeam(team);
		getTeamDAO().deleteTeam(team);
	}

	/**
	 * @see com.mitebex.apex.services.view.TeamService#addMembers(com.mitebex.apex.model.Team, java.util.List)
	 */
	@Override
	public void addMembers(Team team, List<String> newMemberIds) {
		// Both sides of the link are updated: the recipient records the membership and the team
		// gains the member. A non-numeric id throws NumberFormatException and a non-groupable
		// recipient a ClassCastException, with earlier ids already added.
		ensureValidParameter(team);

		for (String s : newMemberIds) {
			GroupableRecipient newMember = (GroupableRecipient) getRecipientDAO().getRecipient(Long.parseLong(s));
			newMember.addGroupMembership(team);

			team.addMember(newMember);
		}
	}

	/**
	 * @see com.mitebex.apex.services.view.TeamService#addMember(com.mitebex.apex.model.Team, GroupableRecipient)
	 */
	@Override
	public Team addMember(Team team, GroupableRecipient newMember) {
		// The team is reloaded by id, so the passed instance supplies only its id; the member is
		// added unsanitized, then sanitizeInRotationList cleans and merges, and that merged team
		// is returned.
		Team loadedTeam = teamDAO.getTeam(team.getId());
		loadedTeam.addMemberNonsanitizedRotation(newMember);
		return sanitizeInRotationList(loadedTeam);
	}

	@Override
	public Team sanitizeInRotationList(Team team) {
		// Sanitizing happens before the merge, so the merged copy carries the cleaned rotation
		// list.
		team.sanitizeInRotationList();
		return teamDAO.mergeTeam(team);
	}

	/**
	 * @see com.mitebex.apex.services.view.TeamService#removeMembers(com.mitebex.apex.model.Team, java.util.List)
	 */
	@Override
	public void removeMembers(Team team, List<String> removeMembershipIds) {
		// Each entry is passed as a string to getGroupableRecipient, whereas the other overload
		// parses ids to longs and matches them against current members.
		for (String s : removeMembershipIds) {
			GroupableRecipient member = getRecipientDAO().getGroupableRecipient(s);
			team.removeMember(member);
		}
	}

	/**
	 * Ids are parsed into a set for lookup. A copy of the member list is iterated, as removing
	 * changes the list.
	 */
	@Override
	public void removeMembers(long teamId, Collection<String> memberIds) {
		Collection<Long> ids = this.getLongIdSet(memberIds);
		Team g = this.getTeamById(teamId);
		for (TeamMembership member : new ArrayList<TeamMembership>(g.getMembers())) {
			if (ids.contains(member.getRecipient().getId())) {
				g.removeMember(member.getRecipient());
			}
		}
	}

	@Override
	public void rotateTeam(long teamId) {
		getTeamDAO().rotateTeam(teamId);
	}

	/**
	 * Each id goes through Long.valueOf, so a non-numeric entry throws NumberFormatException; the
	 * HashSet collapses duplicates, e.g. "7", "07", "8" gives {7, 8}.
	 */
	private Collection<Long> getLongIdSet(Collection<String> ids) {
		Collection<Long> newIds = new HashSet<Long>();

		for (String id : ids) {
			newIds.add(Long.valueOf(id));
		}

		return newIds;
	}

	public TeamDAO getTeamDAO() {
		return teamDAO;
	}

	public void setTeamDAO(TeamDAO teamDAO) {
		this.teamDAO = teamDAO;
	}

	public RecipientDAO getRecipientDAO() {
		return recipientDAO;
	}

	public void setRecipientDAO(RecipientDAO recipientDAO) {
		this.recipientDAO = recipientDAO;
	}

	public GroupDAO getGroupDAO() {
		return groupDAO;
	}

	public void setGroupDAO(GroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}

	public void setGroupManagementDAO(GroupManagementDAO groupManagementDAO) {
		this.groupManagementDAO = groupManagementDAO;
	}

	public EnhancedMessageDAO getEnhancedMessageDAO() {
		return enhancedMessageDAO;
	}

	public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO) {
		this.enhancedMessageDAO = enhancedMessageDAO;
	}

	@Override
	public void setOrderForTeamMembers(Team team, String[] memberIds) {
		// The team is reattached before its member list is replaced; empty ids are skipped and
		// each remaining id becomes a new TeamMembership in array order, e.g. "5", "", "3" gives
		// members 5 then 3.
		getTeamDAO().attachTeam(team);
		List<TeamMembership> orderedMembers = new LinkedList<TeamMembership>();
		for (String id : memberIds) {
			if (!StringUtility.isEmptyString(id)) {
				orderedMembers.add(new TeamMembership(getMemberById(Long.valueOf(id).longValue())));
			}
		}
		team.setMembers(orderedMembers);
	}

	@Override
	public boolean checkIfSubTargetNameIsTaken(String subTargetName, String groupExternalKey, long teamId, long orgId) {
		return getTeamDAO().checkIfSubTargetNameIsTaken(subTargetName, groupExternalKey, teamId, orgId);
	}

	public NotificationService getNotificationService() {
		return notificationService;
	}

	public void setNotificationService(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public Team getTeamByGroupTeamName(long orgId, String groupName, String teamName) {
		return teamDAO.getTeamByGroupTeamName(orgId, groupName, teamName);
	}

	@Override
	public boolean isNotMemberOfOtherTeamInTheGroup(Team team, Person person) {
		// Scans every team owned by the same group, skipping the given team by id; the first other
		// team whose members include the person returns false. With teams 1 and 2 and a person
		// only on 1, checking team 1 gives true.
		for (Team groupTeam : team.getOwner().getOwnedTeams()) {
			if (groupTeam.getId() != team.getId()) {
				if (TeamMembership.getFromTeamMembership(groupTeam.getMembers()).contains(person)) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public Optional<UUID> submitTeamRotationJobToScheduler(long teamId) {
		// The team is reloaded by id, so the checks and the job use what the DAO returns, not a
		// caller's copy.
		Team team = this.getTeamById(teamId);

		if (!shouldSubmitToScheduler(team)) {
			return Optional.empty();
		}

		UUID customerId = team.getOrganization().getCustomerId();

		// A one-time trigger fires at the team's next rotation in epoch milliseconds, and the job
		// is keyed to the team id with a fresh random job id and the builder's next version.
		CalendarBasedRotationJobDO job = CalendarBasedRotationJobDO.newBuilder()
				.trigger(ScheduleTriggerDO.newOneTimeTrigger(team.getNextRotation().toInstant().toEpochMilli()))
			    .shiftId(teamId)
			    .id(UUID.randomUUID())
			    .nextVersion()
			    .build();

		// The job's version is stored on the team and saved before submission, so the team records
		// the version of the job last submitted for it.
		team.setShiftRotationVersion(job.getVersion());
		teamDAO.saveOrUpdateTeam(team);

		getLogger().info(MessageFormatTemplate.toSchedulingMessage(job, customerId, Action.SEEDING));

		schedulingServiceSdk.submit(job, customerId);

		// Returns the new job id; the empty result above means shouldSubmitToScheduler rejected
		// the team.
		return Optional.of(job.getId());
	}

	/**
	 * A team qualifies only when it is not deleted, is TIME_BASED_ROUND_ROBIN or
	 * COVERAGE_BASED_ROTATION, and has a next rotation time, which the trigger is built from.
	 */
	private boolean shouldSubmitToScheduler(Team team) {
		if (team.getIsDeleted()) {
			return false;
		}

		if (team.getType() != TeamType.TIME_BASED_ROUND_ROBIN && team.getType() != TeamType.COVERAGE_BASED_ROTATION) {
			return false;
		}

		if (team.getNextRotation() == null) {
			return false;
		}

		return true;
	}

	public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
		this.schedulingServiceSdk = schedulingServiceSdk;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	@Override
	public Collection<Team> getRotationTeams(Date currentDate) {
		return teamDAO.getRotationTeams(currentDate);
	}

	private Collection<Long> getAllNonDeletedTeamIDsInOrg(long orgId) {
		return getTeamDAO().getAllNonDeletedTeamIDsInOrg(orgId);
	}

	@Override
	public void migrateTeamRotations() {
		LOGGER.info("Migrating calendar-based rotations to scheduler service");

		// Template organizations are skipped; for the others, each non-deleted team id goes to
		// submitTeamRotationJobToScheduler, which still drops teams of other types or with no next
		// rotation.
		Set<Organization> organizations = organizationService.getAllOrganizations();
		for (Organization org : organizations) {
			/*
			 * Skip template organization
			 */
			if (org.isTemplate()) {
				continue;
			}

			Collection<Long> teamIds = getAllNonDeletedTeamIDsInOrg(org.getId());
			for (long teamId : teamIds) {
				LOGGER.info("Migrating calendar-based rotations to scheduler service for team [ org={0}, id={1} ]", org.getId(), teamId);
				submitTeamRotationJobToScheduler(teamId);
			}
		}
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	@Override
	public void lockTeamById(long id) {
		// Loads the team with Hibernate's LockOptions.UPGRADE, a pessimistic write lock held until
		// the current transaction ends; the loaded entity is not returned.
		teamDAO.getSession().load(TeamImpl.class, Long.valueOf(id), LockOptions.UPGRADE);
	}
}
