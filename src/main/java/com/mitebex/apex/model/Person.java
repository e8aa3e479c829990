/*
 * Declares the contract for a person in the model: a recipient that can be grouped, validated,
 * audited and revision-tracked. The person owns an ordered set of devices, holds web and phone
 * credentials, and belongs to a site and organization. It is linked to other persons as
 * supervisor, proxy, mapped user, favourite or vacation replacement. It also groups
 * administrative-group membership and permission checks, custom attributes and per-field custom
 * values, fast access scenarios keyed by an int, and login lockout state. It holds no state or
 * method bodies of its own, and the nested SupervisorCheckResult enum is the only concrete type it
 * defines.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.foundation.attribute.Validatable;
import com.quabelor.model.content.ContentPerson;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.revisions.AuditServiceRevisionableObject;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementing class has to satisfy six supertypes at once, so a Person can be passed wherever
 * a GroupableRecipient, Validatable, AuditableModelObject, ContentPerson or either revision
 * interface is expected.
 */
public interface Person extends GroupableRecipient, Validatable, AuditableModelObject, ContentPerson,
        AuditServiceRevisionableObject, AuditServiceRevisionableChangeCaptureObject {
    Set<Device> getOwnedDevices();

    /**
     * The no-argument form applies no type filter; this overload narrows to one DeviceType, and
     * the next one adds a boolean named includeInactive on top of the type.
     */
    Set<Device> getOwnedDevices(DeviceType deviceType);

    Set<Device> getOwnedDevices(DeviceType deviceType, boolean includeInactive);

    Collection<DeviceType> getOwnedDeviceTypes();

    void addOwnedDevice(Device device);

    void removeOwnedDevice(Device device);

    Collection<OrgDeviceName> getOwnedOrgDeviceNames();

    /**
     * Ownership can be tested by Device object or by an int id, while getOwnedDeviceById and the
     * moveDevice methods take a long id, so a caller holding a long needs an explicit cast to use
     * this form.
     */
    boolean hasOwnedDevice(Device device);

    boolean hasOwnedDevice(int deviceId);

    /**
     * These six predicates report the person's standing by site or organization state, each as a
     * plain boolean taking no argument.
     */
    boolean isInActiveSite();

    boolean isInActiveOrganization();

    boolean isInAssignedOrganization();

    boolean isInMaintenanceOrganization();

    boolean isInTestOrganization();

    boolean isInTerminatedOrganization();

    /**
     * Lookup by device name returns a single Device, while the id, name and ordered device results
     * are Lists and can carry an order, unlike the Sets from getOwnedDevices.
     */
    Device getOwnedDevice(String deviceName);

    List<Long> getOwnedDeviceIds();

    List<String> getOwnedDeviceNames();

    List<Device> getOrderedOwnedDevices();

    Device getOwnedDeviceById(long deviceId);

    int getNextDeviceSequenceNumber();

    CredentialType getWebCredentialType();

    boolean hasCredentialExpired();

    void expireCredentials();

    /**
     * Overload of expireCredentials with a boolean named sendEmail; the no-argument form takes no
     * such choice from the caller.
     */
    void expireCredentials(boolean sendEmail);

    long getDaysUntilCredentialExpires();

    long daysUntilCredentialExpires();

    Set<HistoricalCredential> getHistoricalCredentials();

    void setWebCredentialType(CredentialType credentialType);

    boolean isAuthenticated();

    void setAuthenticated(boolean authenticated);

    /**
     * hasPermission, hasRole and containRole each take a single String, and all three call it
     * permission, so the parameter name does not tell roles from permissions.
     */
    boolean hasPermission(String permission);

    boolean hasRole(String permission);

    boolean containRole(String permission);

    boolean isSamlOnlyUser();

    boolean isSamlAndNativeUser();

    String getSamlNameIdentifier();

    Site getCurrentSite();

    /**
     * Id counterpart of getCurrentSite, returned as a primitive long, so it cannot signal a
     * missing site with null.
     */
    long getCurrentSiteId();

    void setCurrentSite(Site site);

    void setFirstName(String firstName);

    String getFullName();

    /** The key of this person in the system the data synchronizer brings it from. */
    String getExternalKey();

    String getShortDisplayName();

    void setLastName(String lastName);

    OrgLanguage getPreferredLanguage();

    long getPreferredLanguageId();

    boolean hasPreferredLanguage();

    void setPreferredLanguage(OrgLanguage preferredLanguage);

    OrgTimeZone getPreferredTimezone();

    OrgTimeZone getAlternateTimezone();

    long getPreferredTimezoneId();

    boolean hasPreferredTimezone();

    void setPreferredTimezone(OrgTimeZone preferredTimezone);

    void changePreferredTimeZone(OrgTimeZone newTimeZone);

    String getRecordedName();

    String getWebLogin();

    void setRecordedName(String recordedName);

    void setWebLogin(String webLogin);

    /**
     * The login has a second form with its own getter and setter; WebCredentialImpl.setName shows
     * the same pairing, where setting the name also recomputes its lowercase copy.
     */
    String getLowerWebLogin();

    void setLowerWebLogin(String lowerWebLogin);

    String getWebPassword();

    void setWebPassword(String webPassword);

    Date getWebPasswordChange();

    /**
     * The setter and getter have different names (setLDAPDomain, getLDAP) but exchange the same
     * OrgLDAP type.
     */
    void setLDAPDomain(OrgLDAP ldap);

    OrgLDAP getLDAP();

    void setWebPasswordChange(Date webPasswordChange);

    String getPhoneLogin();

    void setPhoneLogin(String phoneLogin);

    String getPhonePassword();

    void setPhonePassword(String phonePassword);

    Status getStatus();

    void setStatus(Status status);

    boolean getHasMobileAccess();

    void setHasMobileAccess(boolean hasMobileAccess);

    /**
     * Administrative groups are exposed four ways: this Set, a Collection from
     * getAdminAdministrativeGroups, a Set of viewable groups and an Iterator; only this getter and
     * setAdministrativeGroups pair as a whole-set getter and setter.
     */
    Set<AdministrativeGroup> getAdministrativeGroups();

    Collection<AdministrativeGroup> getAdminAdministrativeGroups();

    Set<AdministrativeGroup> getViewableAdministrativeGroups();

    Iterator<AdministrativeGroup> getAdministrativeGroupsIterator();

    void setAdministrativeGroups(Set<AdministrativeGroup> administrativeGroups);

    void addAdministrativeGroup(AdministrativeGroup administrativeGroup);

    Set<AdministrativeGroup> getTargetAdminGroupsForPermission(String actionKey);

    void addAllAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroups);

    void removeAdministrativeGroup(AdministrativeGroup administrativeGroup);

    /**
     * Removal accepts either the group object or its long id.
     */
    void removeAdministrativeGroup(long administrativeGroupId);

    boolean hasAdministrativeGroup(AdministrativeGroup administrativeGroup);

    /**
     * Reordering takes a long device id, the same id type returned by getOwnedDeviceIds.
     */
    void moveDeviceUp(long deviceId);

    void moveDeviceDown(long deviceId);

    void moveDeviceFirst(long deviceId);

    void moveDeviceLast(long deviceId);

    boolean isActive();

    boolean isNew();

    List<Permission> getPermissions();

    boolean isAuthorizedToSeeDeviceDetailsOf(Person person);

    /**
     * Permission checks come in two shapes: against a given administrative group, or against a
     * target Person for use, view, edit and delete; the subscriptions check takes a group instead
     * of a person.
     */
    boolean hasAdminGroupPermission(AdministrativeGroup administrativeGroup, AdministrativeGroupPermission adminPermission);

    boolean hasUseAdminGroupPermission(Person target);

    boolean hasViewAdminGroupPermission(Person target);

    boolean hasEditAdminGroupPermission(Person target);

    boolean hasDeleteAdminGroupPermission(Person target);

    boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup administrativeGroup);

    /**
     * Takes a Date and a Set of persons named oldNames and returns a Set, so the result carries no
     * order and no duplicates.
     */
    Set<Person> getActualRecipients(Date date, Set<Person> oldNames);

    Set<VacationReplacement> getVacationReplacements();

    Set<GlobalVacationReplacement> getGlobalVacationReplacements();

    Set<CoverageVacationReplacement> getCoverageVacationReplacements();

    /**
     * Both removal methods report through a boolean, unlike the void addVacationReplacement.
     */
    boolean removeVacationReplacement(VacationReplacement vacationReplacement);

    boolean removeTargetVacationReplacement(VacationReplacement vacationReplacement);

    boolean isMergedAccount();

    boolean isCompanyAdmin();

    boolean isSuperAdmin();

    boolean isSupportUser();

    boolean isDeveloper();

    boolean canEditSupervisors();

    boolean isUser();

    void addVacationReplacement(VacationReplacement vacationReplacement);

    /**
     * A GlobalVacationReplacement can be fetched by a long person id or by a String replacement
     * id, and the argument type alone picks which overload runs.
     */
    GlobalVacationReplacement getGlobalVacationReplacement(long personId);

    CoverageVacationReplacement getCoverageVacationReplacement(long coverageId);

    GlobalVacationReplacement getGlobalVacationReplacement(String replacementId);

    void addFavouritePerson(Person favourite);

    void addFavouritePersons(Collection<Person> favourites);

    void addFavouriteCoverage(Group favourite);

    void addFavouriteCoverages(Collection<Group> favourites);

    List<Person> getFavouritePersons();

    /**
     * Spelled Favorite while every other member here uses Favourite, which matters when searching
     * for callers.
     */
    int getFavoritePersonCount();

    /**
     * Takes a boxed Long, so a null id compiles here, unlike the primitive long ids used elsewhere
     * in this interface.
     */
    Person getFavouritePerson(Long recipientId);

    List<Group> getFavouriteCoverages();

    void addCustomAttribute(Attribute attribute);

    void setCustomAttributes(Collection<Attribute> attributes);

    void removeCustomAttribute(Attribute attribute);

    Collection<Attribute> getCustomAttributes();

    /**
     * Per-field custom values come as a String or as the CustomValue object, both looked up by a
     * long field id; getCustomValueMap exposes a Map keyed by Long.
     */
    String getCustomValueForFieldId(long fieldId);

    CustomValue getCustomValueObjectForFieldId(long fieldId);

    boolean containsCustomFieldValue(long fieldId);

    void addCustomValue(CustomValue customValue);

    void removeCustomValueForFieldId(long fieldId);

    void clearAllCustomValues();

    Map<Long, CustomValue> getCustomValueMap();

    void addCoverageSupervised(Group coverage);

    void removeCoverageSupervised(Group coverage);

    boolean hasCoverageSupervised(Group coverage);

    Set<Group> getCoveragesSupervised();

    void setCoveragesSupervised(Set<Group> coveragesSupervised);

    void addDynamicTeamSupervised(DynamicTeam dynamicTeam);

    void removeDynamicTeamSupervised(DynamicTeam dynamicTeam);

    boolean hasDynamicTeamSupervised(DynamicTeam dynamicTeam);

    Set<DynamicTeam> getDynamicTeamsSupervised();

    void setDynamicTeamsSupervised(Set<DynamicTeam> dynamicTeamsSupervised);

    Set<Person> getPersonsSupervised();

    void setPersonsSupervised(Set<Person> personsSupervised);

    void addPersonsSupervised(Person personsSupervised);

    void removeSupervisedPerson(Person personsSupervised);

    Set<Person> getSupervisors();

    void setSupervisors(Set<Person> supervisors);

    void addSupervisor(Person supervisor);

    void addSupervisors(Collection<Person> supervisors);

    void removeSupervisor(Person supervisor);

    void removeSupervisors(Collection<Person> supervisors);

    boolean hasSupervisor(Person supervisor);

    boolean isSupervisor(Person supervisor);

    Set<Person> getProxyUsers();

    void setProxyUsers(Set<Person> proxyUsers);

    void addProxyUsers(Person proxyUser);

    void removeProxyUsers(Person proxyUser);

    Set<Person> getMappedUsers();

    void setMappedUsers(Set<Person> mappedUsers);

    /**
     * Whole-collection setter taking any Collection, beside setMappedUsers which takes a Set.
     */
    void setMappedUsersList(Collection<Person> mappedUsers);

    void addMappedUser(Person mappedUser);

    void addMappedUsers(Collection<Person> mappedUsers);

    void removeMappedUser(Person mappedUser);

    void removeMappedUsers(Collection<Person> mappedUserToRemove);

    /**
     * Removal by position takes an int for one entry, but a Collection of String for several, so
     * bulk indices arrive as text.
     */
    void removeMappedUserByIndex(int index);

    void removeMappedUsersByIndex(Collection<String> indices);

    boolean hasProxyUser(Person proxyUser);

    boolean isMappedUser();

    boolean isNoAccessUser();

    boolean isRestWebServiceUser();

    void setSupervisorList(Collection<Person> supervisors);

    WebCredential getWebCredential();

    void setWebCredential(WebCredential webCredential);

    PhoneCredential getPhoneCredential();

    void ensureCredentials();

    boolean validateLDAP(String login, String password);

    /**
     * Returns one of the five SupervisorCheckResult outcomes rather than a boolean, so callers
     * compare against SUPERVISOR_IS_VALID to accept.
     */
    SupervisorCheckResult isValidSupervisor(Person updatedPerson);

    boolean hasSupervisorPermission();

    void removeAssociations();

    /**
     * Both updateAdministrativeGroups overloads take a collection and return a boolean; the second
     * adds two booleans named modifiable and visibility.
     */
    boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGrousSetup);

    void initializePhoneCredential();

    void initializeWebCredential();

    /**
     * Vacation replacement queries take either a single Date or a DateRange.
     */
    boolean hasVacationReplacements(Date date);

    boolean hasVacationReplacements(DateRange dateRange);

    Set<VacationReplacement> getVacationReplacements(DateRange dateRange);

    Set<VacationReplacement> getTargetVacationReplacements();

    Set<VacationReplacement> getTargetVacationReplacements(DateRange dateRange);

    Set<FastAccessScenario> getFastAccessScenarios();

    void setFastAccessScenarios(Set<FastAccessScenario> fastAccessScenarios);

    void setModifiedFastAccessScenarios(Set<FastAccessScenario> fastAccessScenarios);

    void addFastAccessScenario(FastAccessScenario scenario);

    /**
     * Fast access scenarios can be added or tested by an int key, by key plus Scenario, or as a
     * ready FastAccessScenario.
     */
    void addFastAccessScenario(int key, Scenario scenario);

    boolean hasFastAccessScenario(int key);

    boolean hasFastAccessScenario(FastAccessScenario fastAccessScenario);

    boolean hasFastAccessScenario(int key, Scenario found);

    void removeFastAccessScenario(FastAccessScenario scenarioToRemove);

    void removeFavouritePerson(Person person);

    void removeFavouriteCoverage(Group coverageGroup);

    boolean isWebCredentialModified();

    boolean isPhoneCredentialModified();

    void clearCredentialsModified();

    boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroupsSetup, boolean modifiable, boolean visibility);

    Person getReplacement();

    void setReplacement(Person replacement);

    Date getLastLogin();

    void setLastLogin(Date lastLogin);

    Date getCreatedDate();

    void updateLastLogin();

    /**
     * Lockout is tracked by a Date and an int counter, each with its own setter besides
     * updateLockOutTime and resetLockedOut.
     */
    Date getLockOutTime();

    void setLockOutTime(Date lockOuttime);

    void updateLockOutTime();

    int getLockOutCounter();

    void setLockOutCounter(int lockOutCounter);

    boolean isLockedOut();

    /** Whether the person is owned by an external source (data synchronization). */
    boolean isExternallyOwned();

    void resetLockedOut();

    String createAdministrativeGroupsDisplayString();

    void setAPIAccessToken(String apiAccessToken);

    String getAPIAccessToken();

    boolean isCommApiAdministrator();

    boolean isOnlyCommApiAdministrator();

    /**
     * Outcomes of isValidSupervisor: SUPERVISOR_IS_VALID is the one accepting value, and the other
     * four each name a reason for refusal.
     */
    public static enum SupervisorCheckResult {
        SUPERVISOR_HAS_NO_PERMISSION, SUPERVISOR_IS_NOT_IN_SAME_COMPANY, SUPERVISOR_IS_NULL, SUPERVISOR_CANNOT_BE_THE_SAME_USER, SUPERVISOR_IS_VALID;
    }
}
