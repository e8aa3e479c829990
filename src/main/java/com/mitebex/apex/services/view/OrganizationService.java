package com.mitebex.apex.services.view;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.exceptions.AlarmPointCompanyInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointCompanyNotSpecifiedException;
import com.mitebex.apex.exceptions.AlarmPointCompanyUnrecognizedException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Image;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgProductTier;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationSamlDetails;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Region;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.messaging.OrgSenderOverride;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.aws.ImageLibrary;
import com.quabelor.reb.client.admin.CallerIdDTO;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.userupload.UploadPathing;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Organization lookup, configuration, trial lifecycle and resource operations.
 */
public interface OrganizationService {

	/** The default free instance idle time. */
	int DEFAULT_FREE_INSTANCE_IDLE_TIME = 30;

	/**
	 * The result is a primitive int, so a count is always returned and never null.
	 */
	int getNumberOfOrganizations();

	List<String> getAllOrganizationNames();

	List<String> getAllOrganizationRawNames();
	
	/**
	 * The returned instance is the one callers should keep using, which may not be the argument.
	 */
	Organization attachOrganization(Organization organization);

	void persistOrganization(Organization organization);

	SortedSet<Organization> getAllOrganizations();
	
	SortedSet<Organization> getAllActiveAndTestOrganizations();

	SortedSet<Organization> getAllTenantOrganizations();

	/**
	 * This overload is keyed by numeric id; the next one is keyed by UUID.
	 */
	Organization getOrganization(long organizationId);

	Organization getOrganization(UUID organizationUuid);

	int deleteOauthTokensByOrgId(long orgId);
	
	OrganizationSamlDetails getOrganizationSamlDetails(Organization organization) throws ValidationException;

	Organization getOrganizationByName(String name);

	Organization getOrganizationByIdPEntityId(String idPEntityId);

	/**
	 * The return is a primitive long, so a missing name cannot be signalled by null.
	 */
	long getOrgIdByName(String name);

	/**
	 * Get Default Organization
	 */
	Organization getDefaultOrganization();

	/**
	 * Check if default Organization
	 */
	boolean isDefaultOrganization(Organization organization);

	/**
	 * Use the returned Organization rather than the argument after merging.
	 */
	Organization mergeOrganization(Organization organization);

	Organization createOrganization();

	OrgLanguage getOrgLanguage(long id);

	List<OrgLanguage> getLanguagesInOrg(Organization organization);

	Map<String, String> getLanguageCodes(Organization organization);

	/**
	 * Get all available OrgLanguages in Organization i.e. { 'en':101, 'es':102, ...}. Useful when
	 * snapshots need to refer to a language and it needs to be used across further
	 * updates to the organization.
	 * @param organization
	 */
	Map<String, Long> getOrgLanguageIds(Organization organization);

	/**
	 * A Set is returned, so each OrgLanguage appears once across all organizations.
	 */
	Set<OrgLanguage> getLanguagesInAllOrg();

	OrgLanguage getOrgLanguageByOrgIdName(long orgId, String language);

	OrgTimeZone getOrgTimeZoneByOrgIdName(long orgId, String name);

	OrgTimeZone getOrgTimeZoneByOrgIdNameIgnoreCase(long orgId, String name);

	SortedSet<OrgLanguage> getOrgLanguagesFromLanguages(Set<Language> languageSet, Organization organization);

	OrgLanguage getOrgLanguageInOrgByCode(Organization organization, String originSenderLanguage);

	List<OrgTimeZone> getTimeZonesInOrg(Organization organization);

	OrgTimeZone getOrgTimeZoneWithId(String timeZoneName, SortedSet<OrgTimeZone> orgTimeZoneSet);

	/**
	 * The id is passed as a String even though getOrgLanguageIds maps codes to Long ids.
	 */
	OrgLanguage getOrgLanguageWithId(String id, SortedSet<OrgLanguage> orgLanguageSet);
	/**
	 * Site lookup for one organization.
	 */
	List<Site> getSitesInOrg(Organization organization);

	List<Person> getPersonsInOrg(Organization organization, Person currentPerson);

	/**
	 * The current person comes first in this overload, then the organization and the person to
	 * leave out.
	 */
	List<Person> getPersonsInOrgExcluding(Person currentPerson, Organization organization,
			Person excludedPerson);

	/**
	 * This overload leaves out a person by id instead of by Person, and takes no current person.
	 */
	List<Person> getPersonsInOrgExcluding(long personId, Organization organization);

	List<Person> getPersonsInTemplateOrg();

	List<Group> getGroupsInTemplateOrg();

	List<Long> getPersonIDsInOrg(Organization organization);

	List<Country> getCountriesInOrg(Organization organization);

	boolean isCountryAvailable(Organization organization, long countryId);

	Country getCountriesInOrgByCountryCode(Organization organization, String countryCode);

	SortedSet<Region> getRegionsInOrg(Organization organization);

	List<GroupableRecipient> getAvailableGroupsPersonsInOrg(
			Organization organization, Team team);

	List<Person> getAvailableSchedulePersons(Organization organization, CoverageTimeframe timeframe,
                                             Person excludedPerson);

	List<OrgDeviceName> getOrgDeviceNames(Organization organization);

	List<OrgDeviceName> getValidOrgDeviceNames(Organization org);

	OrgDeviceName getOrgDeviceNameByName(Organization organization, String deviceName);

	List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization organization, DeviceType deviceType);

	Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType deviceType);

	List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization organization);

	List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(
			Organization organization, DeviceType deviceType);

	SortedSet<Group> getCoveragesInOrg(Organization organization);

	/**
	 * Saves a new Organization or updates an existing Organization and create or update the CompanyConstant with defaults
	 * if necessary
	 * @param organization
	 */
	void saveOrUpdateOrganization(Organization organization);

	/**
	 * Saves a new Organization or updates an existing Organization and create or update the CompanyConstant with defaults
	 * if necessary including audit of the ChangeReason
	 * @param organization
	 * @param changeReason
	 */
	void saveOrUpdateOrganization(Organization organization, String changeReason);

	void postProcessUpdatedHostnamePrefix(Organization organization, String oldPrefix, String newPrefix, String hostingServer);
	/**
	 * The ids are boxed Longs, so passing null compiles but unboxing it would throw.
	 */
	boolean hasLDAPUsers(Long orgId, Long LDAPId);
	void saveOrUpdateOrgLDAP(OrgLDAP orgLDAP);

	OrgLDAP getOrgLDAP(Organization organization, long ldappk);

	void deleteOrgLDAP(OrgLDAP orgLDAP);
	/**
	 * Deletes by a collection of ids within the given organization, in contrast to deleteOrgLDAP,
	 * which takes a single entity.
	 */
	void deleteAllOrgLDAPById(Organization organization, Collection<Long> ldapIds);

	OrgLDAP getOrgLDAPByNameInOrg(long orgId, String name);

	Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLDAP);

	OrgLDAP createOrgLDAP(Person currentUser);

	List<OrgLDAP> getOrderedOrgLDAPList(Organization organization);

	/**
	 * Get list of OrgLDAP objects in organization.
	 * @param orgId id of organization to query OrgLDAP list.
	 * @return List of OrgLDAP objects in organization.
	 */
	List<OrgLDAP> getOrgLDAPList(long orgId);

	/**
	 * The order is passed as an array of strings, while moveUpOrgLDAP and moveDownOrgLDAP take an
	 * int position.
	 */
	void setOrderForOrgLDAP(Organization organization, String[] order);

	void moveUpOrgLDAP(Organization organization, int order);

	void moveDownOrgLDAP(Organization organization, int order);

	/**
	 * Removes one or more OrgDeviceNames that are associated with the given DeviceType from the given
	 * Organization.
	 *
	 * @param deviceTypes  The DeviceTypes whose OrgDeviceNames should be deleted.
	 * @param organization The Organization to remove the OrgDeviceName from.
	 * @return A Map containing any OrgDeviceNames that were deleted (grouped in an array by DeviceType), as
	 *         well as the save and update success strings.
	 */
	Map<String, List<OrgDeviceName>> removeDeviceTypes(Collection<DeviceType> deviceTypes,
                                                       Organization organization);

  /**
   * A Set argument binds to this overload at compile time because Set is more specific than
   * Collection; other collections use the Collection overload.
   */
  Map<String, List<OrgDeviceName>> removeDeviceTypes(Set<DeviceType> deviceTypes,
                                                       Organization organization);
	/**
	 * Removes one or more OrgDeviceNames that are associated with the given DeviceType from the given
	 * Organization.
	 *
	 * @param deviceType   The DeviceType whose OrgDeviceNames should be deleted.
	 * @param organization The Organization to remove the OrgDeviceName from.
	 * @return A Map containing any OrgDeviceNames that were deleted (grouped in an array by DeviceType), as
	 *         well as the save and update success strings.
	 */
	Map<String, List<OrgDeviceName>> removeDeviceType(DeviceType deviceType, Organization organization);

  /**
   * Returns lists of messages keyed by category, in the same shape as the other saveOrUpdate
   * methods that take collections.
   */
  Map<String, List<String>> saveOrUpdateCountries(Organization organization,
                                                  SortedSet<Country> countries);

  Map<String, List<String>> saveOrUpdateOrgLanguages(Organization organization,
                                                     Set<Language> languages);

  Map<String, List<String>> saveOrUpdateOrgTimeZones(Organization organization,
                                                     Set<TimeZone> timezones);

  /**
   * Saves or updates a {@link Holiday}, see
   * {@link #saveOrUpdateOrganization(Organization)} for more details.
   *
   */
  Map<String, List<String>> saveOrUpdateOrgHolidays(Organization organization,
                                                    Collection<Holiday> holidays);

	/**
	 * Renames constants from the old name to the new name within the organization.
	 */
	void moveCompanyConstants(Organization organization, String oldName, String newName);

  /**
	 * Used when doing a Quick Delete, which doesn't enqueue the Organization as expired.
	 */
	void markOrganizationDeleted(Organization org);

	/**
	 * Used when doing an Expiring Delete, which enqueues the Organization as expired.
	 * @param org the organization to be purged
	 */
	void purgeOrganization(Organization org);

	/**
	 * Overload by id of purgeOrganization(Organization).
	 */
	void purgeOrganization(long organizationId);

	List<OrgRole> getRolesInOrg(Organization organization);

	List<OrgRole> getVisibleRolesInOrg(Organization organization);

	/**
	 * Filters the given administrative groups for the user id within the organization, without
	 * loading them itself.
	 */
	Collection<AdministrativeGroup> getFilteredAdministrativeGroupsInOrg(Collection<AdministrativeGroup> allAGs,
																		 String userId,
                                                                         Organization organization);

	Collection<AdministrativeGroup> getViewableAdministrativeGroupsInOrg(Organization organization);

	Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization organization, Collection<String> administrativeGroupIds);

	Collection<AdministrativeGroup> getAllAdministrativeGroupsInOrg(Organization organization);

  /**
   * resultLimit caps the number of descriptions returned, and excludeTemps controls whether
   * temporary people are included.
   */
  List<RecipientDescription> findWithMatchingTerm(Person person, String userId,
                                                  int resultLimit, boolean excludeTemps);

    /**
     * Returns the organization's administrative groups other than the one given.
     */
    Collection<AdministrativeGroup> getOtherAdministrativeGroupsInOrg(AdministrativeGroup adminGroup, Organization currentOrg);

	/**
	 * Holidays are added and removed by name, as lists of strings.
	 */
	List<Holiday> getHolidaysInOrg(Organization organization);
	List<Holiday> getHolidaysInOrgWithCountry(Organization organization, Country country);
	void addStandardHolidaysToOrg(Organization organization, List<String> holidaysToAdd);
	void removeHolidaysFromOrg(Organization organization, List<String> holidaysToRemove);
	List<Holiday> getCustomHolidaysInOrg(Organization organization);
	void addCustomHolidaysToOrg(Organization organization, List<String> holidaysToAdd);

	List<Recipient> getAllRecipientsInOrg(Organization organization, Person currentUser);

    /* Custom Attribute */
    /* category */
    void addCustomAttributeCategory(String categoryName, String orgName);
    /**
     * Categories are addressed by organization name here, but looked up by organization id and
     * external key.
     */
    void removeCustomAttributeCategory(String categoryName, String orgName);
    void addCustomAttributeCategory(String orgName, CustomAttributeCategory category);
    CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long orgId, String externalKey);

    /* attribute */
    Attribute getCustomAttributeByExternalKey(long orgId, String externalKey);

    /* custom field */
    CustomField getCustomFieldByExternalKey(long orgId, String externalKey);
    /**
     * Removes a single field by external key; removeCustomFields removes several by name and
     * returns the removed names mapped to keys.
     */
    void removeCustomField(String externalKey, String orgName);

    /**
     *
     * @param orgName
     * @param fields
     * @return Map of fieldName -> fieldKey
     */
    Map<String, String> removeCustomFields(String orgName, Collection<String> fields);

    /**
     * The second overload also supplies the options for a drop-down field.
     */
    void addCustomField(String orgName, CustomField field);
    void addCustomField(String orgName, CustomField field, Collection<String> dropDownMenuOptions);
    CustomField getCustomField(String orgName, String fieldName);

    /* company event domain */
    ArrayList<String> removeEventDomains(String orgName, Collection<String> domainsToDelete);
    /**
     * Removes by name and returns an ArrayList, so callers can modify the result.
     */
    void setDefaultEventDomain(String orgName, EventDomain defaultEventDomain);

	/**
	 * Devices are identified by name strings within the organization named.
	 */
	void deleteOrgDeviceNames(String orgName, Collection<String> devices);
	OrgDeviceName getOrgDeviceName(Organization organization, Long orgDeviceId);

    /**
     * Get the total number of system organizations
     */
    int getSystemOrganizationCount();

    /**
     * Check if the name exists for a different LDAP
     */
    boolean checkIfLDAPNameExists(Long LDAPId, String LDAPName, Long organizationId);

    /**
     * Check if the name/externalID exists for a different organization
     */
    boolean checkIfCompanyNameExists(String text, Long organizationId);

    /**
     * Check if the name/externalID exists for a different organization
     */
    boolean checkIfOrgDeviceNameNameExists(String name, DeviceType deviceType, Long organizationId);

    /**
     * Adds the standard holidays that apply to the given site.
     */
    void addStandardHolidaysFromSite(Organization organization, Site site);

    Organization getCompanyTemplate();

    void copyTemplateCompanyRoles(Organization createdOrganization);

    /**
      * @return the organization that has the "Trial" promotion enabled.
      */
    Organization getCompanyTrialPromotionTemplate();

    SortedSet<Organization> getOrganizationsByUser(Person person);

    void saveOrUpdateOrgQuotas(Organization organization, Set<OrgQuota> updatedOrgQuotas);

    /**
     * Get the {@link OrgQuotas} object for the given {@link Organization}.
     * This object contains a list of the quotas for all the different
     * {@link com.mitebex.apex.enums.UserTypeLicense} objects for this {@link Organization},
     * with the total quota count added and the total number of assigned licenses. The licenses
     * are the ones of all the users and groups in the given {@link Organization}.
     *
     * @param organization organization to find the quotas for.
     * @return the {@link Organization} quotas object of the given organization.
     */
    OrgQuotas getCompanyQuotaTotals(Organization organization);

    /**
     * Get a {@link List} of {@link OrgQuotas} objects for all the {@link Organization}'s
     *
     * @return a list of {@link OrgQuotas} objects of all {@link Organization}'s.
     */
    List<OrgQuotas> getAllCompanyQuotaTotals();

    /**
     * Get the total number of user licenses for all quotas.
     *
     * @return the total number of user licenses for all quotas
     */
    Integer getTotalUserQuota();

    /**
     * Get the total number of group licenses for all quotas.
     *
     * @return the total number of group licenses for all quotas
     */
    Integer getTotalGroupQuota();

    /**
     * Get organization with name.
     *
     * @param company The name of the company to validate.
     * @return The organization whose name is in the given company string.
     * @throws AlarmPointCompanyNotSpecifiedException If no company name is provided.
     * @throws AlarmPointCompanyUnrecognizedException If the company name doesn't match any existing organization.
     * @throws AlarmPointCompanyInvalidStateException If the company that matches the given company name
     *                                                isn't properly licensed to use the DeploymentApi.
     */
    Organization validateCompany(String company)
        throws AlarmPointCompanyNotSpecifiedException,
        AlarmPointCompanyUnrecognizedException,
        AlarmPointCompanyInvalidStateException;

    /**
     * Get organization by hostname prefix.
     *
     * @param hostnamePrefix The hostnamePrefix of the company to validate.
     * @return The organization whose hostname prefix is in the given company string.
     * @throws AlarmPointCompanyNotSpecifiedException If no company hostname prefix is provided.
     * @throws AlarmPointCompanyUnrecognizedException If the company hostname prefix doesn't match any existing organization.
     * @throws AlarmPointCompanyInvalidStateException If the company that matches the given company name
     *                                                isn't properly licensed to use the DeploymentApi.
     */
    Organization validateCompanyByHostnamePrefix(String hostnamePrefix)
        throws AlarmPointCompanyNotSpecifiedException,
        AlarmPointCompanyUnrecognizedException,
        AlarmPointCompanyInvalidStateException;

    /**
     * Copies permission grants into the given organization.
     */
    void copyPermissionsGrant(Organization currentOrganization);

    /**
     * Two lookups by name, one exact and one that ignores case.
     */
    TimeZone getTimeZoneByName(String timeZoneId);
    TimeZone getTimeZoneByNameIgnoreCase(String timeZoneId);

    void saveOrUpdateDomain(EventDomainImpl domain);

    /**
     * Get a list of duplicate custom field names for the devices of a company
     *
     * @param orgId unique company id
     * @return a list of duplicate custom field names
     */
    List<String> getDuplicateDeviceCustomFieldNames(Long orgId);

    /**
     * Gets name of OrgScript used to authenticate inbound calls, if any.
     */
    String getOrgCallInScriptName(String orgName);

    /**
     * Checks whether or not the language has some speech support.
     * Useful for looking up languages in tts limitations map
     * @param language
     * @param country
     */
    boolean isLanguageSupported(String language, String country);

    /**
     * Get the orgName from a Company GUID
     * @param orgUuid
     */
    String lookupCompanyName(String orgUuid);

    /**
     * Get the default language of a company for TwilioConferencing.
     * Used to set DefaultLang setting of a conference to a sensical value based on language in which
     * prompts have been deployed to a company.
     * @param orgId long
     * @return language code
     */
    String getDefaultLanguageForTwilioConferencing(long orgId);

    /**
     * Lookup by full hostname, as opposed to validateCompanyByHostnamePrefix, which takes a
     * prefix.
     */
    Organization getOrgByHostname(String hostname);

   /**
    * orgId is a boxed Long and names the organization whose own use of the prefix is ignored.
    */
   boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long orgId);

    /**
     * Find any form entities that are marked for deployment using WS link
     * @param orgId org id to query form entities.
     * @return true if any form entity is marked for deployment using WS link.
     */
    boolean checkIfFormsDeployedAsWebservice(long orgId);

    /**
     * Returns the prefix as a String for an organization id.
     */
    String getHostnamePrefix(long orgId);

    /**
     * Determines if SAML is being used for the currently associated Organization.
     */
    boolean isSAMLInUse();

    /**
     * Delete device type from orgdevicenames and devices
     * @param orgId
     * @param deviceTypeIds
     */
    void cascadeRemoveDeviceTypes(Long orgId, Collection<String> deviceTypeIds);

    /**
     * Check if an orgLanguageId is used within REB
     * @param orgLanguageIds
     */
    boolean isOrgLanguageUsedInReb(Set<Long> orgLanguageIds);

    /**
     * Takes a boxed Long, unlike getOrganization(long); a null id passed to getOrganization would
     * throw on unboxing.
     */
    Organization fetchOrganization(Long orgId);

    /**
     * Get the number of devices that currently suits the orgDeviceName
     * @param orgDeviceNameId
     */
    int countDevicesUsingOrgDeviceName(long orgDeviceNameId);

    /** Purge all opted out organizations. */
    void purgeMarkedOrganizations();

    /**
     * Retrieves the text to display from which initiator chosen recipient emails will be sent.
     *
     * @param orgId Organization whose "from" email should be retrieved.
     */
    String getEmailSenderDisplayName(long orgId);

    /**
     * Save logo and returns the logo CDN for the specified org
     *
     * @param logoImage the actual image
     * @param fileName name to call the logo file
     * @param orgId organization id to associate the file to
     * @return the CDN url to be stored in DB
     */
    String saveLogo(byte[] logoImage, String fileName, long orgId);

    /**
     * Get the logo CDN url for a specific Org
     * @param org the organization to get the logo url for
     */
    String getLogoUrl(Organization org);

    /**
     * Counterpart of saveLogo for the same organization id.
     */
    void deleteLogo(long orgId);

    /**
     * Returns the entries from the library with the specified type
     */
    List<Image> getImageLibrary(long orgId);

    /**
     * Returns the entries from the library with icon script type
     */
    List<Image> getScriptIconLibrary(long orgId);

    /**
     * Deletes the Image from the S3 and Database.
     * DB is updated first, if S3 throws an exception we still consider
     * the object as deleted from the system (calling utility can
     * just ignore it and continue).
     */
    void deleteImage(ImageLibrary library, String imageName, long orgId);

    /**
     * Saves the Image on S3 and inserts a new row in the Image table
     * @param image image bytes
     * @param fileName original file name to be saved as the name
     * @param contentType mime type of the image
     * @param orgId organization to save the image into
     * @return the CDN link of the image
     */
    String saveImage(byte[] image, String fileName, String contentType, long orgId,ImageLibrary library);


    /**
     * Phone validation calls are tracked by call SID; an organization can be found again through
     * getOrganizationByValidationSid.
     */
    boolean isPhoneExtensionEnabled(Organization organization);

    void persistValidationCallSid(Organization organization, String callSid, String validationKey);

    boolean hasValidationCallInProgress(Organization organization);

    CallerIdDTO getSelectedCallerIdOption(Organization organization, String phoneNumber);

    Organization getOrganizationByValidationSid(String validationSid);

    /**
     * Get all org ids with active integrations.
     * @return list of all org ids with active integrations.
     */
    List<Long> getAllOrganizationIdsWithActiveIntegrations();

    /**
     * Single overrides are addressed by their own id; deleteAllOrgSenderOverrides works by
     * organization id.
     */
    void deleteOrgSenderOverride(long orgSenderOverrideId);

    void updateValidateSenderOverride(long id, boolean validated);

    void updateProvisionSenderOverride(Organization organization, String orgSenderOverrideName, String
            provisionSenderRequestSid);

    /**
     * Deletes all Organization Sender Overrides associated with an Organization by id.
     *
     * @param organizationId the id of the organization.
     */
    void deleteAllOrgSenderOverrides(long organizationId);

    /**
     * Exposes the DAO to callers that need direct locale access.
     */
    LocaleDAO getLocaleDAO();

    /**
     * Saves the SAML keystore into a file
     * @param bytes PKCS12 file bytes
     * @return the path of the saved file
     */
    String saveSamlCertificate(byte[] bytes, String exportedFileName, String password, long orgId, long userId);
    
	/**
	 * Deprecated, so callers get a compiler warning; trial state is also available through isTrial
	 * and the expiry getters.
	 */
	@Deprecated
	RegistrationTrial getRegistrationTrialForOrg(Organization org);

	/**
	 * Each trial check has an id overload and an Organization overload; isNotTrial is a separate
	 * method rather than a negation made at the call site.
	 */
	boolean isTrial(long organizationId);

	boolean isTrial(Organization org);

	boolean isNotTrial(long organizationId);

	boolean isNotTrial(Organization org);

	boolean isForTeams(long organizationId);

	/**
	 * A free instance relates to DEFAULT_FREE_INSTANCE_IDLE_TIME and checkIdle.
	 */
	boolean isFreeInstance(long orgId);

	boolean isForTeamsFlagEnabled(long organizationId);

    /**
     * Takes no arguments, so it does not act on one organization passed in.
     */
    void extendViralTrial();

    /**
     * The expiry is zoned, while the getters below return Instant, LocalDate or Date.
     */
    void scheduleTrialExpiryJob(Organization org, ZonedDateTime trialExpiryDate);

	void activateTrialOrg(Organization org);

	boolean isTrialExpired(Organization org);

	/**
	 * Deletion and expiry are separate instants.
	 */
	Instant getTrialDeleteInstant(Organization org);

    Instant getTrialExpiryInstant(Organization org);

	LocalDate getTrialExpiryLocalDate(Organization org);

	Date getTrialExpiryDate(Organization org);

    /**
     * Works from a RegistrationTrial rather than an Organization.
     */
    Date getTrialExpiryDateWithFallback(RegistrationTrial registrationTrial);

	/**
	 * Sets a trial expiry date either if it is already set, or else based on the scheduled product wind-down date.
	 *
	 * @param org The organization for which to set the new trial expiry.
	 * @return The date to which the trial expiry was set.
	 */
	LocalDate setTrialExpiryDate(Organization org);

	/**
	 * Sets a trial expiry to the given date, without changing anything else about the trial.
	 *
	 * @param org The organization for which to set the new trial expiry.
	 * @param newTrialExpiryDate The date to which the trial expiry should be set.
	 */
	void setTrialExpiryDate(Organization org, String newTrialExpiryDate);

	/**
	 * Removes any trial expiry date, indicating that the organization does not and never will expire.
	 *
	 * @param org The organization for which the trial expiry should be removed
	 * @return True when the trial listing was found and the date removed, false if there was not a listing.
	 */
	boolean removeTrialExpiryDate(Organization org);

	/**
	 * Sets or clears the user of a {@link OrgProductTier} constant associated with an organization.
	 *
	 * @param org The organization to modify.
	 * @param orgProductTier The tier to associate with the given org, or null to remove any existing association.
	 */
	void setConstantOrgProductTier(Organization org, OrgProductTier orgProductTier);

	/**
	 * Gets the constant defined of a {@link OrgProductTier} constant associated with an organization.
	 *
	 * @return The associated {@link OrgProductTier} or null if none was found.
	 */
	OrgProductTier getConstantOrgProductTier(long organizationId);

	/**
	 * Get the customer webserver url with the default java prefix from the service registry to be used for internal calls to the WebServer.
	 *
	 * @param organizationId id of the organization whose WebServer url is requested
     * @return The url of the associated web server for the org or null if no url was found
	 */
	String getWebserverUrl(long organizationId);

	/**
	 * Deletes an expired trial and archives the enclosed recipients in an Orphan Recipients group.
	 *
	 * @param org The expired organization to be deleted
	 */
	void deleteRegistrationTrial(Organization org);

	/**
	 * Converts an expired trial to a prod, extra pay instance
	 *
	 * @param org The expired organization to be promoted
	 */
	void promoteTrialToProd(Organization org);

	/**
	 * Active and terminated trials are listed separately.
	 */
	List<RegistrationTrial> getAllActiveTrials();

	List<RegistrationTrial> getAllTerminatedTrials();

    /**
     * Reports whether the trial uses a Twilio subaccount.
     */
    boolean isTrialUsingTwilioSubaccount(RegistrationTrial trial);

    /**
     * A setter on the interface, so implementations can have the constant service injected.
     */
    void setCompanyConstantService(CompanyConstantService companyConstantService);

	/**
	 * Overloads by Organization and by id; the in-progress variant returns a boxed Boolean that
	 * can be null, and unboxing a null throws.
	 */
	boolean isSenderOverrideValidated(Organization org, OrgSenderOverride senderOverride);
	Boolean isSenderOverrideValidatedWhileInProgress(Organization org, OrgSenderOverride senderOverride);
	boolean isSenderOverrideValidated(long orgId, OrgSenderOverride senderOverride);

	/**
	 * Pathing can be resolved from an organization id or from a customer id string.
	 */
	UploadPathing getUploadPathingForOrg(long organizationId);
	UploadPathing getUploadPathingForCustomer(String customerId);

    /**
     * maxResultSize caps the results, and dontFetchTempPeople controls whether temporary people
     * are included.
     */
    List<RecipientDescription> findRolesWithMatchingTermAndRolePerms(Person person, String searchText, Collection<String> roleList,
															  int maxResultSize, boolean dontFetchTempPeople);

	/**
	 * The UUIDs are returned as strings, while organizationUuidExists takes a UUID.
	 */
	List<String> getAllActiveOrgUuids();

	/**
	 * Filters ids by any of the listed statuses.
	 */
	List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> orgStatuses);

	/**
	 * Answers only whether the UUID exists, without loading the organization.
	 */
	boolean organizationUuidExists(final UUID organizationUuid);

    void setOrganizationStatus(Organization organization, OrganizationStatus status);

    boolean isWritingGroupRevisionsToKafka(Organization org);

	/**
	 * Maps an organization id to the customer id accepted by getUploadPathingForCustomer.
	 */
	String getCustomerIdFromOrgId(long organizationId);

	/**
	 * Takes no organization, so the region does not vary by organization.
	 */
	String getHostedRegion();

	Set<Organization> getAllFreeInstance();

	/**
	 * The organization must not be null; the Boolean is the idle result and the Instant goes with
	 * it.
	 */
	Pair<Boolean, Instant> checkIdle(@NonNull Organization org);
}
