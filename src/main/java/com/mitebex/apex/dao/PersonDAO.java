/*
 * Declares the storage operations for persons that the rest of the program calls. These cover
 * single lookups by id, external key, UUID, target name or web login, and logins for phone, web,
 * password reset, SSO and sudo users. They also cover type-ahead, filtered and paged searches with
 * their counts, exports and performance reports, and group, supervisor and subscription queries.
 * Place settings, soft deletion and purge complete the set. Lookups scoped to an organization take
 * it either as an Organization object or as a numeric id, depending on the method.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;

import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableField;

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

    /**
     * Both this and getPersonByUuid need the organization id besides the key, so the key alone
     * does not identify the person.
     */
    Person getPersonByExternalKey(long orgId, String externalKey);

    Person getPersonByUuid(long orgId, String uuid);

    /**
     * Returns a Person of its own, which the signature allows to differ from the argument, so
     * callers should go on with the returned object.
     */
    Person mergePerson(Person unmergedPerson);

    WebCredential mergeWebCredential(WebCredential cred);

    void deleteWebCredentialFromPerson(Person person);

    int countWithMatchingTerm(Person person, String term);

    /**
     * Type-ahead search relative to the given person; limit is the requested maximum and
     * OrderByType picks NATURAL or RELEVANCY ordering.
     */
    List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit, OrderByType orderByType);

    /**
     * Overload with no OrderByType argument, so the order it uses is chosen inside the
     * implementation.
     */
    List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit);

    /**
     * Adds a list of required inter-role permission names to the term search.
     */
    List<PersonDTO> findWithMatchingTerm(Person person, String term, List<String> requiredInterRolePerms, int limit, OrderByType orderByType);

    List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person person, String term, int limit, String permission, OrderByType orderByType);

    List<PersonDTO> findWithMatchingTermAndPermissions(Person person, String term, List<String> requiredInterRolePerms, int limit, List<String> permissions, OrderByType orderByType);

    /**
     * Takes the same UsersFilter type as findUsers, so a caller can get the total before fetching
     * buffers.
     */
    int countUsers(Person person, UsersFilter filter, boolean populateTzLang);

    int findUserPerformanceReportCount(Person person, UserPerformanceReportFilter filter);

    /**
     * Asks for bufferSize rows from startIndex, sorted by sortingField in the direction
     * sortAscending gives. With countUsers on the same filter, a caller can page through the
     * matches; for example, a total of 120 with bufferSize 50 means startIndex 0, 50 and 100.
     */
    BufferedResults<PersonDTO> findUsers(int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person, UsersFilter filter, boolean populateLang);

    UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String, String>> basicUsersData, Person requestingUser, boolean isPhoneExtensionsEnabled);

    /**
     * Paged like findUsers; findUserPerformanceReportCount takes the same filter type and gives
     * the row total.
     */
    BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person, UserPerformanceReportFilter filter);

    List<Object[]> getPerformanceReportNames(List<Long> personIds);

    CurrentLoggedInUser getPersonLoginData(Long personId);

    String buildPerformanceReportHqlQuery();

    Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userIds);

    Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userIds);

    Map<String, String> loadExportUserSupervisorData(List<Long> userIds);

    Collection<Person> findPersonWithCustomAttribute(Attribute customAttribute);

    Person findPersonWithCustomValueId(long customValueId);

    Collection<Person> findPersonWithCustomAttributeId(String customAttributeId);

    /**
     * saveOrUpdatePerson, attachPerson and persistPerson all take a Person, but only attachPerson
     * returns one, so use its result when the attached instance matters.
     */
    void saveOrUpdatePerson(Person p);

    Person attachPerson(Person p);

    void persistPerson(Person p);

    /**
     * Deletes the person softly: its subscriptions, scenario entries, scheduled messages and
     * credentials go, the person is marked deleted.
     */
    void deletePerson(Person person);

    void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement globalVacation);

    /**
     * Phone logins return the Person, while web, SSO, sudo and password-reset logins return an
     * Authentication. The overloads without an organization id take no organization scope in their
     * signature.
     */
    Person authenticatePhoneUser(String user, String password);

    Person authenticatePhoneUser(String user, String password, long orgId);

    Authentication authenticateWebUser(String user, String passwordUnencrypted);

    Authentication authenticatePasswordResetUser(String user, Long orgId);

    Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId);

    /**
     * Same as the org-scoped web login with an extra int timeout argument.
     */
    Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId, int timeout);

    int deleteOauthTokens(long personId);

    Authentication authenticateSSOWebUser(String user, String authenticated, String authorized, long orgId);

    List<Team> getMemberGroups(Person p);

    List<Long> getNestedMemberGroupIds(Person p);

    List<Team> getMemberGroupsByDevice(Person p);

    /** The devices the person owns. */
    List<Device> getOwnedDevices(Person p);

    /**
     * Returns a PersonsPage holding the persons of the page, the page count and the totals with
     * and without the permission check.
     */
    PersonsPage getPageOfPersons(Person targetUser, Organization org, SearchCriteria criteria, SearchCriteria customFieldCriteria, PaginationSettings paginationSettings);

    /**
     * Full form, which adds group-membership criteria, ids to leave out, a permission, an
     * active-only switch, a role and a proxy-user flag to the search.
     */
    PersonsPage getPageOfPersons(Person targetUser, Organization organization, SearchCriteria searchCriteria, SearchCriteria customFieldCriteria,
            SearchCriteria memberOfGroupCriteria, Collection<String> excludedIds, String permission, boolean activeOnly,
            DefaultAdministrativeGroupImpl role, PaginationSettings paginationSettings, boolean isProxyUser);

    Person getPersonByTargetName(Organization organization, String targetName);

    Person getPersonByWebLoginId(Organization organization, String webLogin);

    /**
     * Takes the person's own id like the login checks below, whose comments say that person is not
     * counted. Its primitive long ids cannot be null, while checkIfWebLoginExistsForOrg takes
     * boxed Long ids.
     */
    boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId);

    /** Whether a person of the organization other than personId has the web login, ignoring case. */
    boolean checkIfWebLoginExistsForOrg(String webLogin, Long companyId, Long personId);

    /** Whether a person of the organization other than personId has the phone login. */
    boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, Organization company, Long personId);

    Collection<Person> findPersonWithMatchingCustomField(String customFieldName, Organization organization, String fieldValue, PredicateOperatorType operator);

    Collection<Person> findPersonWithMatchingField(PersonFieldType fieldType, Organization organization, String fieldValue, PredicateOperatorType operator);

    int getActiveAdminCount(OrgRole orgRole, long personId);

    boolean usedBySingleRoleUser(long roleId, long orgId);

    boolean containsUserInSearch(Person targetPerson, Organization organization, SearchCriteria criteria, SearchCriteria customFieldCriteria);

    int getNumberOfMergedAccountUsers();

    /**
     * Gives the count for one organization as an int, while getActivePersonCounts gives all
     * organizations at once as long values keyed by organization id.
     */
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

    /** The persons, not deleted, whose current site is one of the ACTIVE sites with these ids. */
    List<Person> getPersonsBySiteIds(List<Long> siteIds);

    Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds);

    /**
     * Argument order is (orgId, targetName), the reverse of getPersonByTargetNameInOrg; because
     * the types differ, swapping them is a compile error.
     */
    Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String targetName);

    /**
     * A place setting can be saved from the person id and the place, setting and value strings, or
     * from a PersonPlaceSettings object; getPlaceSettings reads them back keyed by place.
     */
    void savePlaceSetting(long personId, String place, String setting, String value);

    void savePlaceSetting(PersonPlaceSettings personPlaceSettings);

    void removePlaceSetting(PersonPlaceSettings personPlaceSettings);

    void removePlaceSettingByPerson(long personId);

    /** The person's settings per place. */
    Map<String, PersonPlaceSettings> getPlaceSettings(long personId);

    Integer countNumberOfPersons(long recipientId);

    List<Long> getPersonIdsForRecipient(long recipientId);

    boolean containsRecipientName(long parentRecipientId, String recipientName);

    boolean containsRecipientId(List<Long> parentRecipientIds, Long recipientId);

    /**
     * The only method here that declares a checked exception,
     * AlarmPointUnsupportedDatabaseException, so callers must catch or declare it.
     */
    Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamId) throws AlarmPointUnsupportedDatabaseException;

    List<String> getSubscriptionNamesByOwnerId(Long personId);

    /**
     * Batch form of getSubscriptionNamesByOwnerId keyed by person id, where each value maps a
     * String key to a list of names.
     */
    Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds);

    boolean isSupervisor(long supervisorId, long personId);

    List<String> getUndeletableSubscriptionNamesByOwnerId(Long personId);

    boolean isLastSupervisor(Person person);

    List<String> getGroupNamesWhereOnlySupervisorIs(Person person);

    List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds);

    List<GroupSummary> getGroupMembershipDetails(Person person);

    int getGroupMembershipCount(Person person);

    boolean isPersonRegisteredForTrial(Person person);

    Map<Long, PersonPermissionDetailsDTO> fetchPersonListPermissionDetails(Person person, List<Long> personIds);

    String getPersonPreferrendLanguageName(long personId);

    /**
     * personId and groupId are boxed Long values, so the signature admits null for them; when is
     * the instant the absence is checked at.
     */
    boolean isPersonAbsent(Long personId, Instant when, Long groupId);
}
