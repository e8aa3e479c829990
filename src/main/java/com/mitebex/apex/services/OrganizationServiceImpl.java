/*
 * Serves the organization interface mostly by passing each call straight to the OrganizationDAO
 * and returning its answer, copying into a TreeSet where a sorted set is promised. The methods
 * with logic of their own share one private helper that turns a status into loaded, non-template
 * organizations: the purge of DELETE_SCHEDULED organizations, the MAX_USERS and MAX_GROUPS totals
 * over ACTIVE ones, and the reactivation of TERMINATED trials, which also asks the trial DAO and
 * the constant service. The only state is the three collaborator references, and each method
 * dereferences its collaborator without a null check, so the setters must run before any other
 * call. Every member after the collaborator setters throws UnsupportedOperationException.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Image;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.QuotaType;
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
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.aws.ImageLibrary;
import com.quabelor.reb.client.admin.CallerIdDTO;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.reb.services.registration.RegistrationTrialDAO;
import com.quabelor.userupload.UploadPathing;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Organization service backed by the {@link OrganizationDAO}: organizations by id, UUID or name, their
 * languages, time zones, sites, device names, LDAPs, holidays and quotas, the purge of the organizations
 * marked deleted and the reactivation of extended trials. Trial registrations come from the
 * {@link RegistrationTrialDAO}, the organizations' constants from the {@link CompanyConstantService}.
 * Collaborators are set by the Spring context through the setters.
 */
public class OrganizationServiceImpl extends AlarmPointObject implements OrganizationService {

	/**
	 * Static and shared by all instances; it writes the purge and trial-reactivation log lines and
	 * builds the exception text in getCustomerIdFromOrgId from the DAO's not-found message key and
	 * the id.
	 */
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(OrganizationServiceImpl.class);

	/**
	 * Target of nearly every delegate and the source of the status-filtered organization lists; it
	 * stays null until setOrganizationDAO runs, so any call made before wiring fails with a
	 * NullPointerException.
	 */
	private OrganizationDAO organizationDAO;
	/**
	 * Used by moveCompanyConstants, by the purge to drop an organization's configuration after its
	 * rows, and by extendViralTrial to read VIRAL_TRIAL_EXPIRY_DATE; its setter is the only one
	 * the interface itself declares.
	 */
	private CompanyConstantService companyConstantService;
	/**
	 * Only the trial methods read it: getRegistrationTrialForOrg returns its lookup as is, and
	 * isTrial reduces the same lookup to a non-null test.
	 */
	private RegistrationTrialDAO registrationTrialDAO;

	// Organizations

	@Override
	public int getNumberOfOrganizations() {
		return organizationDAO.getNumberOfOrganizations();
	}

	@Override
	public List<String> getAllOrganizationNames() {
		return organizationDAO.getAllOrganizationNames();
	}

	@Override
	public List<String> getAllOrganizationRawNames() {
		return organizationDAO.getAllOrganizationRawNames();
	}

	@Override
	public Organization attachOrganization(Organization organization) {
		return organizationDAO.attachOrganization(organization);
	}

	/**
	 * persistOrganization returns nothing while mergeOrganization hands back the DAO's result;
	 * with both saveOrUpdateOrganization overloads throwing, these two, attachOrganization and
	 * setOrganizationStatus are the members of this class that write an organization.
	 */
	@Override
	public void persistOrganization(Organization organization) {
		organizationDAO.persistOrganization(organization);
	}

	@Override
	public Organization mergeOrganization(Organization organization) {
		return organizationDAO.mergeOrganization(organization);
	}

	/**
	 * Every organization, templates included, ordered by name (ignoring case) then status.
	 */
	@Override
	public SortedSet<Organization> getAllOrganizations() {
		// A new set on each call, so a caller may add to or remove from it without touching the
		// DAO's list, though the organizations inside are the same objects; as with any TreeSet,
		// elements that compare equal are kept once.
		return new TreeSet<>(organizationDAO.getAllOrganizations());
	}

	@Override
	public SortedSet<Organization> getAllActiveAndTestOrganizations() {
		// Same copy-and-sort as getAllOrganizations, over the DAO's narrower list.
		return new TreeSet<>(organizationDAO.getAllActiveAndTestOrganizations());
	}

	/**
	 * @return the organization, or null when no organization has the id (callers such as the
	 *         authentication service test for null)
	 */
	@Override
	public Organization getOrganization(long organizationId) {
		// getCustomerIdFromOrgId and getOrganizationsWithStatus both test this result for null, so
		// an unknown id must keep coming back as null rather than as an exception.
		return organizationDAO.getOrganizationById(organizationId);
	}

	/**
	 * @return the organization of the customer id, or null when there is none
	 */
	@Override
	public Organization getOrganization(UUID organizationUuid) {
		return organizationDAO.getOrganizationByUuid(organizationUuid);
	}

	/**
	 * Matches the current or the temporary name, ignoring case.
	 *
	 * @throws AlarmPointNotFoundException when no organization has the name
	 */
	@Override
	public Organization getOrganizationByName(String name) {
		return organizationDAO.getOrganizationByName(name);
	}

	@Override
	public Organization getOrganizationByIdPEntityId(String idPEntityId) {
		return organizationDAO.getOrganizationByIdPEntityId(idPEntityId);
	}

	/**
	 * @throws AlarmPointNotFoundException when no organization has the name
	 */
	@Override
	public long getOrgIdByName(String name) {
		return organizationDAO.getOrgIdByName(name);
	}

	@Override
	public Organization getDefaultOrganization() {
		return organizationDAO.getDefaultOrganization();
	}

	@Override
	public Organization getCompanyTemplate() {
		return organizationDAO.getCompanyTemplate();
	}

	@Override
	public Organization getCompanyTrialPromotionTemplate() {
		return organizationDAO.getCompanyTrialPromotionTemplate();
	}

	@Override
	public int getSystemOrganizationCount() {
		return organizationDAO.getSystemOrganizationCount();
	}

	@Override
	public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> orgStatuses) {
		// Takes a list so one query can cover several statuses; getOrganizationsWithStatus calls
		// the DAO method directly with a one-element list instead of going through here.
		return organizationDAO.getAllOrganizationIdsWithStatus(orgStatuses);
	}

	@Override
	public List<Long> getAllOrganizationIdsWithActiveIntegrations() {
		return organizationDAO.getAllOrganizationIdsWithActiveIntegrations();
	}

	/**
	 * @return the customer ids (UUIDs as text) of the ACTIVE organizations
	 */
	@Override
	public List<String> getAllActiveOrgUuids() {
		return organizationDAO.getAllActiveOrgUuids();
	}

	@Override
	public boolean organizationUuidExists(UUID organizationUuid) {
		return organizationDAO.organizationUuidExists(organizationUuid);
	}

	/**
	 * @return the organization's customer id (its UUID) as text, or null when it has none
	 * @throws AlarmPointNotFoundException when no organization has the id
	 */
	@Override
	public String getCustomerIdFromOrgId(long organizationId) {
		// Goes through getOrganization rather than the DAO, so the lookup here is the one other
		// callers of this class get.
		Organization org = getOrganization(organizationId);
		// Two different absences: no organization for the id is an error, while an organization
		// that has no customer id gives null.
		if (org == null) {
			throw new AlarmPointNotFoundException(
					LOGGER.format(com.mitebex.apex.dao.LogMessages.INVALID_ORG_NOT_FOUND, organizationId));
		}
		// The null test keeps toString from running on a missing customer id; getCustomerId is
		// read twice, once for the test and once for the text.
		return org.getCustomerId() == null ? null : org.getCustomerId().toString();
	}

	@Override
	public void setOrganizationStatus(Organization organization, OrganizationStatus status) {
		// Setting DELETE_SCHEDULED through here is what makes purgeMarkedOrganizations pick an
		// organization up, and TERMINATED is the status that extendViralTrial scans.
		organizationDAO.setOrganizationStatus(organization, status);
	}

	@Override
	public boolean checkIfCompanyNameExists(String text, Long organizationId) {
		return organizationDAO.checkIfCompanyNameExists(text, organizationId);
	}

	@Override
	public boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long orgId) {
		return organizationDAO.checkIfHostnamePrefixInUse(hostnamePrefix, orgId);
	}

	@Override
	public String getHostnamePrefix(long orgId) {
		return organizationDAO.getHostnamePrefix(orgId);
	}

	@Override
	public boolean checkIfFormsDeployedAsWebservice(long orgId) {
		return organizationDAO.checkIfFormsDeployedAsWebservice(orgId);
	}

	@Override
	public boolean isSAMLInUse() {
		return organizationDAO.isSAMLInUse();
	}

	@Override
	public String getOrgCallInScriptName(String orgName) {
		return organizationDAO.getOrgCallInScriptName(orgName);
	}

	@Override
	public String getEmailSenderDisplayName(long orgId) {
		// Maps to the DAO method named for the organization; only the name differs.
		return organizationDAO.getEmailSenderDisplayNameForOrganization(orgId);
	}

	@Override
	public int deleteOauthTokensByOrgId(long orgId) {
		return organizationDAO.deleteOauthTokensByOrgId(orgId);
	}

	@Override
	public void saveOrUpdateDomain(EventDomainImpl domain) {
		organizationDAO.saveOrUpdateDomain(domain);
	}

	/**
	 * Hands the names to {@link CompanyConstantService#renameOrganization} in the order given:
	 * the customer-config implementation of it takes the new name first, as
	 * CustomerConfigRegistrationService passes it here.
	 */
	@Override
	public void moveCompanyConstants(Organization organization, String oldName, String newName) {
		companyConstantService.renameOrganization(organization, oldName, newName);
	}

	/**
	 * Deletes the organizations marked deleted (status DELETE_SCHEDULED, templates left out): all
	 * their rows, then their constants. An organization that fails is logged and the next one is
	 * tried; it keeps its status (the DAO commits each step, so it may be partly deleted), and a
	 * later run tries it again.
	 */
	@Override
	public void purgeMarkedOrganizations() {
		// The list is built in full before the first deletion, so deleting one organization cannot
		// change which others are visited in this run; an empty list makes the run a no-op.
		for (Organization org : getOrganizationsWithStatus(OrganizationStatus.DELETE_SCHEDULED)) {
			// The try covers one organization, so a failure moves on to the next instead of ending
			// the run; only RuntimeException is caught, so an Error still stops the loop.
			try {
				LOGGER.info("Purging organization {0} ({1})", org.getName(), String.valueOf(org.getId()));
				// Rows go first; if this throws, deleteOrganizationConfig is skipped for that
				// organization and its constants stay in place.
				organizationDAO.deleteOrganization(org);
				// Runs only after deleteOrganization returned normally; a failure here is caught
				// and logged the same way as one from the DAO.
				companyConstantService.deleteOrganizationConfig(org);
			} catch (RuntimeException e) {
				LOGGER.error("Purging organization {0} ({1}) failed", org.getName(), String.valueOf(org.getId()), e);
			}
		}
	}

	/**
	 * The organizations with the status, templates left out.
	 */
	private List<Organization> getOrganizationsWithStatus(OrganizationStatus status) {
		List<Organization> orgs = new ArrayList<>();
		// One query for the ids, then one full lookup per id: for n matching organizations this
		// makes n+1 DAO calls.
		for (Long orgId : organizationDAO.getAllOrganizationIdsWithStatus(Collections.singletonList(status))) {
			Organization org = organizationDAO.getOrganizationById(orgId.longValue());
			// A null lookup is skipped rather than added, so callers never see null elements;
			// templates are dropped here, which keeps all three callers (purge, quota totals,
			// trial reactivation) away from them.
			if (org != null && !org.isTemplate()) {
				orgs.add(org);
			}
		}
		// Order follows the DAO's id list; the list is empty, never null, when no organization has
		// the status.
		return orgs;
	}

	// Languages, time zones, countries and sites

	@Override
	public OrgLanguage getOrgLanguage(long id) {
		return organizationDAO.getOrgLanguageById(id);
	}

	@Override
	public List<OrgLanguage> getLanguagesInOrg(Organization organization) {
		return organizationDAO.getLanguagesInOrg(organization);
	}

	@Override
	public Set<OrgLanguage> getLanguagesInAllOrg() {
		return organizationDAO.getLanguagesInAllOrg();
	}

	@Override
	public boolean isOrgLanguageUsedInReb(Set<Long> orgLanguageIds) {
		return organizationDAO.isOrgLanguageUsedInReb(orgLanguageIds);
	}

	@Override
	public List<OrgTimeZone> getTimeZonesInOrg(Organization organization) {
		return organizationDAO.getTimeZonesInOrg(organization);
	}

	@Override
	public Country getCountriesInOrgByCountryCode(Organization organization, String countryCode) {
		return organizationDAO.getCountriesInOrgByCountryCode(organization, countryCode);
	}

	@Override
	public List<Site> getSitesInOrg(Organization organization) {
		return organizationDAO.getSitesInOrg(organization);
	}

	// Recipients, roles and holidays

	@Override
	public List<Long> getPersonIDsInOrg(Organization organization) {
		return organizationDAO.getPersonIDsInOrg(organization);
	}

	@Override
	public SortedSet<Group> getCoveragesInOrg(Organization organization) {
		// Sorted copy by Group's natural ordering, as the SortedSet return type requires; a new
		// set on each call.
		return new TreeSet<>(organizationDAO.getCoveragesInOrg(organization));
	}

	@Override
	public List<OrgRole> getRolesInOrg(Organization organization) {
		return organizationDAO.getRolesInOrg(organization);
	}

	@Override
	public Collection<AdministrativeGroup> getAllAdministrativeGroupsInOrg(Organization organization) {
		// Maps to the DAO's getAdministrativeGroupsInOrg; this class's own
		// getAdministrativeGroupsInOrg overload that takes ids throws, so a caller wanting a
		// subset by id has to filter this result.
		return organizationDAO.getAdministrativeGroupsInOrg(organization);
	}

	@Override
	public List<Holiday> getHolidaysInOrg(Organization organization) {
		return organizationDAO.getHolidaysInOrg(organization);
	}

	@Override
	public List<Holiday> getHolidaysInOrgWithCountry(Organization organization, Country country) {
		return organizationDAO.getHolidaysInOrgWithCountry(organization, country);
	}

	@Override
	public List<Holiday> getCustomHolidaysInOrg(Organization organization) {
		return organizationDAO.getCustomHolidaysInOrg(organization);
	}

	// Device names and user-level providers

	@Override
	public List<OrgDeviceName> getOrgDeviceNames(Organization organization) {
		// Returns every device name whatever its type; getValidOrgDeviceNames filters this same
		// DAO list.
		return organizationDAO.getOrgDeviceNames(organization);
	}

	/**
	 * @return the organization's device names whose device type is one of its valid device types
	 */
	@Override
	public List<OrgDeviceName> getValidOrgDeviceNames(Organization org) {
		// Read once before the loop, so each device name is tested against one snapshot; the
		// organization must be non-null since it is dereferenced before the DAO is asked.
		Set<DeviceType> validTypes = org.getValidDeviceTypes();
		List<OrgDeviceName> valid = new ArrayList<>();
		// Keeps the DAO's order. Example: device names of types A, B, A with valid types {A} give
		// the two A entries in their original order; an empty valid-type set gives an empty list.
		for (OrgDeviceName deviceName : organizationDAO.getOrgDeviceNames(org)) {
			if (validTypes.contains(deviceName.getType())) {
				valid.add(deviceName);
			}
		}
		return valid;
	}

	@Override
	public OrgDeviceName getOrgDeviceName(Organization organization, Long orgDeviceId) {
		return organizationDAO.getOrgDeviceName(organization, orgDeviceId);
	}

	@Override
	public OrgDeviceName getOrgDeviceNameByName(Organization organization, String deviceName) {
		return organizationDAO.getOrgDeviceNameByName(organization, deviceName);
	}

	@Override
	public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization organization, DeviceType deviceType) {
		return organizationDAO.getOrgDeviceNamesForDeviceType(organization, deviceType);
	}

	@Override
	public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType deviceType) {
		return organizationDAO.getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(person, deviceType);
	}

	@Override
	public boolean checkIfOrgDeviceNameNameExists(String name, DeviceType deviceType, Long organizationId) {
		return organizationDAO.checkIfOrgDeviceNameNameExists(name, deviceType, organizationId);
	}

	@Override
	public int countDevicesUsingOrgDeviceName(long orgDeviceNameId) {
		return organizationDAO.countDevicesUsingOrgDeviceName(orgDeviceNameId);
	}

	@Override
	public void cascadeRemoveDeviceTypes(Long orgId, Collection<String> deviceTypeIds) {
		// Takes device type ids as strings; the removeDeviceTypes and removeDeviceType members
		// that take DeviceType objects throw, so this is the removal path that reaches the DAO.
		organizationDAO.cascadeRemoveDeviceTypes(orgId, deviceTypeIds);
	}

	@Override
	public List<String> getDuplicateDeviceCustomFieldNames(Long orgId) {
		return organizationDAO.getDuplicateDeviceCustomFieldNames(orgId);
	}

	@Override
	public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization organization) {
		return organizationDAO.getUserLevelProvidersInOrg(organization);
	}

	@Override
	public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization organization,
			DeviceType deviceType) {
		return organizationDAO.getUserLevelProvidersInOrgForDeviceType(organization, deviceType);
	}

	// LDAP

	@Override
	public boolean hasLDAPUsers(Long orgId, Long LDAPId) {
		return organizationDAO.hasLDAPUsers(orgId, LDAPId);
	}

	@Override
	public void saveOrUpdateOrgLDAP(OrgLDAP orgLDAP) {
		// Uses the DAO's general saveOrUpdate, the same call extendViralTrial uses to store a
		// reactivated organization.
		organizationDAO.saveOrUpdate(orgLDAP);
	}

	@Override
	public void deleteOrgLDAP(OrgLDAP orgLDAP) {
		organizationDAO.deleteOrgLDAP(orgLDAP);
	}

	@Override
	public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String name) {
		return organizationDAO.getOrgLDAPByNameInOrg(orgId, name);
	}

	@Override
	public Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLDAP) {
		return organizationDAO.getPersonsByOrgLDAP(orgLDAP);
	}

	@Override
	public List<OrgLDAP> getOrgLDAPList(long orgId) {
		// Maps to the DAO's getOrgLDAPByOrg; getOrderedOrgLDAPList, which takes the organization
		// instead of its id, throws.
		return organizationDAO.getOrgLDAPByOrg(orgId);
	}

	/**
	 * The DAO takes the organization first and the LDAP last.
	 */
	@Override
	public boolean checkIfLDAPNameExists(Long LDAPId, String LDAPName, Long organizationId) {
		return organizationDAO.checkIfLDAPNameExists(organizationId, LDAPName, LDAPId);
	}

	// Custom attributes and fields

	@Override
	public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long orgId, String externalKey) {
		return organizationDAO.getCustomAttributeCategoryByExternalKey(orgId, externalKey);
	}

	@Override
	public Attribute getCustomAttributeByExternalKey(long orgId, String externalKey) {
		return organizationDAO.getCustomAttributeByExternalKey(orgId, externalKey);
	}

	@Override
	public CustomField getCustomFieldByExternalKey(long orgId, String externalKey) {
		return organizationDAO.getCustomFieldByExternalKey(orgId, externalKey);
	}

	// Quotas

	@Override
	public OrgQuotas getCompanyQuotaTotals(Organization organization) {
		// Named for companies here and for organizations in the DAO; only the name differs.
		return organizationDAO.getOrgQuotaTotals(organization);
	}

	@Override
	public List<OrgQuotas> getAllCompanyQuotaTotals() {
		return organizationDAO.getAllOrgQuotaTotals();
	}

	/**
	 * The users the active organizations may hold together: the sum of their MAX_USERS quotas, which
	 * the licensed user count must not fall below (see QuotaInterceptor).
	 *
	 * @return the sum, or Integer.MAX_VALUE when one of the quotas is unlimited
	 */
	@Override
	public Integer getTotalUserQuota() {
		return getTotalQuota(QuotaType.MAX_USERS);
	}

	/**
	 * As {@link #getTotalUserQuota()}, for the MAX_GROUPS quotas.
	 */
	@Override
	public Integer getTotalGroupQuota() {
		return getTotalQuota(QuotaType.MAX_GROUPS);
	}

	/**
	 * Sums the quota of the type over the ACTIVE organizations other than the templates (those the
	 * DAO's active quota totals cover); an organization without the quota adds nothing, an
	 * unlimited one (-1) makes the total Integer.MAX_VALUE, as does a sum past it.
	 */
	private Integer getTotalQuota(QuotaType quotaType) {
		// A long accumulator, so summing many int quotas cannot wrap before the clamp at the end.
		long total = 0;
		for (Organization org : getOrganizationsWithStatus(OrganizationStatus.ACTIVE)) {
			// An absent quota and an absent value both mean the organization adds nothing; these
			// tests come first, so isUnlimited is only asked of a quota that has a value.
			OrgQuota quota = org.getQuota(quotaType);
			if (quota == null || quota.getQuotaValue() == null) {
				continue;
			}
			// Returns at once and skips the remaining organizations, since one unlimited
			// organization makes the total unlimited whatever the others hold.
			if (quota.isUnlimited()) {
				return Integer.valueOf(Integer.MAX_VALUE);
			}
			total += quota.getQuotaValue().intValue();
		}
		// Example: quotas of 1,500,000,000 and 1,000,000,000 sum to 2,500,000,000 in the long,
		// above 2,147,483,647, so Integer.MAX_VALUE comes back, the same value as the unlimited
		// case; quotas of 100 and 250 give 350, and no ACTIVE organization at all gives 0.
		return Integer.valueOf((int) Math.min(total, Integer.MAX_VALUE));
	}

	// Sender overrides and validation calls

	@Override
	public boolean hasValidationCallInProgress(Organization organization) {
		return organizationDAO.hasValidationCallInProgress(organization);
	}

	@Override
	public Organization getOrganizationByValidationSid(String validationSid) {
		return organizationDAO.getOrganizationByValidationSid(validationSid);
	}

	@Override
	public void deleteOrgSenderOverride(long orgSenderOverrideId) {
		organizationDAO.deleteOrgSenderOverride(orgSenderOverrideId);
	}

	@Override
	public void updateValidateSenderOverride(long id, boolean validated) {
		organizationDAO.updateValidateSenderOverride(id, validated);
	}

	@Override
	public void deleteAllOrgSenderOverrides(long organizationId) {
		organizationDAO.deleteAllOrgSenderOverrides(organizationId);
	}

	// Trials

	/**
	 * @return the organization's trial registration, or null when it did not register as a trial
	 */
	@Deprecated
	@Override
	public RegistrationTrial getRegistrationTrialForOrg(Organization org) {
		// The same lookup isTrial uses, returning the registration itself rather than a yes or no.
		return registrationTrialDAO.findByOrganization(org);
	}

	/**
	 * @return whether the organization registered as a trial (it has a trial registration)
	 */
	@Override
	public boolean isTrial(Organization org) {
		// A null organization gives false without a DAO call; otherwise each call makes one
		// lookup, which extendViralTrial repeats for every TERMINATED organization.
		return org != null && registrationTrialDAO.findByOrganization(org) != null;
	}

	/**
	 * Reactivates the expired trials that were extended: each TERMINATED trial organization whose
	 * VIRAL_TRIAL_EXPIRY_DATE constant (an ISO date, yyyy-MM-dd) now lies after today becomes ACTIVE
	 * again. Organizations with no such date, or one that does not parse, are left as they are.
	 */
	@Override
	public void extendViralTrial() {
		// Taken once before the loop, so every organization in a run is compared with the same day
		// even if the run crosses midnight; LocalDate.now() uses the JVM's default time zone.
		LocalDate today = LocalDate.now();
		for (Organization org : getOrganizationsWithStatus(OrganizationStatus.TERMINATED)) {
			// A TERMINATED organization without a trial registration is never reactivated here,
			// whatever its constants hold.
			if (!isTrial(org)) {
				continue;
			}
			// Read per organization from the constant service; an absent or empty value, as
			// StringUtility judges it, skips the organization.
			String expiry = companyConstantService.getConstantValue(org, ConstantKey.VIRAL_TRIAL_EXPIRY_DATE);
			if (StringUtility.isEmptyString(expiry)) {
				continue;
			}
			try {
				// trim lets surrounding spaces through; parse accepts only the ISO-8601 yyyy-MM-dd
				// layout, so a value with a time part or another layout lands in the catch.
				// isAfter is strict: an expiry equal to today leaves the organization TERMINATED,
				// and one a day later makes it ACTIVE.
				if (LocalDate.parse(expiry.trim()).isAfter(today)) {
					LOGGER.info("Trial organization {0} ({1}) extended until {2}: active again",
							org.getName(), String.valueOf(org.getId()), expiry);
					// The status is set on the loaded object and written with saveOrUpdate rather
					// than setOrganizationStatus; a runtime failure of the save is not caught, so
					// it ends the run for the remaining organizations.
					org.setStatus(OrganizationStatus.ACTIVE);
					organizationDAO.saveOrUpdate(org);
				}
			} catch (DateTimeParseException e) {
				// Only the parse failure is caught; the organization keeps TERMINATED and the loop
				// goes on to the next one.
				LOGGER.warn("Trial organization {0} ({1}) has an unreadable expiry date {2}",
						org.getName(), String.valueOf(org.getId()), expiry);
			}
		}
	}

	// Collaborators

	public void setOrganizationDAO(OrganizationDAO organizationDAO) {
		// Unlike setCompanyConstantService this setter is not part of the interface, so code
		// holding only the interface cannot wire the DAO.
		this.organizationDAO = organizationDAO;
	}

	@Override
	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}

	public void setRegistrationTrialDAO(RegistrationTrialDAO registrationTrialDAO) {
		this.registrationTrialDAO = registrationTrialDAO;
	}

	// Nothing in the project calls the members below, and the DAO has no counterpart to delegate to.

	@Override public SortedSet<Organization> getAllTenantOrganizations() {
		// Throws on every call, as does each member from here to the end of the class; each
		// exception message is the member's name, which identifies it in a stack trace.
		throw new UnsupportedOperationException("getAllTenantOrganizations"); }
	@Override public OrganizationSamlDetails getOrganizationSamlDetails(Organization organization) {
		throw new UnsupportedOperationException("getOrganizationSamlDetails"); }
	@Override public boolean isDefaultOrganization(Organization organization) {
		// Throws for any organization; getDefaultOrganization does reach the DAO and returns the
		// default organization itself.
		throw new UnsupportedOperationException("isDefaultOrganization"); }
	@Override public Organization createOrganization() { throw new UnsupportedOperationException("createOrganization"); }
	@Override public Map<String, String> getLanguageCodes(Organization organization) {
		throw new UnsupportedOperationException("getLanguageCodes"); }
	@Override public Map<String, Long> getOrgLanguageIds(Organization organization) {
		throw new UnsupportedOperationException("getOrgLanguageIds"); }
	@Override public OrgLanguage getOrgLanguageByOrgIdName(long orgId, String language) {
		throw new UnsupportedOperationException("getOrgLanguageByOrgIdName"); }
	@Override public OrgTimeZone getOrgTimeZoneByOrgIdName(long orgId, String name) {
		throw new UnsupportedOperationException("getOrgTimeZoneByOrgIdName"); }
	@Override public OrgTimeZone getOrgTimeZoneByOrgIdNameIgnoreCase(long orgId, String name) {
		throw new UnsupportedOperationException("getOrgTimeZoneByOrgIdNameIgnoreCase"); }
	@Override public SortedSet<OrgLanguage> getOrgLanguagesFromLanguages(Set<Language> languageSet, Organization organization) {
		throw new UnsupportedOperationException("getOrgLanguagesFromLanguages"); }
	@Override public OrgLanguage getOrgLanguageInOrgByCode(Organization organization, String originSenderLanguage) {
		throw new UnsupportedOperationException("getOrgLanguageInOrgByCode"); }
	@Override public OrgTimeZone getOrgTimeZoneWithId(String timeZoneName, SortedSet<OrgTimeZone> orgTimeZoneSet) {
		throw new UnsupportedOperationException("getOrgTimeZoneWithId"); }
	@Override public OrgLanguage getOrgLanguageWithId(String id, SortedSet<OrgLanguage> orgLanguageSet) {
		throw new UnsupportedOperationException("getOrgLanguageWithId"); }
	@Override public List<Person> getPersonsInOrg(Organization organization, Person currentPerson) {
		throw new UnsupportedOperationException("getPersonsInOrg"); }
	@Override public List<Person> getPersonsInOrgExcluding(
			Person currentPerson, Organization organization, Person excludedPerson) {
		throw new UnsupportedOperationException("getPersonsInOrgExcluding"); }
	/**
	 * Both getPersonsInOrgExcluding overloads throw; getPersonIDsInOrg gives the organization's
	 * person ids through the DAO.
	 */
	@Override public List<Person> getPersonsInOrgExcluding(long personId, Organization organization) {
		throw new UnsupportedOperationException("getPersonsInOrgExcluding"); }
	@Override public List<Person> getPersonsInTemplateOrg() {
		throw new UnsupportedOperationException("getPersonsInTemplateOrg"); }
	@Override public List<Group> getGroupsInTemplateOrg() { throw new UnsupportedOperationException("getGroupsInTemplateOrg"); }
	@Override public List<Country> getCountriesInOrg(Organization organization) {
		throw new UnsupportedOperationException("getCountriesInOrg"); }
	@Override public boolean isCountryAvailable(Organization organization, long countryId) {
		throw new UnsupportedOperationException("isCountryAvailable"); }
	@Override public SortedSet<Region> getRegionsInOrg(Organization organization) {
		throw new UnsupportedOperationException("getRegionsInOrg"); }
	@Override public List<GroupableRecipient> getAvailableGroupsPersonsInOrg(Organization organization, Team team) {
		throw new UnsupportedOperationException("getAvailableGroupsPersonsInOrg"); }
	@Override public List<Person> getAvailableSchedulePersons(
			Organization organization, CoverageTimeframe timeframe, Person excludedPerson) {
		throw new UnsupportedOperationException("getAvailableSchedulePersons"); }
	@Override public void saveOrUpdateOrganization(Organization organization) {
		// Neither saveOrUpdateOrganization overload stores anything; persistOrganization,
		// mergeOrganization and setOrganizationStatus reach the DAO.
		throw new UnsupportedOperationException("saveOrUpdateOrganization"); }
	@Override public void saveOrUpdateOrganization(Organization organization, String changeReason) {
		throw new UnsupportedOperationException("saveOrUpdateOrganization"); }
	@Override public void postProcessUpdatedHostnamePrefix(
			Organization organization, String oldPrefix, String newPrefix, String hostingServer) {
		throw new UnsupportedOperationException("postProcessUpdatedHostnamePrefix"); }
	@Override public OrgLDAP getOrgLDAP(Organization organization, long ldappk) {
		// Lookup by key throws; getOrgLDAPByNameInOrg and getOrgLDAPList find LDAPs through the
		// DAO.
		throw new UnsupportedOperationException("getOrgLDAP"); }
	@Override public void deleteAllOrgLDAPById(Organization organization, Collection<Long> ldapIds) {
		throw new UnsupportedOperationException("deleteAllOrgLDAPById"); }
	@Override public OrgLDAP createOrgLDAP(Person currentUser) { throw new UnsupportedOperationException("createOrgLDAP"); }
	@Override public List<OrgLDAP> getOrderedOrgLDAPList(Organization organization) {
		throw new UnsupportedOperationException("getOrderedOrgLDAPList"); }
	@Override public void setOrderForOrgLDAP(Organization organization, String[] order) {
		throw new UnsupportedOperationException("setOrderForOrgLDAP"); }
	@Override public void moveUpOrgLDAP(Organization organization, int order) {
		throw new UnsupportedOperationException("moveUpOrgLDAP"); }
	@Override public void moveDownOrgLDAP(Organization organization, int order) {
		throw new UnsupportedOperationException("moveDownOrgLDAP"); }
	@Override public Map<String, List<OrgDeviceName>> removeDeviceTypes(
			Collection<DeviceType> deviceTypes, Organization organization) {
		throw new UnsupportedOperationException("removeDeviceTypes"); }
	/**
	 * With a Set argument Java picks this overload as more specific than the Collection one above;
	 * either way the call throws.
	 */
	@Override public Map<String, List<OrgDeviceName>> removeDeviceTypes(Set<DeviceType> deviceTypes, Organization organization) {
		throw new UnsupportedOperationException("removeDeviceTypes"); }
	@Override public Map<String, List<OrgDeviceName>> removeDeviceType(DeviceType deviceType, Organization organization) {
		throw new UnsupportedOperationException("removeDeviceType"); }
	@Override public Map<String, List<String>> saveOrUpdateCountries(Organization organization, SortedSet<Country> countries) {
		throw new UnsupportedOperationException("saveOrUpdateCountries"); }
	@Override public Map<String, List<String>> saveOrUpdateOrgLanguages(Organization organization, Set<Language> languages) {
		throw new UnsupportedOperationException("saveOrUpdateOrgLanguages"); }
	@Override public Map<String, List<String>> saveOrUpdateOrgTimeZones(Organization organization, Set<TimeZone> timezones) {
		throw new UnsupportedOperationException("saveOrUpdateOrgTimeZones"); }
	@Override public Map<String, List<String>> saveOrUpdateOrgHolidays(Organization organization, Collection<Holiday> holidays) {
		throw new UnsupportedOperationException("saveOrUpdateOrgHolidays"); }
	@Override public void markOrganizationDeleted(Organization org) {
		// Marking throws; purgeMarkedOrganizations acts on organizations whose status is
		// DELETE_SCHEDULED, which setOrganizationStatus can set.
		throw new UnsupportedOperationException("markOrganizationDeleted"); }
	/**
	 * Neither purgeOrganization overload deletes anything; removal happens only through
	 * purgeMarkedOrganizations.
	 */
	@Override public void purgeOrganization(Organization org) { throw new UnsupportedOperationException("purgeOrganization"); }
	@Override public void purgeOrganization(long organizationId) { throw new UnsupportedOperationException("purgeOrganization"); }
	@Override public List<OrgRole> getVisibleRolesInOrg(Organization organization) {
		throw new UnsupportedOperationException("getVisibleRolesInOrg"); }
	@Override public Collection<AdministrativeGroup> getFilteredAdministrativeGroupsInOrg(
			Collection<AdministrativeGroup> allAGs, String userId, Organization organization) {
		throw new UnsupportedOperationException("getFilteredAdministrativeGroupsInOrg"); }
	@Override public Collection<AdministrativeGroup> getViewableAdministrativeGroupsInOrg(Organization organization) {
		throw new UnsupportedOperationException("getViewableAdministrativeGroupsInOrg"); }
	@Override public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(
			Organization organization, Collection<String> administrativeGroupIds) {
		throw new UnsupportedOperationException("getAdministrativeGroupsInOrg"); }
	@Override public List<RecipientDescription> findWithMatchingTerm(
			Person person, String userId, int resultLimit, boolean excludeTemps) {
		throw new UnsupportedOperationException("findWithMatchingTerm"); }
	@Override public Collection<AdministrativeGroup> getOtherAdministrativeGroupsInOrg(
			AdministrativeGroup adminGroup, Organization currentOrg) {
		throw new UnsupportedOperationException("getOtherAdministrativeGroupsInOrg"); }
	@Override public void addStandardHolidaysToOrg(Organization organization, List<String> holidaysToAdd) {
		throw new UnsupportedOperationException("addStandardHolidaysToOrg"); }
	@Override public void removeHolidaysFromOrg(Organization organization, List<String> holidaysToRemove) {
		throw new UnsupportedOperationException("removeHolidaysFromOrg"); }
	@Override public void addCustomHolidaysToOrg(Organization organization, List<String> holidaysToAdd) {
		throw new UnsupportedOperationException("addCustomHolidaysToOrg"); }
	@Override public List<Recipient> getAllRecipientsInOrg(Organization organization, Person currentUser) {
		throw new UnsupportedOperationException("getAllRecipientsInOrg"); }
	@Override public void addCustomAttributeCategory(String categoryName, String orgName) {
		throw new UnsupportedOperationException("addCustomAttributeCategory"); }
	@Override public void removeCustomAttributeCategory(String categoryName, String orgName) {
		throw new UnsupportedOperationException("removeCustomAttributeCategory"); }
	@Override public void addCustomAttributeCategory(String orgName, CustomAttributeCategory category) {
		throw new UnsupportedOperationException("addCustomAttributeCategory"); }
	@Override public void removeCustomField(String externalKey, String orgName) {
		throw new UnsupportedOperationException("removeCustomField"); }
	@Override public Map<String, String> removeCustomFields(String orgName, Collection<String> fields) {
		throw new UnsupportedOperationException("removeCustomFields"); }
	@Override public void addCustomField(String orgName, CustomField field) {
		throw new UnsupportedOperationException("addCustomField"); }
	@Override public void addCustomField(String orgName, CustomField field, Collection<String> dropDownMenuOptions) {
		throw new UnsupportedOperationException("addCustomField"); }
	@Override public CustomField getCustomField(String orgName, String fieldName) {
		throw new UnsupportedOperationException("getCustomField"); }
	@Override public ArrayList<String> removeEventDomains(String orgName, Collection<String> domainsToDelete) {
		throw new UnsupportedOperationException("removeEventDomains"); }
	@Override public void setDefaultEventDomain(String orgName, EventDomain defaultEventDomain) {
		throw new UnsupportedOperationException("setDefaultEventDomain"); }
	@Override public void deleteOrgDeviceNames(String orgName, Collection<String> devices) {
		throw new UnsupportedOperationException("deleteOrgDeviceNames"); }
	@Override public void addStandardHolidaysFromSite(Organization organization, Site site) {
		throw new UnsupportedOperationException("addStandardHolidaysFromSite"); }
	@Override public void copyTemplateCompanyRoles(Organization createdOrganization) {
		throw new UnsupportedOperationException("copyTemplateCompanyRoles"); }
	@Override public SortedSet<Organization> getOrganizationsByUser(Person person) {
		throw new UnsupportedOperationException("getOrganizationsByUser"); }
	@Override public void saveOrUpdateOrgQuotas(Organization organization, Set<OrgQuota> updatedOrgQuotas) {
		// Quotas cannot be saved through this class; the quota members above only read them.
		throw new UnsupportedOperationException("saveOrUpdateOrgQuotas"); }
	@Override public Organization validateCompany(String company) { throw new UnsupportedOperationException("validateCompany"); }
	@Override public Organization validateCompanyByHostnamePrefix(String hostnamePrefix) {
		throw new UnsupportedOperationException("validateCompanyByHostnamePrefix"); }
	@Override public void copyPermissionsGrant(Organization currentOrganization) {
		throw new UnsupportedOperationException("copyPermissionsGrant"); }
	@Override public TimeZone getTimeZoneByName(String timeZoneId) {
		throw new UnsupportedOperationException("getTimeZoneByName"); }
	@Override public TimeZone getTimeZoneByNameIgnoreCase(String timeZoneId) {
		throw new UnsupportedOperationException("getTimeZoneByNameIgnoreCase"); }
	@Override public boolean isLanguageSupported(String language, String country) {
		throw new UnsupportedOperationException("isLanguageSupported"); }
	@Override public String lookupCompanyName(String orgUuid) { throw new UnsupportedOperationException("lookupCompanyName"); }
	@Override public String getDefaultLanguageForTwilioConferencing(long orgId) {
		throw new UnsupportedOperationException("getDefaultLanguageForTwilioConferencing"); }
	@Override public Organization getOrgByHostname(String hostname) {
		throw new UnsupportedOperationException("getOrgByHostname"); }
	/**
	 * Throws for any id; getOrganization(long) loads by id through the DAO.
	 */
	@Override public Organization fetchOrganization(Long orgId) { throw new UnsupportedOperationException("fetchOrganization"); }
	@Override public String saveLogo(byte[] logoImage, String fileName, long orgId) {
		throw new UnsupportedOperationException("saveLogo"); }
	@Override public String getLogoUrl(Organization org) { throw new UnsupportedOperationException("getLogoUrl"); }
	@Override public void deleteLogo(long orgId) { throw new UnsupportedOperationException("deleteLogo"); }
	@Override public List<Image> getImageLibrary(long orgId) { throw new UnsupportedOperationException("getImageLibrary"); }
	@Override public List<Image> getScriptIconLibrary(long orgId) {
		throw new UnsupportedOperationException("getScriptIconLibrary"); }
	@Override public void deleteImage(ImageLibrary library, String imageName, long orgId) {
		throw new UnsupportedOperationException("deleteImage"); }
	@Override public String saveImage(byte[] image, String fileName, String contentType, long orgId, ImageLibrary library) {
		throw new UnsupportedOperationException("saveImage"); }
	@Override public boolean isPhoneExtensionEnabled(Organization organization) {
		throw new UnsupportedOperationException("isPhoneExtensionEnabled"); }
	@Override public void persistValidationCallSid(Organization organization, String callSid, String validationKey) {
		throw new UnsupportedOperationException("persistValidationCallSid"); }
	@Override public CallerIdDTO getSelectedCallerIdOption(Organization organization, String phoneNumber) {
		throw new UnsupportedOperationException("getSelectedCallerIdOption"); }
	@Override public void updateProvisionSenderOverride(
			Organization organization, String orgSenderOverrideName, String provisionSenderRequestSid) {
		throw new UnsupportedOperationException("updateProvisionSenderOverride"); }
	@Override public LocaleDAO getLocaleDAO() { throw new UnsupportedOperationException("getLocaleDAO"); }
	@Override public String saveSamlCertificate(byte[] bytes, String exportedFileName, String password, long orgId, long userId) {
		throw new UnsupportedOperationException("saveSamlCertificate"); }
	/**
	 * Called with a long id, this overload is chosen and throws; isTrial(Organization) answers
	 * once the organization is loaded with getOrganization(long).
	 */
	@Override public boolean isTrial(long organizationId) { throw new UnsupportedOperationException("isTrial"); }
	@Override public boolean isNotTrial(long organizationId) { throw new UnsupportedOperationException("isNotTrial"); }
	/**
	 * isNotTrial throws in both forms; the negation of isTrial(Organization) is the trial check
	 * available here.
	 */
	@Override public boolean isNotTrial(Organization org) { throw new UnsupportedOperationException("isNotTrial"); }
	@Override public boolean isForTeams(long organizationId) { throw new UnsupportedOperationException("isForTeams"); }
	@Override public boolean isFreeInstance(long orgId) { throw new UnsupportedOperationException("isFreeInstance"); }
	@Override public boolean isForTeamsFlagEnabled(long organizationId) {
		throw new UnsupportedOperationException("isForTeamsFlagEnabled"); }
	@Override public void scheduleTrialExpiryJob(Organization org, ZonedDateTime trialExpiryDate) {
		throw new UnsupportedOperationException("scheduleTrialExpiryJob"); }
	/**
	 * Throws for any organization; extendViralTrial sets ACTIVE on extended trials itself and
	 * stores them with saveOrUpdate.
	 */
	@Override public void activateTrialOrg(Organization org) { throw new UnsupportedOperationException("activateTrialOrg"); }
	@Override public boolean isTrialExpired(Organization org) { throw new UnsupportedOperationException("isTrialExpired"); }
	@Override public Instant getTrialDeleteInstant(Organization org) {
		throw new UnsupportedOperationException("getTrialDeleteInstant"); }
	@Override public Instant getTrialExpiryInstant(Organization org) {
		throw new UnsupportedOperationException("getTrialExpiryInstant"); }
	@Override public LocalDate getTrialExpiryLocalDate(Organization org) {
		throw new UnsupportedOperationException("getTrialExpiryLocalDate"); }
	/**
	 * The trial expiry getters throw; extendViralTrial reads VIRAL_TRIAL_EXPIRY_DATE from the
	 * constant service directly.
	 */
	@Override public Date getTrialExpiryDate(Organization org) { throw new UnsupportedOperationException("getTrialExpiryDate"); }
	@Override public Date getTrialExpiryDateWithFallback(RegistrationTrial registrationTrial) {
		throw new UnsupportedOperationException("getTrialExpiryDateWithFallback"); }
	@Override public LocalDate setTrialExpiryDate(Organization org) {
		throw new UnsupportedOperationException("setTrialExpiryDate"); }
	@Override public void setTrialExpiryDate(Organization org, String newTrialExpiryDate) {
		throw new UnsupportedOperationException("setTrialExpiryDate"); }
	@Override public boolean removeTrialExpiryDate(Organization org) {
		throw new UnsupportedOperationException("removeTrialExpiryDate"); }
	@Override public void setConstantOrgProductTier(Organization org, OrgProductTier orgProductTier) {
		throw new UnsupportedOperationException("setConstantOrgProductTier"); }
	@Override public OrgProductTier getConstantOrgProductTier(long organizationId) {
		throw new UnsupportedOperationException("getConstantOrgProductTier"); }
	@Override public String getWebserverUrl(long organizationId) { throw new UnsupportedOperationException("getWebserverUrl"); }
	@Override public void deleteRegistrationTrial(Organization org) {
		throw new UnsupportedOperationException("deleteRegistrationTrial"); }
	@Override public void promoteTrialToProd(Organization org) { throw new UnsupportedOperationException("promoteTrialToProd"); }
	@Override public List<RegistrationTrial> getAllActiveTrials() {
		throw new UnsupportedOperationException("getAllActiveTrials"); }
	@Override public List<RegistrationTrial> getAllTerminatedTrials() {
		// Throws; extendViralTrial finds terminated trials from the TERMINATED status and isTrial
		// instead of from registrations.
		throw new UnsupportedOperationException("getAllTerminatedTrials"); }
	@Override public boolean isTrialUsingTwilioSubaccount(RegistrationTrial trial) {
		throw new UnsupportedOperationException("isTrialUsingTwilioSubaccount"); }
	@Override public boolean isSenderOverrideValidated(Organization org, OrgSenderOverride senderOverride) {
		throw new UnsupportedOperationException("isSenderOverrideValidated"); }
	@Override public Boolean isSenderOverrideValidatedWhileInProgress(Organization org, OrgSenderOverride senderOverride) {
		throw new UnsupportedOperationException("isSenderOverrideValidatedWhileInProgress"); }
	@Override public boolean isSenderOverrideValidated(long orgId, OrgSenderOverride senderOverride) {
		throw new UnsupportedOperationException("isSenderOverrideValidated"); }
	@Override public UploadPathing getUploadPathingForOrg(long organizationId) {
		throw new UnsupportedOperationException("getUploadPathingForOrg"); }
	@Override public UploadPathing getUploadPathingForCustomer(String customerId) {
		throw new UnsupportedOperationException("getUploadPathingForCustomer"); }
	@Override public List<RecipientDescription> findRolesWithMatchingTermAndRolePerms(
			Person person, String searchText, Collection<String> roleList, int maxResultSize,
			boolean dontFetchTempPeople) {
		throw new UnsupportedOperationException("findRolesWithMatchingTermAndRolePerms"); }
	@Override public boolean isWritingGroupRevisionsToKafka(Organization org) {
		throw new UnsupportedOperationException("isWritingGroupRevisionsToKafka"); }
	@Override public String getHostedRegion() { throw new UnsupportedOperationException("getHostedRegion"); }
	@Override public Set<Organization> getAllFreeInstance() { throw new UnsupportedOperationException("getAllFreeInstance"); }
	@Override public Pair<Boolean, Instant> checkIdle(Organization org) { throw new UnsupportedOperationException("checkIdle"); }
}
