/*
 * Declares, with no code of its own, the data-access contract for Organization records and the
 * objects tied to one: sites, languages, time zones, holidays, LDAP settings, device names,
 * service providers, quotas, custom fields and sender settings. Most lookups take either an
 * Organization instance or a long org id, so a caller must already hold one of the two. Writes
 * appear both as void methods (persist, saveOrUpdate, delete) and as methods that hand an instance
 * back (attach, merge). Every method is abstract and implicitly public, so an implementing class
 * must supply all of them before it compiles.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface OrganizationDAO {

    /**
     * The count comes back as an int, not a long, so it can never be null.
     */
    public int getNumberOfOrganizations();

    public List<String> getAllOrganizationNames();

    public List<String> getAllOrganizationRawNames();

    /**
     * Unlike persistOrganization, this hands an Organization back; the contract does not say
     * whether it is the argument itself, so callers should keep the returned reference.
     */
    public Organization attachOrganization(Organization organization);

    public void persistOrganization(Organization organization);

    public Organization getOrganizationById(long id);

    public Organization getOrganizationByUuid(UUID organizationUuid);

    public Organization getOrganizationByName(String organizationName);
    
    public Organization getOrganizationByIdPEntityId(String orgEntityId);

    public List<Organization> getAllOrganizations();

    public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> organizationsStatuses);

    public List<Long> getAllOrganizationIdsWithActiveIntegrations();

    public List<Organization> getAllActiveAndTestOrganizations();

    public void deleteOrganization(Organization organization);

    public Organization getDefaultOrganization();

    /**
     * Returns a primitive long, unlike the Organization reference from getOrganizationByName, so
     * no null can signal an unknown name.
     */
    public long getOrgIdByName(String orgName);

    public List<Site> getSitesInOrg(Organization organization);

    public OrgLanguage getOrgLanguageById(long id);

    public List<OrgLanguage> getLanguagesInOrg(Organization organization);

    public Set<OrgLanguage> getLanguagesInAllOrg();

    public OrgLanguage getOrgLanguageByLanguage(Language language, Organization organization);

    public List<OrgTimeZone> getTimeZonesInOrg(Organization organization);

    public OrgTimeZone getOrgTimeZoneByTimeZone(TimeZone timeZone, Organization organization);

    public List<Person> getPersonsInOrg(Organization organization);
    
    /**
     * A final modifier on an interface method parameter is not part of the signature, so
     * implementations may drop it and callers see no difference.
     */
    public List<Long> getPersonIDsInOrg(final Organization organization);

    public List<Person> getPersonsInOrgExcluding(Person person, Organization organization);

    /**
     * Returns List<Team>, not List<Group>; the Group type imported here is the time-model one that
     * getCoveragesInOrg returns.
     */
    public List<Team> getGroupsInOrg(Organization organization);

    public List<OrgDeviceName> getOrgDeviceNames(Organization organization);

    /**
     * The id is a boxed Long, unlike the primitive ids used elsewhere in this interface, so a null
     * id compiles.
     */
    public OrgDeviceName getOrgDeviceName(Organization organization, Long orgDeviceNameId);

    public OrgDeviceName getOrgDeviceNameByName(Organization organization,String name);

    public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization organization, DeviceType deviceType);

    /**
     * Takes no Organization, so the person and the device type are its only inputs.
     */
    public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType deviceType);

    public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization organization);

    public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization organization, DeviceType deviceType);

    public List<Group> getCoveragesInOrg(Organization organization);

    public List<OrgRole> getRolesInOrg(Organization organization);

    public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization organization);

    public List<RecipientDescription> findWithMatchingTerm(Person person, String recipientName, int maxResults, boolean includeOrganizers);

    public List<RecipientDescription> findRolesWithMatchingTermAndRolePerms(Person person, String roleName, Collection<String> adminRoles, int maxResults, boolean includeOrganizers);

    public List<Holiday> getHolidaysInOrg(Organization organization);

    public List<Holiday> getHolidaysInOrgWithCountry(Organization organization, Country country);

    /**
     * Returns Holiday, while saveOrUpdate, mergeOrgHoliday and deleteOrgHoliday take OrgHoliday.
     */
    public Holiday getOrgHoliday(long holidayId);

    public List<Holiday> getCustomHolidaysInOrg(final Organization organization);

    /**
     * Despite the plural name, returns a single Country for one country code.
     */
    public Country getCountriesInOrgByCountryCode(Organization organization, String countryCode);

    public int deleteOauthTokensByOrgId(final long orgId);

    /**
     * One of five saveOrUpdate overloads (Organization, OrgLanguage, OrgTimeZone, OrgHoliday,
     * OrgLDAP); Java picks the overload at compile time from the argument's declared type, not its
     * runtime type.
     */
    public void saveOrUpdate(Organization organization);

    public void saveOrUpdate(OrgLanguage orgLanguage);

    public void deleteOrgLanguage(OrgLanguage orgLanguage);

    public void saveOrUpdate(OrgTimeZone orgTimeZone);

    public void saveOrUpdate(OrgHoliday orgHoliday);

    public void saveOrUpdate(OrgLDAP orgLDAP);

    public void deleteOrgTimeZone(OrgTimeZone orgTimeZone);

    public void deleteOrgHoliday(OrgHoliday orgHoliday);

    public List<Person> getPersonsWithOrgLanguage(OrgLanguage orgLanguage);

    public List<Site> getSitesWithCountry(Organization organization, Country country);

    public List<Site> getSitesWithOrgLanguage(Organization organization, OrgLanguage orgLanguage);

    public List<Site> getSitesWithOrgTimeZone(Organization organization, OrgTimeZone orgTimeZone);

    public List<Subscription> getSubscriptionsWithOrgTimeZone(OrgTimeZone orgTimeZone);

    /**
     * Takes only a Country, unlike getHolidaysInOrgWithCountry, so its parameters do not limit it
     * to one organization.
     */
    public List<Holiday> getHolidaysWithCountry(Country country);

    public List<Person> getPersonsWithOrgTimeZone(OrgTimeZone orgTimeZone);

    public List<Group> getCoveragesWithOrgTimeZone(OrgTimeZone orgTimeZone);

    public List<CoverageTimeframe> getSchedulesWithOrgTimeZone(OrgTimeZone orgTimeZone);

    public boolean hasLDAPUsers(Long orgId, Long ldapId);

    public OrgLDAP getOrgLDAP(long orgLdapId);

    public List<OrgLDAP> getOrgLDAPByOrg(long orgId);

    public void deleteOrgLDAP(OrgLDAP orgLDAP);

    public List<Recipient> getAllRecipientsInOrg(Organization organization);

    public UserServiceProvider getUserServiceProvider(long userServiceProviderId);

    public OrgUserServiceProvider getOrgUserServiceProvider(long orgUserServiceProviderId);

    /**
     * Overloaded with the (String, CustomAttributeCategory) form; since String is final and
     * CustomAttributeCategory is not one of its supertypes, a bare null second argument is
     * ambiguous and needs a cast.
     */
    public void addCustomAttributeCategory(String fieldName, String dataSourceId);

    public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long orgId, String externalKey);

    public Attribute getCustomAttributeByExternalKey(long orgId, String externalKey);

    public CustomField getCustomFieldByExternalKey(long orgId, String externalKey);

    public void removeCustomAttributeCategory(String fieldName, String dataSourceId);

    public void addCustomAttributeCategory(String fieldName, CustomAttributeCategory fieldValues);

    public void removeCustomField(String fieldName, String value);

    /**
     * Unlike removeCustomField, takes many values in one call and returns a Map<String, String>
     * instead of nothing.
     */
    public Map<String, String> removeCustomFields(String fieldName, Collection<String> values);

    public void addCustomField(String fieldName, CustomField fieldValues);

    /**
     * Differs from addCustomField(String, CustomField) by arity, so the two never compete in
     * overload resolution.
     */
    public void addCustomField(final String oldFieldName, final CustomField newCustomField, final Collection<String> values);

    public CustomField getCustomField(String externalKey, String customValue);

    public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String ldapName);

    public void removeEventDomains(String value, Collection<String> eventDomains);

    public Organization mergeOrganization(Organization organization);
    
    public OrgHoliday mergeOrgHoliday(OrgHoliday orgHoliday);
    
    public OrgTimeZone mergeOrgTimeZone(OrgTimeZone orgTimeZone);

    public OrgLanguage mergeOrgLanguage(OrgLanguage orgLanguage);

    public int getSystemOrganizationCount();

    public boolean checkIfCompanyNameExists(final String organizationName, final Long orgId);

    public boolean checkIfLDAPNameExists(final Long orgId, final String name, final Long orgLDAPId);

    public boolean checkIfOrgDeviceNameNameExists(final String name, final DeviceType deviceType, final Long orgId);

    public Collection<Person> getPersonsByOrgLDAP(final OrgLDAP orgLDAP);

    public Organization getCompanyTemplate();

    public Organization getCompanyTrialPromotionTemplate();

    public void disableSSOForAllCompanies();

    public void saveOrUpdateOrgQuotas(OrgQuota orgQuota);

    public OrgQuotas getOrgQuotaTotals(Organization organization);

    public List<OrgQuotas> getAllOrgQuotaTotals();

    public List<OrgQuotas> getAllActiveOrgQuotas();

    public void saveOrUpdateDomain(EventDomainImpl domain);

    public List<String> getDuplicateDeviceCustomFieldNames(Long orgId);

    public String getOrgCallInScriptName(final String currentUDN);

    public String lookupCompanyName(String hostname);

    /**
     * Declared without public, yet interface methods are implicitly public, so its access matches
     * its neighbours.
     */
    Organization getActiveOrgByHostnamePrefix(String hostname);
    
    Organization getOrgByHostnamePrefix(String hostname);
    
    public boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long orgId);
    
    boolean checkIfFormsDeployedAsWebservice(long orgId);
    
    String getHostnamePrefix(long orgId);
    
    boolean isSAMLInUse();

    void cascadeRemoveOrgDeviceNames(Collection<String> orgDeviceNameIds);
    
    void cascadeRemoveDeviceTypes(Long orgId, Collection<String> deviceTypes);

    /**
     * The ids arrive as a Set<Long>, so one call covers many languages and cannot carry
     * duplicates.
     */
    boolean isOrgLanguageUsedInReb(Set<Long> langIds);

    /**
     * Returns a boxed Long, so null is a possible result, unlike the primitive long from
     * getOrgIdByName.
     */
    Long getCompanyIdByConferenceId(long confId);

    int countDevicesUsingOrgDeviceName(long deviceNameId);

    void setOrganizationStatus(Organization org, OrganizationStatus newStatus);
    
    String getEmailSenderDisplayNameForOrganization(long orgId);
    
    public Organization getOrganizationByValidationSid(String sid);
    
    public void deleteOrgSenderOverride(long orgId);

    void updateProvisionSenderOverride(long orgId, String verifiedSid, String state);

    void updateValidateSenderOverride(long orgId, boolean state);
    
    public void updateCustomNumberSenderOverride(Long orgId, String verifiedSid, String state);

    boolean hasValidationCallInProgress(Organization org);
    
    public void deleteAllOrgSenderOverrides(long orgId);

	/**
	 * Returns UUIDs as String, while getOrganizationByUuid and organizationUuidExists take
	 * java.util.UUID, so a value from here must be parsed, for example with UUID.fromString,
	 * before it is passed back.
	 */
	public List<String> getAllActiveOrgUuids();

	boolean organizationUuidExists(UUID uuid);
	
	public Date getLastActiveTime(long orgId);
}
