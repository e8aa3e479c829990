package com.mitebex.apex.services.view;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Team lookup, membership, rotation and search operations.
 */
public interface TeamService {
    Team getTeamById(long teamId);

    Team getTeamByOrgName(long organizationId, String name);

    List<Team> getTeamsByRotationScheduleId(long rotationScheduleId);

    Team getTeamByCoverageId(long coverageId);

    /**
     * The saveOrUpdateTeam overloads add, in turn, an associated group, a member list, or a member
     * list with a category.
     */
    Team saveOrUpdateTeam(Team team);

    /**
     * Same as saveOrUpdateTeam but, by its name, does not submit the rotation to the scheduler.
     */
    Team saveOrUpdateTeamWithoutRotationSubmissionToScheduler(Team team);

    Team attachTeam(Team team);

    List<Team> getTeams(List<String> teamIds);

    GroupableRecipient getMemberById(long memberId);

    Team saveOrUpdateTeam(Team team, Group associatedGroup);
    
    Team saveOrUpdateTeam(Team team, List<GroupableRecipient> members);

    Team saveOrUpdateTeam(Team team, List<GroupableRecipient> members, RecipientCategory category);

    Team createTeam(Group associatedGroup);

    Team createTeam(long organizationId);

    Team createTeam(long organizationId, String name, String description, boolean auditGroupDisabled);

    /**
     * The overload taking a Team exposes the onCascade flag; this one takes only an id.
     */
    void deleteTeam(long teamId);

    void deleteTeam(Team team, boolean onCascade);

    void addMembers(Team team, List<String> memberIds);

    /**
     * The List overload takes a Team; the Collection overload takes a team id.
     */
    void removeMembers(Team team, List<String> memberIds);

    void removeMembers(long teamId, Collection<String> memberIds);

    /**
     * Every filter value is passed as a String: the search logic, field name and search type by
     * their enum names, and the team type.
     */
    List<Team> filterTeams(Organization org, String searchLogic, String searchFieldName,
                           String searchText, String searchTypeString, String type);

    List<Team> filterTeams(Organization org, SearchCriteria criteria);

    Team getTeamByShiftUuid(String shiftUuid);

    Collection<Long> getAllTeamIDsInOrg(long orgId);

    Set<GroupableRecipient> getGroupableMembersForCategory(String userId, RecipientCategory category);

    void setOrderForTeamMembers(Team team, String[] memberIds);

    /**
     * Returns the candidates that would create a cycle with the team; an empty result means none
     * were found.
     */
    Collection<GroupableRecipient> findGroupsWithCircularReferencesToTeam(Team team, Collection<Group> potentialGroupMembers);

    Collection<GroupableRecipient> findTeamsWithCircularReferencesToTeam(Team editingTeam, Collection<Team> potentialMembers);

    /**
     * Counting and finding use the same term and exclusions, so a count can be paired with a page
     * of results capped by limit.
     */
    int countWithMatchingTerm(Organization org, String term, Long groupId, Long excludeTeamId);

    List<RecipientDescription> findWithMatchingTerm(Organization org, String term, Long groupId, Long excludeTeamId, int limit);

    int countWithMatchingTerm(Person person, String term, Long excludeTeamId);

    List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludeTeamId, int limit);

    /**
     * teamId names the team whose own use of the name is ignored.
     */
    boolean checkIfSubTargetNameIsTaken(String subTargetName, String groupExternalKey, long teamId, long orgId);

    void rotateTeam(long teamId);

    Team addMember(Team team, GroupableRecipient member);

    /**
     * Sanitize the "inRotationList" of team members. The teamMembers collection can/will change
     * while changes are being applied. For example, someone may be moved from a routing group
     * to another group. This would alter the routing group, which would in turn update the
     * recipient's list. The team, which already has the new member as part of its "teamMembers"
     * collection, can now get an IllegalArgumentException when the Team Cache is updated via
     * hibernate interceptor, since the new member's membership object hasn't been synced with the
     * Team (still has the old membership). So we double check to see if all the members in the
     * rotation list are actually part of the team, if not we remove them from the rotation list.
     *
     * @param team the team to sanitize
     * @return the sanitized team with the cleaned list, although the passed in team should work too
     */
    Team sanitizeInRotationList(Team team);

    Team getTeamByGroupTeamName(long organizationId, String groupName, String teamName);

    /**
     * Indicates if there is a member with the same user id in another team.
     * @param person The person to be evaluated.
     * @return True if there is a person with the same user id in another team. False otherwise.
     */
    boolean isNotMemberOfOtherTeamInTheGroup(Team associatingTeam, Person person);

    /**
     * The UUID is optional, so a submission may produce no id.
     */
    Optional<UUID> submitTeamRotationJobToScheduler(long teamId);

    Collection<Team> getRotationTeams(Date onDate);

    void migrateTeamRotations();

    /**
     * Locks the team by id, for callers that need exclusive access before changing it.
     */
    void lockTeamById(long teamId);

}
