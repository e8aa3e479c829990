package com.mitebex.apex.dao;

import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access contract for persons: lookup, authentication, search, memberships, persistence
 * and purge of deleted persons.
 */
public interface PersonDAO {

    Person getPerson(long personId);

    Person getPersonByExternalKey(long orgId, String externalKey);

    Person getPersonByUuid(long orgId, String uuid);

    Person mergePerson(Person unmergedPerson);

    WebCredential mergeWebCredential(WebCredential cred);

    void deleteWebCredentialFromPerson(Person person);

    int countWithMatchingTerm(Person person, String term);

    List<Object[]> getPerformanceReportNames(List<Long> personIds);

    String buildPerformanceReportHqlQuery();

    Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userIds);

    Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userIds);

    Map<String, String> loadExportUserSupervisorData(List<Long> userIds);

    Collection<Person> findPersonWithCustomAttribute(Attribute customAttribute);

    Person findPersonWithCustomValueId(long customValueId);

    Collection<Person> findPersonWithCustomAttributeId(String customAttributeId);

    void saveOrUpdatePerson(Person p);

    Person attachPerson(Person p);

    void persistPerson(Person p);

    void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement globalVacation);

    Person authenticatePhoneUser(String user, String password);

    Person authenticatePhoneUser(String user, String password, long orgId);

    Authentication authenticateWebUser(String user, String passwordUnencrypted);

    Authentication authenticatePasswordResetUser(String user, Long orgId);

    Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId);

    Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId, int timeout);

    int deleteOauthTokens(long personId);

    Authentication authenticateSSOWebUser(String user, String authenticated, String authorized, long orgId);

    List<Team> getMemberGroups(Person p);

    List<Long> getNestedMemberGroupIds(Person p);

    List<Team> getMemberGroupsByDevice(Person p);

    Person getPersonByTargetName(Organization organization, String targetName);

    Person getPersonByWebLoginId(Organization organization, String webLogin);

    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId);

    int getActiveAdminCount(OrgRole orgRole, long personId);

    boolean usedBySingleRoleUser(long roleId, long orgId);

    boolean containsUserInSearch(Person targetPerson, Organization organization, SearchCriteria criteria, SearchCriteria customFieldCriteria);

    int getNumberOfMergedAccountUsers();

    int getActivePersonCountByOrg(Organization org);

    /** Active persons per organization id. */
    Map<Long, Long> getActivePersonCounts();

    Person getPersonByTargetNameInOrg(String targetName, long orgId);

    /** As getPersonByTargetNameInOrg, with the target name compared case-sensitively. */
    Person getPersonByTargetNameInOrgCS(String targetName, long orgId);

    Authentication authenticateSudoLogin(String sudoUsername, String targetUsername, long orgId, long targetOrgId);

    List<Person> getAllPersons();

    /** Purges the persons deleted longer ago than the retention period; returns how many went. */
    long purgeDeletedPersons(long retentionPeriod);

    List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds);

    Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds);

    Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String targetName);

    void savePlaceSetting(long personId, String place, String setting, String value);

    void removePlaceSettingByPerson(long personId);

    Integer countNumberOfPersons(long recipientId);

    List<Long> getPersonIdsForRecipient(long recipientId);

    boolean containsRecipientName(long parentRecipientId, String recipientName);

    boolean containsRecipientId(List<Long> parentRecipientIds, Long recipientId);

    Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamId) throws AlarmPointUnsupportedDatabaseException;

    List<String> getSubscriptionNamesByOwnerId(Long personId);

    Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds);

    boolean isSupervisor(long supervisorId, long personId);

    List<String> getUndeletableSubscriptionNamesByOwnerId(Long personId);

    boolean isLastSupervisor(Person person);

    List<String> getGroupNamesWhereOnlySupervisorIs(Person person);

    int getGroupMembershipCount(Person person);

    boolean isPersonRegisteredForTrial(Person person);

    String getPersonPreferrendLanguageName(long personId);

    boolean isPersonAbsent(Long personId, Instant when, Long groupId);
}
