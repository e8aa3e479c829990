/*
 * Declares, with no code of its own, the data-access contract for Team records: lookups by id,
 * external key, rotation schedule, coverage and shift UUID, name searches scoped to an
 * Organization or a Person, and calls that rotate round-robin teams and purge deleted ones. Search
 * comes in count and find pairs with the same filters, the find side adding an int limit.
 * getSession returns an org.hibernate.Session, which ties this contract to Hibernate.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;

public interface TeamDAO {

    public Team attachTeam(Team team);

    public void persistTeam(Team team);

    public Team getTeam(long id);

    public Team getTeamByOrgExternalKey(long organizationId, String externalKey);

    public List<Team> getTeamsByRotationScheduleId(long id);

    public Team getTeamByCoverageId(long id);

    public Team mergeTeam(Team team);

    public Collection<Team> getTeams(Collection<String> externalKeys);

    public Collection<Long> getAllTeamIDsInOrg(long orgId);

    public Collection<Long> getAllNonDeletedTeamIDsInOrg(long orgId);

    public void saveOrUpdateTeam(Team grp);

    public void deleteTeam(Team grp);

    public List<Team> filterTeams(Organization org, final SearchCriteria criteria);

    /**
     * The Organization form takes an extra Long groupId that the Person form lacks, so the two
     * overloads differ in arity and a null first argument still resolves to one of them.
     */
    public int countWithMatchingTerm(Organization org, String term, Long groupId, Long excludeTeamId);

    public List<RecipientDescription> findWithMatchingTerm(Organization org, String term, Long groupId, Long excludeTeamId, int limit);

    /**
     * excludeTeamId is a boxed Long, so callers can pass null when no team is to be left out of
     * the count.
     */
    public int countWithMatchingTerm(Person person, String term, Long excludeTeamId);

    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, Long excludeTeamId, int limit);

    /**
     * teamId is passed so renaming a team to its own current name can be told apart from taking
     * another team's name in the same owning group.
     */
    public boolean checkIfSubTargetNameIsTaken(final String subTargetName, final String teamExternalKey, final long teamId, final long orgId);

    public List<Long> rotateTimeBasedRoundRobinTeams();

    public void rotateTeam(long teamId);

    public void rotateEventBasedRoundRobinTeams(final Team rrGroup, final List<GroupableRecipient> distinctTeamRecipients);
    
    public List<Team> getOrphanedTeams(int limit);

    /**
     * Takes and returns long, so both the batch size and the result are 64-bit.
     */
    public long purgeDeletedTeams(long purgeSize);
    
    public Team getTeamByGroupTeamName(final long companyId, final String groupName,final String companyTeamName);

    Collection<Team> getRotationTeams(Date dateOfRound);

    Team getTeamByShiftUuid(UUID shiftUuid);
    
    /**
     * Declared on the contract itself, so every implementation must expose an
     * org.hibernate.Session.
     */
    public Session getSession();

}
