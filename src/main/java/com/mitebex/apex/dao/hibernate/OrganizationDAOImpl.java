/*
 * Persists and queries organizations and the records scoped to them: languages, time zones,
 * holidays, sites, LDAP settings, device names, roles, custom fields, attribute categories, quotas
 * and sender overrides. Most methods bind parameters into one of the HQL or native SQL constants
 * declared at the top, then return the result through the inherited lookup helpers or
 * HibernateCastUtil. Saving or deleting an organization or one of its child records evicts the
 * matching second-level collection cache entries keyed by the organization id, so the next read
 * reloads those collections. Deleting an organization runs a fixed sequence of bulk deletes,
 * children before parents, each committed on its own, with soft-delete filters switched off until
 * the sequence ends. The custom-attribute and subscription DAOs are injected through setters and
 * must be set before the methods that call them run.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.types.OrganizationStatusUserType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.NullUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.PostgresUUIDType;
import org.hibernate.type.Type;
import org.springframework.dao.DataAccessException;

/**
 * This is the implementation class for the OrganizationDAO interface.
 */
public class OrganizationDAOImpl extends GenericDAOImpl implements OrganizationDAO {
   /**
    * Formats the messages of the exceptions thrown here and logs each cleanup step of
    * deleteOrganization.
    */
   private static final LogProxy LOG_PROXY = new LogProxy(OrganizationDAOImpl.class);

    /**
     * Window in milliseconds (2 × 60 × 1000 = 120000) that hasValidationCallInProgress subtracts
     * from the current time to get its cutoff.
     */
    private static final long TWO_MINUTES = 120000L;
    /**
     * Placeholder tokens inside QUERY_ORG_LANGUAGE_USED_IN_REB; isOrgLanguageUsedInReb replaces
     * each one with a condition that excludes blank text before it runs the query, so the raw
     * constant is never sent to the database as is.
     */
    private static final String EMAIL_NOT_EMPTY = "$EMAIL_NOT_EMPTY$";
    private static final String EMAIL_SUBJECT_NOT_EMPTY = "$EMAIL_SUBJECT_NOT_EMPTY$";
    private static final String SMS_NOT_EMPTY = "$SMS_NOT_EMPTY$";
    /**
     * Fully qualified entity name, concatenated into HQL where a query names the Organization
     * entity directly.
     */
    private static final String ORG_CLASS_NAME = Organization.class.getName();
    /**
     * Joins through the organization's customAttributeCategories collection, so a category whose
     * external key matches but which is not attached to the given organization is not returned.
     */
    private static final String QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY =
            " select cat " +
            "  from com.mitebex.apex.model.location.Organization org, " +
            "       com.mitebex.apex.attributes.CustomAttributeCategoryImpl cat " +
            " where cat in elements(org.customAttributeCategories) " +
            "   and cat.externalKey = :externalKey " +
            "   and org.id = :orgId";
    /**
     * Matches an attribute by external key only if its category is attached to the given
     * organization. Attributes under categories of other organizations are never returned.
     */
    private static final String QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY =
        " select attr " +
        "  from com.mitebex.apex.attributes.AttributeImpl attr, " +
        "       com.mitebex.apex.model.location.Organization org " +
        " where attr.category in elements(org.customAttributeCategories) " +
        "   and org.id = :orgId " +
        "   and attr.externalKey = :externalKey ";
    /**
     * Matches a custom field only when it belongs to the organization's customFields collection,
     * so the same external key can be used by other organizations without a clash.
     */
    private static final String QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY =
            " select custom_field " +
            "  from com.mitebex.apex.model.location.Organization org, " +
            "       com.mitebex.apex.model.CustomFieldImpl custom_field " +
            " where custom_field in elements(org.customFields) " +
            "   and custom_field.externalKey = :externalKey " +
            "   and org.id = :orgId";
    /**
     * Counts other organizations (id not equal to :org) whose current or temporary name equals the
     * given name, ignoring case. Only the parameter is trimmed; stored names are compared as
     * saved. Excluding :org lets an organization keep its own name on update.
     */
    private static final String QUERY_CHECK_IF_COMPANY_NAME_EXISTS =
        " select count(org) " +
        " from com.mitebex.apex.model.location.Organization as org " +
        " where org.id != :org " +
        " and (lower(org.name) = trim(lower(:name)) or lower(org.temporaryName) = trim(lower(:name))) ";
    /**
     * Counts other organizations whose current or temporary hostname prefix equals :prefix
     * ignoring case. The query does not trim; checkIfHostnamePrefixInUse trims the argument before
     * binding it.
     */
    private static final String QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE =
        " select count(org) " +
        " from com.mitebex.apex.model.location.Organization as org " +
        " where org.id != :org " +
        " and (lower(org.hostnamePrefix) = lower(:prefix) or lower(org.temporaryHostnamePrefix) = lower(:prefix))";
    /**
     * Counts LDAP configurations in one organization with the same name ignoring case, leaving out
     * the configuration identified by :ldapId so an LDAP does not conflict with itself when
     * renamed.
     */
    private static final String QUERY_CHECK_IF_LDAP_NAME_EXISTS =
            " select count(ldap) " +
            " from com.mitebex.apex.model.location.OrgLDAPImpl as ldap " +
            " where ldap.id != :ldapId and " +
            " lower(ldap.name) = lower(:name) and " +
            " ldap.organization.id = :orgId ";
    /**
     * Counts web credentials of the organization that authenticate through the given LDAP
     * configuration; hasLDAPUsers turns a count of one or more into true.
     */
    private static final String QUERY_LDAP_USER_COUNT =
            " select count(webCred.person) " +
            " from com.mitebex.apex.model.WebCredentialImpl as webCred " +
            " where webCred.orgLDAP.id = :ldapId and " +
            " webCred.organization.id = :orgId ";
    /**
     * Counts every organization row, with no status or id filter.
     */
    private static final String QUERY_NUM_COMPANY =
            " select count(org) " +
            " from com.mitebex.apex.model.location.Organization as org ";
    /**
     * Selects every organization name. The trailing space lets QUERY_COMPANY_NAMES_WITH_ORDER
     * append its where clause directly.
     */
    private static final String QUERY_COMPANY_NAMES =
        " select org.name " +
        " from com.mitebex.apex.model.location.Organization as org ";
    /**
     * Reuses QUERY_COMPANY_NAMES and leaves out id 2 and organizations whose status is
     * DELETE_SCHEDULED. The status name is spliced into the string as a literal when the class
     * loads.
     */
    private static final String QUERY_COMPANY_NAMES_WITH_ORDER =
    		QUERY_COMPANY_NAMES + "where org.id <> 2 and org.status <> '"+OrganizationStatus.DELETE_SCHEDULED.getName()+"'";
    /**
     * Counts device names in an organization that equal :name ignoring case. The query has no
     * device type condition.
     */
    private static final String QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS =
            " select count(org_name) " +
            " from com.mitebex.apex.model.devices.OrgDeviceName as org_name " +
            " where lower(org_name.name) = lower(:name) " +
            " and org_name.organization.id = :orgId ";
    /**
     * Returns device names of an organization that equal, ignoring case, the name of one of that
     * organization's custom fields. Each matching device name and custom field pair yields a row,
     * so a name can appear more than once.
     */
    private static final String QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES =
    	"select orgDeviceName.name from OrgDeviceName as orgDeviceName, CustomFieldImpl as customField where " +
        "orgDeviceName.organization.id = :orgId and customField.organization.id = orgDeviceName.organization.id and " +
  		"lower(orgDeviceName.name) = lower(customField.name)";

    // For Organization entity
    private static final String QUERY_FIND_BY_LANGUAGE =
            "from com.mitebex.apex.model.location.OrgLanguage as org_lang " +
            "where org_lang.language = :lang " +
            "and org_lang.organization = :org";
    /**
     * Fetches the organization's OrgTimeZone entry for one TimeZone; getOrgTimeZoneByTimeZone
     * keeps only the first match.
     */
    private static final String QUERY_FIND_BY_TIMEZONE =
            "from com.mitebex.apex.model.location.OrgTimeZone as org_timezone " +
            "where org_timezone.timeZone = :timez " +
            "and org_timezone.organization = :org";
    /**
     * Compares the device name with UPPER on both sides, so lookups by name ignore case.
     */
    private static final String QUERY_FIND_BY_DEVICE_NAME =
            "from com.mitebex.apex.model.devices.OrgDeviceName as org_name " +
            "where UPPER(org_name.name) = UPPER(:devName) " +
            "and org_name.organization = :org";
    /**
     * Requires the device name to belong to :org, so an id from another organization yields no row
     * rather than that organization's record.
     */
    private static final String QUERY_FIND_DEVICE_NAME_BY_ID =
            "from com.mitebex.apex.model.devices.OrgDeviceName as org_name " +
            "where org_name.id = :nameId " +
            "and org_name.organization = :org";


    // Site
    private static final String QUERY_SITES_WITH_COUNTRY =
            "from com.mitebex.apex.model.location.Site as site " +
            "where site.address.country = :country " +
            "and site.organization = :org";
    /**
     * Has no organization condition; it returns every Holiday for the country across all
     * organizations.
     */
    private static final String QUERY_HOLIDAYS_WITH_COUNTRY =
            "from com.mitebex.apex.model.time.Holiday as holiday " +
            "where holiday.country = :country";

    // OrgLanguage entity
    private static final String QUERY_SITES_WITH_ORG_LANGUAGE =
            "from com.mitebex.apex.model.location.Site as site " +
            "where site.language = :lang " +
            "and site.organization = :org";
    /**
     * Sites of one organization that point at the given OrgTimeZone, used to find what still
     * references a time zone.
     */
    private static final String QUERY_SITES_WITH_ORG_TIMEZONE =
            "from com.mitebex.apex.model.location.Site as site " +
            "where site.timezone = :timez " +
            "and site.organization = :org";
    /**
     * The left join is followed by a condition on the joined time zone, so subscriptions without a
     * time frame never match. There is no organization condition; the OrgTimeZone argument
     * supplies the scope.
     */
    private static final String QUERY_SUBSCRIPTIONS_WITH_ORG_TIMEZONE =
            "select sub from com.mitebex.apex.model.SubscriptionImpl as sub left join sub.timeFrame as subTimeFrame " +
            "where subTimeFrame.timeZone = :timez ";
    /**
     * No organization condition; the OrgLanguage bound to :lang belongs to one organization, which
     * scopes the result.
     */
    private static final String QUERY_PERSONS_WITH_ORG_LANGUAGE =
            "from com.mitebex.apex.model.Person as person " +
            "where person.preferredLanguage = :lang";
    /**
     * Persons across all organizations whose preferred time zone is the given OrgTimeZone record.
     */
    private static final String QUERY_PERSONS_WITH_ORG_TIMEZONE =
            "from com.mitebex.apex.model.Person as person " +
            "where person.preferredTimezone = :timez ";
    /**
     * Coverage groups whose time zone is the given OrgTimeZone record, with no separate
     * organization condition.
     */
    private static final String QUERY_COVERAGES_WITH_ORG_TIMEZONE =
            "from com.mitebex.apex.model.time.GroupImpl as cov " +
            "where cov.timezone = :timez ";
    /**
     * Coverage time frames whose time zone is the given OrgTimeZone record, with no separate
     * organization condition.
     */
    private static final String QUERY_TIMEFRAME_WITH_ORG_TIMEZONE =
            "from com.mitebex.apex.model.time.CoverageTimeframeImpl as grp_tf " +
            "where grp_tf.timeZone = :timez ";

    // Get recipients for Organization
    private static final String QUERY_GROUPS_IN_ORG =
            "from com.mitebex.apex.model.Team as group " +
            "where group.organization = :org ";
    /**
     * Devices owned by the organization; getAllRecipientsInOrg appends these after teams,
     * coverages and persons.
     */
    private static final String QUERY_DEVICES_IN_ORG =
            "from com.mitebex.apex.model.Device as device " +
            "where device.organization = :org ";
    /**
     * Coverage groups of the organization, used both by getCoveragesInOrg and by
     * getAllRecipientsInOrg.
     */
    private static final String QUERY_COVERAGES_IN_ORG =
            "from com.mitebex.apex.model.time.Group as coverage " +
            "where coverage.organization = :org ";
    /**
     * Person entities of the organization, loaded in full; QUERY_PERSON_IDS_IN_ORG returns ids
     * only.
     */
    private static final String QUERY_PERSONS_IN_ORG =
            "from com.mitebex.apex.model.Person as person " +
            "where person.organization = :org ";
    /**
     * Selects only the id column, so the result is a list of Long rather than Person objects.
     */
    private static final String QUERY_PERSON_IDS_IN_ORG =
            "select id from com.mitebex.apex.model.Person as person " +
            "where person.organization = :org ";

    // Custom Holidays In Organization.
    private static final String QUERY_CUSTOM_HOLIDAYS_IN_ORG =
            "from com.mitebex.apex.model.time.CustomHoliday as holiday " +
            "where holiday.organization = :org ";
    /**
     * Organization holidays of every country; QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY narrows the same
     * set to one country.
     */
    private static final String QUERY_ORG_HOLIDAYS_IN_ORG =
            "from com.mitebex.apex.model.time.OrgHoliday as holiday " +
            "where holiday.organization = :org ";
    /**
     * Same holiday set as QUERY_ORG_HOLIDAYS_IN_ORG, restricted to one country.
     */
    private static final String QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY =
            "from com.mitebex.apex.model.time.OrgHoliday as holiday " +
            "where holiday.organization = :org and holiday.country = :country";
    /**
     * Returns a country only if it is in the organization's countries collection, so a valid
     * country code that the organization has not enabled yields no row.
     */
    private static final String QUERY_ORG_COUNTRY_IN_ORG_BY_CODE =
            "select country " +
            " from com.mitebex.apex.model.location.Organization organization, " +
            "com.mitebex.apex.model.location.Country country " +
            "where organization = :org " +
            "and country.countryCode = :countryCode " +
            "and country in elements(organization.countries)";

    /**
     * All device names defined for the organization, of any device type.
     */
    private static final String QUERY_ORG_DEVICE_NAMES_IN_ORG =
            "from com.mitebex.apex.model.devices.OrgDeviceName as odn " +
            "where odn.organization = :org ";
    /**
     * All OrgTimeZone entries of the organization.
     */
    private static final String QUERY_ORG_TIME_ZONES_IN_ORG =
            "from com.mitebex.apex.model.location.OrgTimeZone as org_tzone " +
            "where org_tzone.organization = :org ";
    /**
     * All OrgLanguage entries of the organization.
     */
    private static final String QUERY_ORG_LANGUAGES_IN_ORG =
            "from com.mitebex.apex.model.location.OrgLanguage as org_lang " +
            "where org_lang.organization = :org ";


    
    /**
     * Returns OrgLanguage rows of every organization; getLanguagesInAllOrg collapses them to one
     * per Language.
     */
    private static final String QUERY_ORG_LANGUAGES_IN_ALL_ORG =
            "from com.mitebex.apex.model.location.OrgLanguage as org_lang";

    /**
     * All sites of the organization.
     */
    private static final String QUERY_SITES_IN_ORG =
            "from com.mitebex.apex.model.location.Site as site " +
            "where site.organization = :org ";

    // Organization specific Groups
    private static final String QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES =
            "from com.mitebex.apex.access.OrgRole orgRole " +
            "where orgRole.organization = :thisorg " +
            "and orgRole.name not in (:systemRoleNames)";
    /**
     * Unlike QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES this keeps the system roles, so it returns every
     * role of the organization.
     */
    private static final String QUERY_ORG_ROLES =
            "from com.mitebex.apex.access.OrgRole orgRole " +
            "where orgRole.organization = :org ";
    /**
     * Uses distinct so an administrative group appears once even if the query returns it more than
     * once.
     */
    private static final String QUERY_ADMIN_GROUPS_BY_ORG =
            "select distinct ag " +
            "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
            "where ag.organization = :org";
    /**
     * Counts every organization row with no filter, the same count as QUERY_NUM_COMPANY.
     */
    private static final String QUERY_COUNT_SYSTEM_ORGS =
        "select count(org) from com.mitebex.apex.model.location.Organization org";

    // OrgUserServiceProviders
    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_ORG =
            "from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider ousp " +
            "where ousp.organization = :org " +
            "AND ousp.forSystemUse = 'N' ";
    /**
     * Only providers not flagged for system use, with the stored device type string equal to
     * :devType, sorted by name ignoring case.
     */
    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE =
            "from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider ousp " +
            "where ousp.organization = :org " +
            "AND ousp.forSystemUse = 'N' " +
            " and ousp.deviceType = :devType " +
            "order by lower(name) ";

    // Default Organization
    private static final String QUERY_DEFAULT_ORGANIZATION =
            "select distinct org from com.mitebex.apex.model.location.Organization as org "
            + "where org.defaultCompany = true and org.id not in (2, 3) ";

    /** Query to get the org using its name */
    private static final String QUERY_ORG_ID_BY_NAME =
        "from com.mitebex.apex.model.location.Organization as org " +
        "where lower(org.name) = trim(lower(:name)) " +
        "OR lower(org.temporaryName) = trim(lower(:name))";
    /**
     * Query to get the org using its UUID
     */
    private static final String QUERY_ORG_ID_BY_UUID =
        "from com.mitebex.apex.model.location.Organization as org " +
        "where org.customerId = :customerId " +
        "order by org.id";

    /** Query to get the org using its IdP entity id */
    private static final String QUERY_ORG_ID_BY_IDP_ENTITY_ID =
        "from com.mitebex.apex.model.location.Organization as org " +
        "where lower(org.idPEntityId) = trim(lower(:entityId))";

    /**
     * Matches the LDAP name exactly, case included, unlike QUERY_CHECK_IF_LDAP_NAME_EXISTS, which
     * ignores case.
     */
    private static final String QUERY_LDAP_BY_NAME_IN_ORG =
            "select ldap from  com.mitebex.apex.model.location.OrgLDAPImpl as ldap " +
            " where ldap.organization.id = :orgId and " +
            " ldap.name = :name";
    /**
     * Every LDAP configuration of one organization, with no order.
     */
    private static final String QUERY_ALL_LDAP_IN_ORG =
            "select ldap from  com.mitebex.apex.model.location.OrgLDAPImpl as ldap " +
            " where ldap.organization.id = :orgId";
    /**
     * Persons whose web credential points at the given LDAP configuration, across organizations.
     */
    private static final String QUERY_GET_PERSONS_USING_ORG_LDAP =
            " select webCred.person " +
            " from com.mitebex.apex.model.WebCredentialImpl as webCred " +
            " where webCred.orgLDAP.id = :ldapId ";
    /**
     * Builds one OrgQuotas per organization, except ids 2 and 3, through a constructor expression:
     * the organization, a null second argument, then five scalar subqueries, one per quota type. A
     * missing quota row yields null in its slot. More than one row of the same type for an
     * organization makes the scalar subquery fail in the database.
     */
    private static final String QUERY_GET_ORGQUOTA_TOTALS =
		            " select new com.mitebex.apex.model.location.OrgQuotas( " +
		   		    "   org, " +
					"   null ,  " +
					"   (select oq1.quotaValue from com.mitebex.apex.model.location.OrgQuota oq1 " +
					"   where oq1.organization = org and oq1.quotaType = 'MAX_USERS'), " +
					"   (select oq2.quotaValue from com.mitebex.apex.model.location.OrgQuota oq2 " +
					"   where oq2.organization = org and oq2.quotaType = 'MAX_GROUPS'), " +
					"   (select oq3.quotaValue from com.mitebex.apex.model.location.OrgQuota oq3 " +
					"   where oq3.organization = org and oq3.quotaType = 'MIN_VOICE_LINES_INBOUND'), " +
					"   (select oq4.quotaValue from com.mitebex.apex.model.location.OrgQuota oq4 " +
					"   where oq4.organization = org and oq4.quotaType = 'MIN_VOICE_LINES_OUTBOUND'), " +
					"   (select oq5.quotaValue from com.mitebex.apex.model.location.OrgQuota oq5 " +
					"   where oq5.organization = org and oq5.quotaType = 'MAX_MOBILE_GATEWAY_USERS') " +
					" ) " +
					" from com.mitebex.apex.model.location.Organization org " +
					" where org.id not in (2, 3) ";
    /**
     * Same projection as QUERY_GET_ORGQUOTA_TOTALS, limited to one status; getAllActiveOrgQuotas
     * binds :orgStatus through the custom status user type.
     */
    private static final String QUERY_GET_ACTIVE_ORG_QUOTAS =
		            " select new com.mitebex.apex.model.location.OrgQuotas( " +
		   		    "   org, " +
					"   null ,  " +
					"   (select oq1.quotaValue from com.mitebex.apex.model.location.OrgQuota oq1 " +
					"   where oq1.organization = org and oq1.quotaType = 'MAX_USERS'), " +
					"   (select oq2.quotaValue from com.mitebex.apex.model.location.OrgQuota oq2 " +
					"   where oq2.organization = org and oq2.quotaType = 'MAX_GROUPS'), " +
					"   (select oq3.quotaValue from com.mitebex.apex.model.location.OrgQuota oq3 " +
					"   where oq3.organization = org and oq3.quotaType = 'MIN_VOICE_LINES_INBOUND'), " +
					"   (select oq4.quotaValue from com.mitebex.apex.model.location.OrgQuota oq4 " +
					"   where oq4.organization = org and oq4.quotaType = 'MIN_VOICE_LINES_OUTBOUND'), " +
					"   (select oq5.quotaValue from com.mitebex.apex.model.location.OrgQuota oq5 " +
					"   where oq5.organization = org and oq5.quotaType = 'MAX_MOBILE_GATEWAY_USERS') " +
					" ) " +
					" from com.mitebex.apex.model.location.Organization org " +
					" where org.id not in (2, 3) " +
					" and org.status = :orgStatus" ;
    /**
     * Same projection for a single organization. An organization with id 2 or 3 yields no row, so
     * getOrgQuotaTotals returns null for it.
     */
    private static final String QUERY_GET_ORGQUOTA_TOTALS_BY_ORG =
            " select new com.mitebex.apex.model.location.OrgQuotas( " +
   		    "   org, " +
			"   null ,  " +
			"   (select oq1.quotaValue from com.mitebex.apex.model.location.OrgQuota oq1 " +
			"   where oq1.organization = org and oq1.quotaType = 'MAX_USERS'), " +
			"   (select oq2.quotaValue from com.mitebex.apex.model.location.OrgQuota oq2 " +
			"   where oq2.organization = org and oq2.quotaType = 'MAX_GROUPS'), " +
			"   (select oq3.quotaValue from com.mitebex.apex.model.location.OrgQuota oq3 " +
			"   where oq3.organization = org and oq3.quotaType = 'MIN_VOICE_LINES_INBOUND'), " +
			"   (select oq4.quotaValue from com.mitebex.apex.model.location.OrgQuota oq4 " +
			"   where oq4.organization = org and oq4.quotaType = 'MIN_VOICE_LINES_OUTBOUND'), " +
			"   (select oq5.quotaValue from com.mitebex.apex.model.location.OrgQuota oq5 " +
			"   where oq5.organization = org and oq5.quotaType = 'MAX_MOBILE_GATEWAY_USERS') " +
			" ) " +
			" from com.mitebex.apex.model.location.Organization org " +
			" where org.id not in (2, 3) " +
			" and org = :org " ;

    /**
     * Lowercases only the stored name, so the caller must pass an already lowercased name;
     * getOrgCallInScriptName does so.
     */
    private static final String QUERY_CALLIN_SCRIPT_NAME =
        "select org.callInScript from com.mitebex.apex.model.location.Organization as org " +
        "where lower(org.name) = :companyname";

    /**
     * Gets the company name for the given hostname prefix (current or temporary).
     */
    private static final String QUERY_COMPANY_NAME_FROM_HOSTNAME =
        "select org.name from com.mitebex.apex.model.location.Organization as org "
        + "where lower(org.hostnamePrefix) = :hostnamePrefix OR lower(org.temporaryHostnamePrefix) = :hostnamePrefix";

    /**
     * Reads one column for a single organization; getEmailSenderDisplayNameForOrganization marks
     * the query cacheable.
     */
    private static final String QUERY_COMPANY_EMAIL_DISPLAY_NAME =
        "select org.emailSenderDisplayName from com.mitebex.apex.model.location.Organization as org where org.id = :orgId";
    /**
     * Bulk HQL delete of one sender override by id; it runs in the database without touching
     * objects already loaded in the session.
     */
    private static final String DELETE_SENDER_OVERRIDE_QUERY = 
        "delete OrgSenderOverride where id = :id ";
    /**
     * Removes every sender override of an organization in one bulk statement; bound by
     * deleteAllOrgSenderOverrides.
     */
    private static final String DELETE_ALL_SENDER_OVERRIDES_QUERY = 
        "delete OrgSenderOverride where org_id = :org ";
    /**
     * Marks one sender override as validated with the flag value 'Y'; updateValidateSenderOverride
     * picks this or the 'N' variant.
     */
    private static final String UPDATE_SET_VALIDATE_QUERY_SENDER_OVERRIDE = 
        "update OrgSenderOverride  set validated = 'Y' where id = :id ";
    /**
     * Marks one sender override as not validated with the flag value 'N'.
     */
    private static final String UPDATE_SET_INVALIDATE_QUERY_SENDER_OVERRIDE = 
        "update OrgSenderOverride  set validated = 'N' where id = :id ";
    /**
     * Stores the caller id and resource sid, marks the override provisioned, and clears both the
     * validation call sid and the validated flag, so the row no longer matches
     * GET_IN_PROGRESS_CALLER_ID_VALIDATION.
     */
    private static final String UPDATE_QUERY_COMPANY_PROVISION_CALL_SID = 
        "update OrgSenderOverride  set callerId = :callerId, validationCallSid = null, provisioned = 'Y', validated = null, resourceSid = :resourceSid where id = :id ";
    /**
     * Stores the caller id and a new validation call sid and clears the validated and provisioned
     * flags. This leaves the row in the state GET_IN_PROGRESS_CALLER_ID_VALIDATION tests for:
     * validated null and call sid present.
     */
    private static final String UPDATE_QUERY_COMPANY_CUSTOM_CALL_SID = 
        "update OrgSenderOverride  set callerId = :callerId, validationCallSid = :callSid, validated = null, provisioned = null where id = :id ";
    /**
     * Native SQL; a row counts as in progress when it was updated at or after the cutoff,
     * validation is still undecided (null) and a validation call sid is set.
     */
    private static final String GET_IN_PROGRESS_CALLER_ID_VALIDATION = 
        "select 1 from  ORG_SENDER_OVERRIDES where org_id = :orgId and when_updated >= :maxValidationDuration and is_validated is null and validation_call_sid is not null";
    /**
     * Distinct keeps one organization even when several of its overrides carry the same call sid;
     * getOrganizationByValidationSid expects at most one.
     */
    private static final String QUERY_COMPANY_VALIDATION_CALL_SID = 
        "select distinct(s.organization) from com.mitebex.apex.model.messaging.OrgSenderOverride as s where s.validationCallSid = :validationCallSid";
    /**
     * Bulk update of every organization row; it bypasses the session, so loaded Organization
     * objects keep their old flag until reloaded.
     */
    private static final String QUERY_DISABLE_SSO_FOR_ALL_ORGS = "UPDATE com.mitebex.apex.model.location.Organization SET singleSignOnAllowed = false";
    private static final String QUERY_GET_ALL_ORGS = "from com.mitebex.apex.model.location.Organization";
    /**
     * ACTIVE and TEST status names are spliced in as literals when the class loads, so the query
     * has no parameters.
     */
    private static final String QUERY_GET_ALL_ACTIVE_AND_TEST_ORGS = "from com.mitebex.apex.model.location.Organization as org "
    		+ "where org.status = '"+OrganizationStatus.ACTIVE.getName()+"' "
    				+ "or org.status = '"+OrganizationStatus.TEST.getName()+"'";
    
    /**
     * Native SQL: active organizations other than ids 2 and 3 that own at least one application
     * with a deployed integration. The id column comes back as a numeric object that
     * getAllOrganizationIdsWithActiveIntegrations reads as BigInteger.
     */
    private static final String QUERY_GET_ALL_ORGS_WITH_INTEGRATIONS = "SELECT o.org_id " 
			+ "FROM orgs o " 
			+ "WHERE o.status = 'ACTIVE' "
			+ "AND (o.org_id <> 2 AND o.org_id <> 3) " 
			+ "AND EXISTS (" 
			+ "            SELECT 1 " 
			+ "            FROM integrations i " 
			+ "            INNER JOIN application a ON i.application_id = a.application_id " 
			+ "            WHERE a.org_id = o.org_id " 
			+ "            AND i.is_deployed = 'Y' )"; 
    
    /**
     * Binds :status as a list, so a single query covers any set of statuses.
     */
    private static final String QUERY_GET_ALL_ORG_IDS_WITH_STATUS = "select org.id from "+ORG_CLASS_NAME+" as org where org.status in (:status) ";
    /**
     * Casts the UUID column to text so each row comes back as a String.
     */
    private static final String GET_ALL_ACTIVE_ORG_UUIDS = "SELECT CAST(o.customer_id AS TEXT) AS customer_id FROM orgs o WHERE o.status = 'ACTIVE'";
    /**
     * Count of organizations with the given customer UUID; the parameter is bound with a UUID type
     * by organizationUuidExists.
     */
    private static final String ORG_UUID_EXISTS = "SELECT COUNT(1) FROM orgs o WHERE o.customer_id = :customerId";
    /**
     * Counts organizations with SAML enabled; isSAMLInUse turns a positive count into true.
     */
    private static final String QUERY_IS_SAML_USED = "select count(org) from com.mitebex.apex.model.location.Organization as org where org.samlEnabled = true";
    /**
     * Native lookup of the company id of an event by its conference id; only the first row is
     * read.
     */
    private static final String QUERY_GET_COMPANY_ID_BY_CONFERENCE  = "SELECT e.COMPANY_ID FROM EVS e WHERE e.CONFERENCE_ID = :conferenceId";
    
    /**
     * Bulk status update of one organization. setOrganizationStatus binds the status by its name
     * string.
     */
    private static final String QUERY_UPDATE_STATUS_ORGS = "UPDATE "+Organization.class.getName()+" SET status = :status where id = :orgId";
    
    /**
     * Filters that deleteOrganization disables before its bulk deletes and enables again
     * afterwards, so rows hidden by these filters are removed too. A filter not in this array
     * stays active during the delete, and any rows it hides are not reached.
     */
    private static final String[] KNOWN_FILTER_NAMES = {
        "ExcludeDeletedScenarioAttachments"
        , "ExcludeDeletedScenarios"
        , "ExcludeDeletedNodes"
        , "ExcludeDeletedCoverageTimeframes"
        , "ExcludeDeletedEventDomains"
        , "ExcludeDeletedMessageDomains"
        , "ExcludeDeletedSubscriptionDomains"
        , "ExcludeDeletedOrgUserServiceProvider"
        , "ExcludeWebServiceRole"
        , "ExcludeServiceProviderWebServiceRole"
        , "ExcludeDeletedJobs"
        , "VisibleFilter"
        , "ExcludeDeletedProtocolServiceProviders"
        , "ExcludeDeletedRecipients"
        , "ExcludeDeletedResourceItemDetailsFilter"
        , "ExcludeDeletedResourceItemsFilter"
        , "ExcludeDeletedSubscriptions"
        , "ExcludeRestWebServiceRole"
    };
    
    /**
     * Counts active applications of the organization that have a message panel flagged as REST;
     * checkIfFormsDeployedAsWebservice returns true when the count is positive.
     */
    private static final String QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE =
            " select count(org) " +
            " from com.mitebex.apex.model.location.Organization org, " +
            " com.quabelor.reb.client.application.Application app, " +
            " com.quabelor.reb.client.panel.MessagePanel panel " +
            " where app.orgId = org.id" +
            " and panel.applicationId = app.id" +
            " and app.isActive ='Y' " +
            " and panel.isREST = 'Y' " +
            " and org.id = :orgId";
    /**
     * Returns the organization's current hostname prefix in lower case; the temporary prefix is
     * not read.
     */
    private static final String QUERY_ORG_HOSTNAME_PREFIX =
        " select lower(hostnamePrefix) from com.mitebex.apex.model.location.Organization org where org.id = :orgId";
    /**
     * Matches the current or the temporary prefix ignoring case, with no status condition.
     */
    private static final String QUERY_GET_ORG_BY_HOSTNAME_PREFIX =
        " from com.mitebex.apex.model.location.Organization org where (lower(hostnamePrefix) = lower(:hostnamePrefix) or lower(temporaryHostnamePrefix) = lower(:hostnamePrefix)) ";
    /**
     * Same match as QUERY_GET_ORG_BY_HOSTNAME_PREFIX, narrowed to one status.
     */
    private static final String QUERY_GET_ORG_BY_HOSTNAME_PREFIX_AND_STATUS =
            " from com.mitebex.apex.model.location.Organization org where (lower(hostnamePrefix) = lower(:hostnamePrefix) or lower(temporaryHostnamePrefix) = lower(:hostnamePrefix)) "
            + " and status = :status";
    
    /**
     * Adds up how many voice script step translations, response choice translations with any text,
     * email templates with a body or subject, and SMS templates with text use the given org
     * languages. The inner UNION ALL gives four rows of (total, tag); the MAX(CASE) layer turns
     * them into one row of four columns; the outer SUM adds them. Counts 2, 0, 1, 0 give 3.
     */
    private static final String QUERY_ORG_LANGUAGE_USED_IN_REB =
    	"SELECT SUM(vtcount + recount + etcount + stcount) AS totalcount " +
    	"FROM   (SELECT MAX(CASE " +
    	"                     WHEN SOURCE_TABLE = 'vt' THEN TOTAL " +
    	"                     ELSE 0 " +
    	"                   END) AS vtcount, " +
    	"               MAX(CASE " +
    	"                     WHEN SOURCE_TABLE = 're' THEN TOTAL " +
    	"                     ELSE 0 " +
    	"                   END) AS recount, " +
    	"               MAX(CASE " +
    	"                     WHEN SOURCE_TABLE = 'et' THEN TOTAL " +
    	"                     ELSE 0 " +
    	"                   END) AS etcount, " +
    	"               MAX(CASE " +
    	"                     WHEN SOURCE_TABLE = 'st' THEN TOTAL " +
    	"                     ELSE 0 " +
    	"                   END) AS stcount " +
    	"        FROM   (SELECT COUNT(vt.ORG_LANGUAGE_ID) AS total, " +
    	"                       'vt'                      AS SOURCE_TABLE " +
    	"                FROM   VOICE_SCRIPT_STEP_TRANSL vt " +
    	"                       INNER JOIN VOICE_SCRIPT_STEP vs " +
    	"                               ON vt.VOICE_SCRIPT_STEP_TRANSL_ID = vs.VOICE_SCRIPT_STEP_TRANSL_ID " +
    	"                WHERE  vt.ORG_LANGUAGE_ID IN ( :orgLanguageIds ) " +
    	"                UNION ALL " +
    	"                SELECT COUNT(ORG_LANGUAGE_ID), " +
    	"                       're' " +
    	"                FROM   RESPONSE_CHOICES_TRANSL " +
    	"                WHERE  ORG_LANGUAGE_ID IN ( :orgLanguageIds ) " +
    	"                       AND ( TEXT_RESPONSE IS NOT NULL " +
    	"                              OR VOICE_PROMPT IS NOT NULL " +
    	"                              OR DESCRIPTION IS NOT NULL ) " +
    	"                UNION ALL " +
    	"                SELECT COUNT(ORG_LANGUAGE_ID), " +
    	"                       'et' " +
    	"                FROM   EMAIL_TEMPLATE " +
    	"                WHERE  ORG_LANGUAGE_ID IN ( :orgLanguageIds ) " +
    	"                       AND ( ( EMAIL IS NOT NULL $EMAIL_NOT_EMPTY$) " +
    	"                              OR ( EMAIL_SUBJECT IS NOT NULL $EMAIL_SUBJECT_NOT_EMPTY$) ) " +
    	"                UNION ALL " +
    	"                SELECT COUNT(ORG_LANGUAGE_ID), " +
    	"                       'st' " +
    	"                FROM   SMS_TEMPLATE " +
    	"                WHERE  ORG_LANGUAGE_ID IN ( :orgLanguageIds ) " +
    	"                       AND ( SMS IS NOT NULL $SMS_NOT_EMPTY$ )) x) y ";
    /**
     * Counts recipients that point at the device name id and whose DELETED_ID equals -1.
     */
    private static final String QUERY_CHECK_IF_ORG_DEVICE_IN_USE =
			"SELECT COUNT(RECIPIENT_ID) FROM RECIPIENTS r WHERE r.ORG_DVC_NAME_ID = :orgDeviceId AND r.DELETED_ID = -1";
    
    /**
     * Base role search for one organization. findWithMatchingTerm appends term clauses that start
     * with "and", then ORDER_BY_ROLE_NAME, so this string must keep a where clause.
     */
    private static final String QUERY_FIND_ROLES_WITH_MATCHING_TERMS =
            "select ag.role_id as id, ag.name as name from role ag " +
            "where ag.org_id = :orgId ";
            
    /**
     * Leaves out any role holding an org function whose name is in :adminRoleNames; the same
     * :orgId is bound in the outer query and the subquery.
     */
    private static final String QUERY_FIND_NON_ADMIN_ROLES_WITH_MATCHING_TERMS =
            "select ag.role_id as id, ag.name as name from role ag " +
            "where ag.org_id = :orgId and ag.role_id not in " +
            "(select rf.role_id from role_func rf, org_func f where rf.org_func_id = f.org_func_id and f.org_id = :orgId and f.name in (:adminRoleNames)) ";
    
    /**
     * Roles that the logged-in person may act on: a permission grant runs from a role the person
     * holds (persons_func) to the target role, limited to the permission names given. DISTINCT
     * keeps one row per role when several grants reach it.
     */
    private static final String FIND_ROLE_MATCH_ROLE_PERMS = 
    		"SELECT DISTINCT ag.role_id AS id, ag.name " +
    		"FROM role_perm_grants AS rpg " +
    		"INNER JOIN role AS ag ON ag.role_id = rpg.target_role_id " +
    		"INNER JOIN persons_func AS pf ON rpg.src_role_id=pf.func_id " +
    		"INNER JOIN role_perms AS rp ON rp.role_perm_id = rpg.role_perm_id " +
    		"WHERE pf.person_id = :loggedInUserId " +
    		"AND rp.name IN (:requiredRolePermissions)";
    
    /**
     * Same as FIND_ROLE_MATCH_ROLE_PERMS, and drops target roles linked to any org function named
     * in :adminRoleNames.
     */
    private static final String FIND_NON_ADMIN_ROLE_MATCH_ROLE_PERMS = 
    		"SELECT DISTINCT ag.role_id AS id, ag.name " +
    		"FROM role_perm_grants AS rpg " +
    		"INNER JOIN role AS ag ON ag.role_id = rpg.target_role_id " +
    		"INNER JOIN persons_func AS pf ON rpg.src_role_id=pf.func_id " +
    		"INNER JOIN role_perms AS rp ON rp.role_perm_id = rpg.role_perm_id " +
    		"WHERE pf.person_id = :loggedInUserId " +
    		"AND rp.name IN (:requiredRolePermissions) "+
    		"   AND NOT EXISTS " +
    		"        (SELECT * FROM role_func rf " +
    		"         JOIN org_func of ON rf.org_func_id = of.org_func_id " +
    		"         WHERE rf.role_id = ag.role_id " +
    		"         AND of.name in (:adminRoleNames))";
    
    /**
     * Appended after the term clauses so they all stay in the where clause ahead of the sort.
     */
    private static final String ORDER_BY_ROLE_NAME = " ORDER BY ag.name";
    
    /**
     * Uses a positional ? parameter, bound by index 0 in deleteOauthTokensByOrgId.
     */
    private static final String DELETE_ACCESS_TOKEN_BY_ORG_ID = 
            "DELETE FROM oauth_refresh_tokens WHERE org_id = ?";
    
    /**
     * Takes the later of the newest response-received audit event and the newest login among the
     * organization's recipients whose deleted_id is -1. The outer MAX always yields one row,
     * holding null when neither source has a value.
     */
    private static final String IDLE_ORG = "   SELECT MAX(ad.active_date) AS active_date " +
            "FROM (" +
            "   SELECT MAX(ae.creation_date) AS active_date " +
            "      FROM audit_evs_all ae " +
            "       WHERE ae.org_id = :orgId AND ae.ap_audit_ev_type = 'NOTIFICATION_RECEIVED_RESPONSE' " +
            "  UNION " +
            "   SELECT MAX(last_login) AS active_date " +
            "     FROM persons p JOIN recipients r ON r.recipient_id = p.person_id " +
            "    WHERE r.org_id = :orgId AND r.deleted_id = -1 ) as ad ";
    
    /** Access for Custom DAO */
    private CustomDAO customDao;
    
    /** Reference to the SubscriptionDAO */
    private SubscriptionDAO subscriptionDAO;
    
    /**
     * Retry count set through setRetryTimes and read through getRetryTimes; defaults to 4.
     */
    private int retryTimes = 4;

    // attach
    @Override
    public Organization attachOrganization(Organization org) {
    	// Tries saveOrUpdate first, which also evicts the cached collections and flushes. If the
    	// session already holds another instance with the same id (NonUniqueObjectException) or
    	// Spring reports a data access failure, it falls back to merge. The merged copy is the
    	// managed one, so callers must use the returned object rather than the argument.
    	if (org == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG_ATT));
        }
           
        try {
        	saveOrUpdate(org);
        	return org;
        } 
        catch(NonUniqueObjectException | DataAccessException dups) {
        	return merge(org);
        }
    }

    // organization persist
    @Override
    public void persistOrganization(Organization organization) {
        // Flushes pending changes, then clears the session, which detaches every loaded entity,
        // then evicts five cached collections of this organization. Nothing here saves the
        // argument; objects loaded before the call must be reloaded or merged afterwards.
        if (organization == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG_PERSIST));
        }
        flush();
        clear();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.sites", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgLanguages", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgTimeZones", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.countries", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.eventDomains", organization.getId());
    }
    
    //Organization::
    @Override
    public Organization getOrganizationById(long orgId) {    
        // Primary-key lookup with the id boxed to Long.
        return get(Organization.class, Long.valueOf(orgId));
    }
    
    /**
     * Orders by id and keeps one row, so if several organizations share a customer UUID the one
     * with the lowest id is returned; listFirst returns the given null default when none match.
     */
    @Override
    public Organization getOrganizationByUuid(UUID customerId) {
        Query query = getSession().createQuery(QUERY_ORG_ID_BY_UUID).
        	setParameter("customerId", customerId).
            setFetchSize(1).
            setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * Matches the current or temporary name ignoring case and takes the first row of a cacheable
     * query. Unlike getOrganizationByUuid, an unknown name raises AlarmPointNotFoundException
     * instead of returning null.
     */
    @Override
    public Organization getOrganizationByName(String orgName) {
        Query query = getSession().createQuery(QUERY_ORG_ID_BY_NAME).
            setString("name", orgName).
            setCacheable(true).
            setFetchSize(1).
            setMaxResults(1);
        List<Organization> list = HibernateCastUtil.list(query);
        if (list.isEmpty()) {
            throw new AlarmPointNotFoundException(LOG_PROXY.format(LogMessages.INVALID_ORG_NOT_FOUND, orgName));
        }
        return list.get(0);
    }

    /**
     * Returns null when no organization has the entity id; uniqueResult throws
     * NonUniqueResultException if more than one does.
     */
    @Override
	public Organization getOrganizationByIdPEntityId(String idPEntityId) {
    	Query query = getSession().createQuery(QUERY_ORG_ID_BY_IDP_ENTITY_ID);
    	query.setString("entityId", idPEntityId);
    	query.setCacheable(true);

    	return (Organization) query.uniqueResult();
	}

    // Others
    @Override
    public int getNumberOfOrganizations() {
    	// HQL count returns a Long, narrowed to int here.
    	Long count = (Long) getSession().createQuery(QUERY_NUM_COMPANY).uniqueResult();
    	return count.intValue();
    }

    /**
     * Returns every organization name lowercased, in the order the database returns them.
     */
    @Override
    public List<String> getAllOrganizationNames() {
    	List<String> queryResult = find(QUERY_COMPANY_NAMES);
    	List<String> result = new ArrayList<String>();
    	for (String qResult : queryResult) {
    		result.add(qResult.toLowerCase());
    	}
        return result;
    }

    /**
     * Names as stored, without lowercasing, excluding id 2 and organizations scheduled for
     * deletion.
     */
    @Override
    public List<String> getAllOrganizationRawNames() {
    	return find(QUERY_COMPANY_NAMES_WITH_ORDER);
    }
    
    // getOrgIdByName
    @Override
    public long getOrgIdByName(String organizationName) {
        // Runs the mapped named query ORGID_BY_ORG_NAME; a null result means no match and becomes
        // AlarmPointNotFoundException.
        Query q = getSession().getNamedQuery("ORGID_BY_ORG_NAME");
        q.setString("orgName", organizationName);
        Long orgId = (Long) q.uniqueResult();

        if (orgId != null) {
            return orgId.longValue();
        } else {
            throw new AlarmPointNotFoundException(LOG_PROXY.format(LogMessages.INVALID_ORG_NOT_FOUND, organizationName));
        }
    }

    @Override
    public List<Organization> getAllOrganizations() {
        // Loads every organization entity, with no status filter.
        Query query = getSession().createQuery(QUERY_GET_ALL_ORGS);
        return HibernateCastUtil.list(query);
    }

    /**
     * The status list is bound as an IN list, so all listed statuses match in one query.
     */
    @Override
    public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> status){
    	Query query = getSession().createQuery(QUERY_GET_ALL_ORG_IDS_WITH_STATUS);
    	query.setParameterList("status", status);
    	return HibernateCastUtil.list(query);
    }
    
	@Override
	public List<Long> getAllOrganizationIdsWithActiveIntegrations() {
		// The native query hands back ids as BigInteger; each is converted to a Long for the
		// caller.
		SQLQuery q = getSession().createSQLQuery(QUERY_GET_ALL_ORGS_WITH_INTEGRATIONS);
		List<BigInteger> idList = HibernateCastUtil.list(q);
		return  idList.stream().map(e -> e.longValue()).collect(Collectors.toList());
	}

    @Override
    public List<Organization> getAllActiveAndTestOrganizations() {
        // Organizations whose status is ACTIVE or TEST.
        Query q = getSession().createQuery(QUERY_GET_ALL_ACTIVE_AND_TEST_ORGS);
        return HibernateCastUtil.list(q);
	}
    
    // delete organization
    @Override
    public void deleteOrganization(Organization organization) {
    	// Deletes everything owned by the organization through bulk HQL and native SQL, in an
    	// order where rows that reference others go first. Each statement commits in its own
    	// transaction, so a failure partway leaves the earlier deletes committed and the rest in
    	// place.
    	if (organization == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG_REMOVE));
        }

        // The session is fetched once and reused for every step and for re-enabling the filters.
        Session session = getSession();

        // The finally block enables the filters again even when a delete step throws.
        try {
            //disable soft delete filters
            for (String filterName: KNOWN_FILTER_NAMES) {
                getSession().disableFilter(filterName);
            }

            // Join-table rows go first because they reference scenarios, recipients, notifications
            // and messaging panels that later steps delete.
            deletePartiallyMappedOrgData(organization, session);

            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "PredicateValueImpl, SubscriptionImpl, "
                    + "SubscriptionTimeframeImpl, ImportJob");

            // Predicate values reference subscriptions, so they are removed before the
            // subscriptions of the organization's subscription domains.
            deleteByOrgId(organization, session, "delete from PredicateValueImpl as pvalue where pvalue.subscription in ("
                    + " from SubscriptionImpl as sub " 
                    + " where sub.subscriptionDomain in (from SubscriptionDomainImpl as subd where subd.organization.id = :orgId))");

            deleteByOrgId(organization, session, "delete from SubscriptionImpl as sub where sub.subscriptionDomain in ("
                    + " from SubscriptionDomainImpl as subd where subd.organization.id = :orgId)");

            // Subscription time frames are found through the organization's time zones, not
            // through an organization id of their own.
            deleteByOrgId(organization, session, "delete from SubscriptionTimeframeImpl as sub where sub.timeZone in (from OrgTimeZone as tz where tz.organization.id = :orgId)");

            // Import jobs are found through their creator, a recipient of the organization.
            deleteByOrgId(organization, session, "delete from ImportJob where creator.id in (from RecipientImpl as r where r.organization.id = :orgId)");

            // Notifications, events and event templates go before recipients and persons, which
            // they reference.
            deleteOrgRuntimeData(organization, session);

            // Enhanced messages go before the event domain constants and recipient containers
            // deleted next.
            deleteByOrgId(organization, session, "delete from EnhancedMessageImpl as msg where msg.organization.id = :orgId");

            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "EventDomainConstantImpl");
            deleteByOrgId(organization, session, "delete from EventDomainConstantImpl as c where c.eventDomain in (from EventDomainImpl as dmn where dmn.organization.id = :orgId)");
            
            // Dynamic teams, coverage time frames, holiday containers and teams are removed before
            // the recipient rows.
            deleteOrgRecipientContainers(organization, session);
            
            deleteByOrgId(organization, session, "delete from WebServiceUserImpl as wsuser where wsuser.organization.id = :orgId");
            
            // Scenario data is removed before persons because fast-access scenarios are owned by
            // persons.
            deleteOrgScenarioData(organization, session);

            
            // Audit events for user service providers are tied to recipients by device id, so they
            // go before the recipient rows.
            deleteByOrgId(organization, session, "delete from UserServiceProviderAuditEvent e where exists ("
            		+ "  select 1 from RecipientImpl rec where rec.organization.id = :orgId and e.deviceId = rec.id)");

            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "PersonImpl, RecipientImpl");
            // Person recipients are deleted first, then the remaining recipient rows of every
            // category in the next statement.
            deleteByOrgIdSql(organization, session, "delete from recipients where org_id = :orgId and recipient_cat = 'PERSON'");
            
            deleteByOrgIdSql(organization, session, "delete from recipients where org_id = :orgId");
            
            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "OrgDeviceName, CustomMessagingPanelImpl, OrgRoleImpl, DefaultAdministrativeGroupImpl");
            // Device names, messaging panels, roles and administrative groups go after the
            // recipients that reference them.
            deleteByOrgId(organization, session, "delete from OrgDeviceName as dn where dn.organization.id = :orgId");
            deleteByOrgId(organization, session, "delete from CustomMessagingPanelImpl where organization.id = :orgId");
            deleteByOrgId(organization, session, "delete from OrgRoleImpl as r where r.organization.id = :orgId");
            deleteByOrgId(organization, session, "delete from DefaultAdministrativeGroupImpl as ag where ag.organization.id = :orgId");
            
            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "Site, OrgLDAPImpl, MessageDomainPredicateImpl, MessageDomainImpl, EventDomainImpl");
            // Sites go after the holiday containers that reference them, deleted earlier with the
            // recipient containers.
            deleteByOrgId(organization, session, "delete from Site as s where s.organization.id = :orgId");
            deleteByOrgId(organization, session, "delete from OrgLDAPImpl as l where l.organization.id = :orgId");
            // Native delete of subscription domain predicates through their domains' org_id, ahead
            // of the HQL deletes of message domain predicates and domains.
            deleteByOrgIdSql(organization, session, "delete from sub_dmn_pred where sub_dmn_id in (select sd.sub_dmn_id from sub_dmn sd where sd.org_id = :orgId)");
            deleteByOrgId(organization, session, "delete from MessageDomainPredicateImpl as m "
                    + "where m.messageDomain.id in "
                    + "  (select md.id from MessageDomainImpl as md where md.organization.id = :orgId)");
            // External property sets are linked to applications of the organization, not to the
            // organization itself.
            deleteByOrgId(organization, session, "delete ExternalPropertySet e where e.application.id in (select a.id from Application a where a.orgId = :orgId)");
            deleteByOrgId(organization, session, "delete from MessageDomainImpl as m where m.organization.id = :orgId");
            deleteByOrgId(organization, session, "delete from EventDomainImpl as m where m.organization.id = :orgId");
            
            // The password policy is keyed by its own id, not by the organization id, so it cannot
            // go through deleteByOrgId and gets its own transaction. The organization must have a
            // password policy here.
            Transaction tx = session.beginTransaction();
            //finally delete the organization and password policy
            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "OrgPasswordPolicyImpl");
            session.createQuery("delete from OrgPasswordPolicyImpl as pp where pp.id  = :ppid").setParameter("ppid", Long.valueOf(organization.getPasswordPolicy().getId())).executeUpdate();
            tx.commit();
            LOG_PROXY.info(LogMessages.CLEAN_ENTITY, organization.getName(), "Organization");
            // The organization row is deleted last, once no deleted table references it.
            deleteByOrgId(organization, session, "delete from Organization as o where o.id = :orgId");
        } finally {
            //Re-enable the filters
            for (String filterName: KNOWN_FILTER_NAMES) {
                session.enableFilter(filterName);
            }
        }
    }
    
    /**
     * Search criteria of dynamic teams go before the teams; coverage time frames are matched
     * through their owning group; holiday containers through their site; teams last.
     */
    private static void deleteOrgRecipientContainers(Organization org, Session session) {
    	LOG_PROXY.info(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), "template");
        deleteByOrgId(org, session, "delete from HibernateSearchCriteriaImpl as crta where crta in (select dt.criteria from DynamicTeamImpl as dt where dt.organization.id = :orgId)");
        LOG_PROXY.info(LogMessages.CLEAN_ENTITY, org.getName(), "DynamicTeamImpl, CoverageTimeframeImpl, HolidayContainer");
        deleteByOrgId(org, session, "delete from DynamicTeamImpl as dt where dt.organization.id = :orgId");        
        deleteByOrgId(org, session, "delete from CoverageTimeframeImpl as ctf where exists ("
        		+ "  select 1 from GroupImpl as grp where grp.organization.id = :orgId and grp.id = ctf.owner.id)");
        deleteByOrgId(org, session, "delete from HolidayContainer as hc where hc.site.id in (select site.id from Site as site where site.organization.id = :orgId)");
        LOG_PROXY.info(LogMessages.CLEAN_ENTITY, org.getName(), "TeamImpl, WebServiceUserImpl");
        deleteByOrgId(org, session, "delete from TeamImpl as team where team.organization.id = :orgId");
    } 
    
    /**
     * Native SQL on join tables, reached through the ids of the owning rows rather than an org
     * column on the join table itself.
     */
    private static void deletePartiallyMappedOrgData(Organization org, Session session) {
    	LOG_PROXY.info(LogMessages.CLEAN_MN_TABLES, org.getName());
    	//Delete data from many to many tables
        deleteByOrgIdSql(org, session, "delete from cust_msg_pnl_roles where cust_msg_pnl_id in (select cust_msg_pnl_id from cust_msg_pnls where org_id = :orgId)");
        deleteByOrgIdSql(org, session, "delete from scen_sups where scen_id in (select scen_id from scens where org_id = :orgId)");
        deleteByOrgIdSql(org, session, "delete from scen_favs where scen_id in (select scen_id from scens where org_id = :orgId)");
        // Escalation rows tied to recipient notifications go before those notifications, which go
        // before the SNS recipient rows.
        deleteByOrgIdSql(org, session, "delete from pn_esc_ntnf e where exists ("
                + " select 1 from recipient_ntfn rn, recipients r"
                + "  where r.org_id = :orgId and rn.recipient_id = r.recipient_id and e.ntfn_id = rn.ntfn_id)");
        deleteByOrgIdSql(org, session, "delete from recipient_ntfn rn where exists ("
                + " select 1 from recipients r"
                + "  where r.org_id = :orgId and r.recipient_id = rn.recipient_id)");
        deleteByOrgIdSql(org, session, "delete from sns_recipients s where exists ("
                + " select 1 from recipients r where r.org_id = :orgId and s.recipient_id = r.recipient_id)");
    } 
    
    /**
     * Deletes personal fast-access scenarios, then scenario recipients, list and text predicate
     * values, predicates, and finally the scenarios, so each row goes before the row it
     * references.
     */
    private static void deleteOrgScenarioData(Organization org, Session session) {
    	//Delete Scenarios
    	LOG_PROXY.info(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), "Scenario");
        // Have to delete personal scenarios.
        deleteByOrgId(org, session, "delete from FastAccessScenarioImpl as scenario where scenario.owner in (from PersonImpl as person where person.organization.id = :orgId)");
        deleteByOrgId(org, session, "delete from ScenarioRecipientImpl r where r.scenario in (from ScenarioImpl where organization.id = :orgId)");
        deleteByOrgId(org, session, "delete from ScenarioPredicateListValueImpl v where v.scenarioPredicate in ("
                + "  from ScenarioPredicateImpl p where p.scenario.organization.id = :orgId)");
        deleteByOrgId(org, session, "delete from ScenarioPredicateTextValueImpl p where p.scenarioPredicate in ("
                + "  from ScenarioPredicateImpl p where p.scenario.organization.id = :orgId)");
        deleteByOrgId(org, session, "delete from ScenarioPredicateImpl p where p.scenario in (from ScenarioImpl where organization.id = :orgId)");
        deleteByOrgId(org, session, "delete from ScenarioImpl where organization.id = :orgId");
        
    }
    
    /**
     * Deletes each notification subtype, then the NotificationBase rows, all found through events
     * whose companyId is the organization id; then the events, then event templates owned by the
     * organization's persons.
     */
    private static void deleteOrgRuntimeData(Organization org, Session session) {
    	//Delete Notifications
        LOG_PROXY.info(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), "notification, event");
        deleteByOrgId(org, session, "delete from LiveNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from DeviceNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from PersonNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from TeamNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from GroupNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from SourceNotificationImpl as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");
        deleteByOrgId(org, session, "delete from NotificationBase as n where exists (from EventImpl e where n.event = e and e.companyId = :orgId)");

        deleteByOrgId(org, session, "delete from EventImpl as ev where ev.companyId = :orgId");
        deleteByOrgId(org, session, "delete from EventTemplateImpl as tmpl where exists (select 1 from PersonImpl as p where p.organization.id = :orgId and p = tmpl.owner)");
    }
    
    
    /**
     * Opens a transaction, runs one HQL bulk statement with :orgId bound to the organization id as
     * a Long, and commits. Bulk statements skip session-level cascades and do not update objects
     * already loaded in the session.
     */
    private static void deleteByOrgId(Organization organization, Session session, String sql) {
        Transaction tx = session.beginTransaction();
        session.createQuery(sql).setParameter("orgId", Long.valueOf(organization.getId())).executeUpdate();
        tx.commit();
    }
    
    /**
     * Native SQL counterpart of deleteByOrgId, used for tables addressed by column names.
     */
    private static void deleteByOrgIdSql(Organization organization, Session session, String sql) {
        Transaction tx = session.beginTransaction();
        session.createSQLQuery(sql).setParameter("orgId", Long.valueOf(organization.getId())).executeUpdate();
        tx.commit();
    }
    

    /**
     * Uses uniqueResult, so it returns null when no default organization other than ids 2 and 3
     * exists and throws when more than one does.
     */
    @Override
    public Organization getDefaultOrganization() {
        Query query = getSession().createQuery(QUERY_DEFAULT_ORGANIZATION);
        return (Organization) query.uniqueResult();
    }

    @Override
    public List<Site> getSitesInOrg(Organization org) {
        // Sites of the organization through the inherited named-parameter finder.
        return findByNamedParam(QUERY_SITES_IN_ORG,"org",org);
    }

    // Language
    @Override
    public OrgLanguage getOrgLanguageById(long orgLangId) {        
        // Primary-key lookup of an OrgLanguage with the id boxed to Long.
        return get(OrgLanguage.class, Long.valueOf(orgLangId));
    }

    @Override
    public List<OrgLanguage> getLanguagesInOrg(Organization org) {
        return findByNamedParam(QUERY_ORG_LANGUAGES_IN_ORG,"org",org);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<OrgLanguage> getLanguagesInAllOrg() {
        // Keys every OrgLanguage by its Language id, so a later row for the same Language replaces
        // an earlier one. If two organizations both enable English, the set holds one OrgLanguage
        // for English, from whichever organization came last.
        Set<OrgLanguage> returnSet = new HashSet<>();

        Map<Long, OrgLanguage> tmp = new HashMap<>();

        List<OrgLanguage> results = find(QUERY_ORG_LANGUAGES_IN_ALL_ORG);

        for (OrgLanguage ol : results) {
            tmp.put(ol.getLanguage().getId(), ol);
        }

        returnSet.addAll(tmp.values());

        return returnSet;
    }
        
    /**
     * Both arguments are required; the first matching OrgLanguage is returned.
     */
    @Override
    public OrgLanguage getOrgLanguageByLanguage(Language language, Organization org) {
        if (language == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_LANGUAGE));
        }
        if (org == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_ORG));
        }
        return (OrgLanguage) findFirstBy(QUERY_FIND_BY_LANGUAGE,"lang", language,"org", org);
    }

    // TimeZone
    @Override
    public List<OrgTimeZone> getTimeZonesInOrg(Organization org) {
        return findByNamedParam(QUERY_ORG_TIME_ZONES_IN_ORG,"org",org);
    }

    /**
     * Both arguments are required; the first OrgTimeZone linking the time zone to the organization
     * is returned.
     */
    @Override
    public OrgTimeZone getOrgTimeZoneByTimeZone(TimeZone timeZone, Organization org) {
        if (timeZone == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_TIMEZONE));
        }
        if (org == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_ORG));
        }        
        return (OrgTimeZone) findFirstBy(QUERY_FIND_BY_TIMEZONE, "timez", timeZone, "org", org);
    }

    // People
    @Override
    public List<Person> getPersonsInOrg(Organization org) {
        return findByNamedParam(QUERY_PERSONS_IN_ORG, "org", org);
    }

    @Override
    public List<Long> getPersonIDsInOrg(Organization org) {
        return findByNamedParam(QUERY_PERSON_IDS_IN_ORG, "org", org);
    }


    /**
     * Loads every person of the organization and removes the first element equal to the given
     * person, as decided by Person.equals. The returned list is the query result itself.
     */
    @Override
    public List<Person> getPersonsInOrgExcluding(Person person, Organization org) {
        List<Person> all = getPersonsInOrg(org);
        if (all != null && !all.isEmpty()) {
            all.remove(person);
        }

        return all;
    }

    // Groups
    @Override
    public List<Team> getGroupsInOrg(Organization org) {
        return findByNamedParam(QUERY_GROUPS_IN_ORG, "org", org);
    }

    // Device names
    @Override
    public List<OrgDeviceName> getOrgDeviceNames(Organization org) {
        return findByNamedParam(QUERY_ORG_DEVICE_NAMES_IN_ORG, "org", org);
    }
    @Override
    public OrgDeviceName getOrgDeviceNameByName(Organization org, String deviceName) {
        return (OrgDeviceName) findFirstBy(QUERY_FIND_BY_DEVICE_NAME, "devName", deviceName, "org", org);
    }
    @Override  
    public OrgDeviceName getOrgDeviceName(Organization org, Long id) { 
        return (OrgDeviceName) findFirstBy(QUERY_FIND_DEVICE_NAME_BY_ID, "nameId", id, "org", org);
    }
    /**
     * The type column holds the device type name, so the DeviceType is compared through getName().
     */
    @Override
    public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization org, DeviceType deviceType) {
        return findBy("from com.mitebex.apex.model.devices.OrgDeviceName as odn " +
                "where odn.organization = :org " +
                "and odn.type = :devType", "org", org, "devType", deviceType.getName());
    }

    /**
     * Starts from every device name of the type in the person's organization and removes those the
     * person owns; null entries in the owned collection are skipped.
     */
    @Override
    public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType deviceType) {
        Organization org = person.getOrganization();
        List<OrgDeviceName> allOrgDeviceNames = getOrgDeviceNamesForDeviceType(org, deviceType);

        if (person.getOwnedOrgDeviceNames() != null) {
            for (OrgDeviceName devName : person.getOwnedOrgDeviceNames()) {
                if (devName != null) {
                    allOrgDeviceNames.remove(devName);
                }
            }
        }
        return allOrgDeviceNames;
    }

    @Override
    public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization org) {
    	return findByNamedParam(QUERY_USER_LEVEL_PROVIDERS_BY_ORG,"org",org);
    }
    
    /**
     * Same filter as QUERY_USER_LEVEL_PROVIDERS_BY_ORG, narrowed to one device type given by name,
     * sorted by provider name.
     */
    @Override
    public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization organization, DeviceType devType){
    	Query query = getSession().createQuery(QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE).
    			setParameter("org", organization). 
    			setString("devType", devType.getName());
    			
		return HibernateCastUtil.list(query);
    }

    @Override
    public List<Group> getCoveragesInOrg(Organization org) {
        return findByNamedParam(QUERY_COVERAGES_IN_ORG, "org", org);
    }
    
    /**
     * Leaves out the four system role names, so only roles defined by the organization are
     * returned.
     */
    @Override
    public List<OrgRole> getRolesInOrg(Organization organization) {
		Query query = getSession().createQuery(QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES).
			setParameter("thisorg", organization).
			setParameterList("systemRoleNames", new String[] {
				"COMPANY",
				"SUPER",
				"USER",
				"STAKEHOLDER"
		});
		return HibernateCastUtil.list(query);
	}
    
    /**
     * Includes the system roles that getRolesInOrg filters out.
     */
    public List<OrgRole> getAllRolesInOrg(Organization organization){
		Query query = getSession().createQuery(QUERY_ORG_ROLES).
			setParameter("org", organization);
		return HibernateCastUtil.list(query);
    }

    /**
     * Rejects a null organization before querying administrative groups.
     */
    @Override
    public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization organization) {
        if (organization == null) {
            throw new AlarmPointInvalidArgumentException("Cannot query with a NULL Organization.");
        }

        return findByNamedParam(QUERY_ADMIN_GROUPS_BY_ORG, "org", organization);
    }
    
    /**
     * Escapes wildcard characters in the search text, collapses runs of spaces and splits on
     * spaces; each part becomes a clause on the role name, and a role must match all of them. "
     * ops   lead " gives parts "ops" and "lead" bound as term0 and term1. Blank text adds no
     * clause. A limit of zero or less returns every row. Rows are (id, name) pairs turned into
     * RecipientDescription objects.
     */
    @Override
    public List<RecipientDescription> findRolesWithMatchingTermAndRolePerms(Person person, String terms, Collection<String> requiredRolePerms, int limit, boolean hideAdminRoles) {
    	String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(terms);
        String[] termParts = new String[0];

        if (!terms.trim().isEmpty()) { 
            termParts = escapedTerm.trim().replaceAll("( )+", " ").split(" ");
        }
        String sql = hideAdminRoles ? FIND_NON_ADMIN_ROLE_MATCH_ROLE_PERMS : FIND_ROLE_MATCH_ROLE_PERMS;
        

        // Term clauses start with "and", so they must come before ORDER_BY_ROLE_NAME and after the
        // base where clause.
        sql += createSqlTermQuery(termParts) + ORDER_BY_ROLE_NAME;
        SQLQuery q = getSession().createSQLQuery(sql);

        if (limit > 0) {
        	q.setMaxResults(limit);
        }

        // The admin role names parameter only exists in the non-admin query, so it is bound only
        // when hideAdminRoles is set.
        if (hideAdminRoles) {
        	q.setParameterList("adminRoleNames", new String [] {
	            "COMPANY",
	            "SUPER",
	            "STAKEHOLDER"
	        });
        }

        // The names term0, term1 and so on must match the ones createSqlTermQuery generated from
        // the same array.
        for (int i = 0; i < termParts.length; i++) {
        	q.setString("term" + i, termParts[i]);
        }

        q.setParameter("loggedInUserId", Long.valueOf(person.getId()));
        q.setParameterList("requiredRolePermissions", requiredRolePerms);
        
        List<RecipientDescription> roles = new ArrayList<RecipientDescription>();
        List<Object[]> results = HibernateCastUtil.list(q);

        for(Object[] result : results) {
        	String name = (String) result[1];
        	// The id column may come back as any numeric type, so it is read through Number before
        	// boxing as Long.
        	RecipientDescription rc = new RecipientDescription(Long.valueOf(((Number)result[0]).longValue()), name, name);
        	rc.setSearchableName(name);
        	roles.add(rc);
        }        
        return roles;
    }
    
    /**
     * Same term handling as findRolesWithMatchingTermAndRolePerms, but searches every role of the
     * person's organization rather than roles reached through permission grants.
     */
    @Override
    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit, boolean hideAdminRoles) {
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        String[] termParts = new String[0];

        if (!term.trim().isEmpty()) { 
            termParts = escapedTerm.trim().replaceAll("( )+", " ").split(" ");
        }                        
        String sql = hideAdminRoles ? QUERY_FIND_NON_ADMIN_ROLES_WITH_MATCHING_TERMS : QUERY_FIND_ROLES_WITH_MATCHING_TERMS;
        sql += createSqlTermQuery(termParts) + ORDER_BY_ROLE_NAME;
        SQLQuery q = getSession().createSQLQuery(sql);
        if (limit > 0) {
            q.setMaxResults(limit);
        }
        q.setParameter("orgId", Long.valueOf(person.getOrgId()));
        if (hideAdminRoles) {
            q.setParameterList("adminRoleNames", new String [] {
	            "COMPANY",
	            "SUPER",
	            "STAKEHOLDER"
	        });
        }
        for (int i = 0; i < termParts.length; i++) {
            q.setString("term" + i, termParts[i]);
        }
        List<RecipientDescription> roles = new ArrayList<RecipientDescription>();
        List<Object[]> results = HibernateCastUtil.list(q);
        for(Object[] result : results) {
        	String name = (String) result[1];
        	RecipientDescription rc = new RecipientDescription(Long.valueOf(((Number)result[0]).longValue()), name, name);
        	rc.setSearchableName(name);
        	roles.add(rc);
        }
        
        return roles;
    }

    /**
     * Builds one clause per non-empty part: the lowercased role name must contain the part, with
     * backslash declared as the escape character so wildcards escaped by
     * escapeDBWildcardCharacters match literally. The Java literal "\\" is one backslash in SQL.
     * Parameter names use the array index so they line up with the binding loops.
     */
    private static String createSqlTermQuery(String[] termParts) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < termParts.length; i++) {
            String part = termParts[i];
            if (!StringUtility.isEmptyString(part)) {
                query.append("and lower(ag.name) like " +
                                "lower(concat(concat('%', :term" + i + "), '%')) " + 
                                "escape '" + "\\" + "'");
            }
        }

        return query.toString();
    }

    // Org Holidays
    @Override
    public List<Holiday> getHolidaysInOrg(Organization org) {
        // Organization holidays of every country.
        return findByNamedParam(QUERY_ORG_HOLIDAYS_IN_ORG, "org", org);
    }

    @Override
    public List<Holiday> getHolidaysInOrgWithCountry(Organization org, Country country) {
        return findBy(QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY, "org", org, "country", country);
    }

    @Override
    public Holiday getOrgHoliday(long orgHolidayId) {
        // Primary-key lookup of an OrgHoliday.
        return get(OrgHoliday.class, Long.valueOf(orgHolidayId));
    }

    // Custom Holidays
    @Override
    public List<Holiday> getCustomHolidaysInOrg(Organization org) {
        // Custom holidays of the organization, a separate entity from OrgHoliday.
        return findByNamedParam(QUERY_CUSTOM_HOLIDAYS_IN_ORG, "org", org);
    }

    
    /**
     * Returns null when the code is unknown or the country is not enabled for the organization.
     */
    @Override
    public Country getCountriesInOrgByCountryCode(Organization organization, String countryCode) {
        Query q = getSession().createQuery(QUERY_ORG_COUNTRY_IN_ORG_BY_CODE);
        q.setParameter("org", organization);
        q.setString("countryCode", countryCode);
        
        return (Country) q.uniqueResult();
    }

    /**
     * Exact, case-sensitive name match; uniqueResult throws if two LDAP configurations of the
     * organization share the name.
     */
    @Override
    public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String referenceKey) {
        Query q = getSession().createQuery(QUERY_LDAP_BY_NAME_IN_ORG);
        q.setParameter("orgId", Long.valueOf(orgId));
        q.setString("name", referenceKey);
        
        return (OrgLDAP) q.uniqueResult();
    }

    @Override
    public List<OrgLDAP> getOrgLDAPByOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ALL_LDAP_IN_ORG).
            setParameter("orgId", Long.valueOf(orgId));
        
        return HibernateCastUtil.list(q);
    }

    /**
     * Native delete of refresh tokens; returns the number of rows removed.
     */
    @Override
    public int deleteOauthTokensByOrgId(long orgId) {
        SQLQuery query = getSession().createSQLQuery(DELETE_ACCESS_TOKEN_BY_ORG_ID);
        query.setParameter(0, Long.valueOf(orgId));
        return query.executeUpdate();
    }
    
    /**
     * Saves, then evicts the organization's cached sites, languages, time zones, countries and
     * event domains so the next access reloads them, then flushes so the SQL runs now rather than
     * at commit.
     */
    @Override
    public void saveOrUpdate(Organization organization) {
        if (organization == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG));
        }
        super.saveOrUpdate(organization);
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.sites", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgLanguages", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgTimeZones", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.countries", organization.getId());
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.eventDomains", organization.getId());
        flush();
    }    

    /**
     * After saving, evicts the owning organization's cached ldaps collection; the LDAP must have
     * an organization set.
     */
    @Override
    public void saveOrUpdate(OrgLDAP orgLDAP) {
        if (orgLDAP == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG_LDAP));
        }
        super.saveOrUpdate(orgLDAP);
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.ldaps",
                orgLDAP.getOrganization().getId());
    }

    /**
     * After saving, evicts the owning organization's cached orgLanguages collection.
     */
    @Override
    public void saveOrUpdate(OrgLanguage orgLanguage) {
        super.saveOrUpdate(orgLanguage);
        Organization organization = orgLanguage.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgLanguages", organization.getId());
    }

    @Override
    public List<Site> getSitesWithCountry(Organization org, Country country) {
        // Sites of the organization whose address is in the given country.
        return findBy(QUERY_SITES_WITH_COUNTRY, "country", country, "org", org);
    }

    @Override
    public List<Site> getSitesWithOrgLanguage(Organization org, OrgLanguage orgLanguage) {
        // Sites of the organization that use the given OrgLanguage.
        return findBy(QUERY_SITES_WITH_ORG_LANGUAGE, "lang", orgLanguage, "org", org);
    }

    @Override
    public List<Site> getSitesWithOrgTimeZone(Organization org, OrgTimeZone orgTimeZone) {
        return findBy(QUERY_SITES_WITH_ORG_TIMEZONE, "timez", orgTimeZone, "org", org);
    }

    @Override
    public List<Subscription> getSubscriptionsWithOrgTimeZone(OrgTimeZone orgTimeZone) {
        return findByNamedParam(QUERY_SUBSCRIPTIONS_WITH_ORG_TIMEZONE,
                "timez",
                orgTimeZone);
    }

    @Override
    public List<Holiday> getHolidaysWithCountry(Country country) {
        return findByNamedParam(QUERY_HOLIDAYS_WITH_COUNTRY, "country", country);
    }

    @Override
    public List<Person> getPersonsWithOrgLanguage(OrgLanguage orgLanguage) {
        return findByNamedParam(QUERY_PERSONS_WITH_ORG_LANGUAGE, "lang", orgLanguage);
    }

    @Override
    public List<Person> getPersonsWithOrgTimeZone(OrgTimeZone orgTimeZone) {
        return findByNamedParam(QUERY_PERSONS_WITH_ORG_TIMEZONE,"timez",orgTimeZone);
    }

    @Override
    public List<Group> getCoveragesWithOrgTimeZone(OrgTimeZone orgTimeZone) {
        return findByNamedParam(QUERY_COVERAGES_WITH_ORG_TIMEZONE,"timez",orgTimeZone);
    }

    @Override
    public List<CoverageTimeframe> getSchedulesWithOrgTimeZone(OrgTimeZone orgTimeZone) {
        return findByNamedParam(QUERY_TIMEFRAME_WITH_ORG_TIMEZONE,"timez",orgTimeZone);
    }

    @Override
    public OrgLDAP getOrgLDAP(long orgLDAPId) {
        // Looks up the implementation class, since OrgLDAP is an interface here.
        return (OrgLDAP)get(OrgLDAPImpl.class, Long.valueOf(orgLDAPId));
    }

    @Override
    public void deleteOrgLDAP(OrgLDAP orgLDAP) {
        delete(orgLDAP);
    }
    
    /**
     * After saving, evicts the owning organization's cached orgTimeZones collection.
     */
    @Override
    public void saveOrUpdate(OrgTimeZone orgTimeZone) {
        super.saveOrUpdate(orgTimeZone);
        Organization organization = orgTimeZone.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgTimeZones", organization.getId());
    }

    /**
     * After saving, evicts the owning organization's cached holidays collection.
     */
    @Override
    public void saveOrUpdate(OrgHoliday orgHoliday) {
        super.saveOrUpdate(orgHoliday);
        Organization organization = orgHoliday.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.holidays", organization.getId());
    }

    /**
     * Deletes, then evicts the cached orgLanguages collection so the removed entry is not served
     * from the cache.
     */
    @Override
    public void deleteOrgLanguage(OrgLanguage orgLanguage) {
        delete(orgLanguage);
        Organization organization = orgLanguage.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgLanguages", organization.getId());
    }

    /**
     * Deletes, then evicts the cached orgTimeZones collection.
     */
    @Override
    public void deleteOrgTimeZone(OrgTimeZone orgTimeZone) {
        delete(orgTimeZone);
        Organization organization = orgTimeZone.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.orgTimeZones", organization.getId());
    }

    /**
     * Deletes, then evicts the cached holidays collection.
     */
    @Override
    public void deleteOrgHoliday(OrgHoliday orgHoliday) {
        delete(orgHoliday);
        Organization organization = orgHoliday.getOrganization();
        getSession().getSessionFactory().getCache().evictCollection(
                "com.mitebex.apex.model.location.Organization.holidays", organization.getId());
    }
    
    @Override
    public UserServiceProvider getUserServiceProvider(long ulpId) {
        return get(UserServiceProvider.class, Long.valueOf(ulpId));
    }

    @Override
    public OrgUserServiceProvider getOrgUserServiceProvider(long id) {
        return get(OrgUserServiceProvider.class, Long.valueOf(id));
    }
    
    /**
     * Concatenates teams, coverage groups, persons and devices, in that order, into one list; a
     * null organization is rejected first.
     */
    @Override
    public List<Recipient> getAllRecipientsInOrg(Organization org) {
        if (org == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(LOG_PROXY.format(LogMessages.INVALID_ORG));
        }
        List<Recipient> allRecipients = new ArrayList<Recipient>();
        allRecipients.addAll(super.findByNamedParam(QUERY_GROUPS_IN_ORG,"org",org));
        allRecipients.addAll(super.findByNamedParam(QUERY_COVERAGES_IN_ORG,"org",org));
        allRecipients.addAll(super.findByNamedParam(QUERY_PERSONS_IN_ORG,"org",org));
        allRecipients.addAll(super.findByNamedParam(QUERY_DEVICES_IN_ORG,"org",org));
        return allRecipients;
    }

    /**
     * Parses the string id with Long.parseLong, so a non-numeric id throws NumberFormatException;
     * creating the category from its name is left to Organization.
     */
    @Override
    public void addCustomAttributeCategory(String orgId, String category) {
        Organization org = getOrganizationById(Long.parseLong(orgId));
        org.addCustomAttributeCategory(category);
        saveOrUpdate(org);
    }

    /**
     * Resolves both the organization and the category through customDao; the category is removed
     * from the organization's collection only when both exist, and the organization is then saved.
     */
    @Override
    public void removeCustomAttributeCategory(String orgId, String categoryId) {
        Organization org = getOrganizationById(Long.parseLong(orgId));
        CustomAttributeCategory category = customDao.getCustomAttributeCategory(categoryId);

        if (org != null && category != null) {
            org.getCustomAttributeCategories().remove(category);
        }
        saveOrUpdate(org);
    }

    /**
     * Adds the category only if the organization's collection does not already contain it by
     * equals, and saves only when something was added.
     */
    @Override
    public void addCustomAttributeCategory(String orgId, CustomAttributeCategory category) {
        if (orgId != null && category != null) {
            Organization org = getOrganizationById(Long.parseLong(orgId));
            if (!org.getCustomAttributeCategories().contains(category)) {
                org.getCustomAttributeCategories().add(category);
                saveOrUpdate(org);
            }
        }
    }

    /**
     * First attached category with the external key, or null.
     */
    @Override
    public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long orgId, String externalKey) {
        Query query = getSession().createQuery(QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY).
            setParameter("orgId", Long.valueOf(orgId)).
            setString("externalKey", externalKey).
            setFetchSize(1).
            setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * First attribute with the external key under the organization's categories, or null.
     */
    @Override
    public Attribute getCustomAttributeByExternalKey(long orgId, String externalKey) {
        Query query = getSession().createQuery(QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY).
            setParameter("orgId", Long.valueOf(orgId)).
            setString("externalKey", externalKey).
            setFetchSize(1).
            setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * First custom field of the organization with the external key, or null.
     */
    @Override
    public CustomField getCustomFieldByExternalKey(long orgId, String externalKey) {
        Query query = getSession().createQuery(QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY).
            setParameter("orgId", Long.valueOf(orgId)).
            setString("externalKey", externalKey).
            setFetchSize(1).
            setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }


    /**
     * Does nothing unless both ids are given; the field is resolved through customDao and removed
     * through Organization.removeCustomField before saving.
     */
    @Override
    public void removeCustomField(String orgId, String customFieldId) {
        if (orgId != null && customFieldId != null) {
            Organization org = getOrganizationById(Long.parseLong(orgId));
            CustomField cField = customDao.getCustomField(customFieldId);
            org.removeCustomField(cField);
            saveOrUpdate(org);
        }
    }

    /**
     * Resolves each id against the organization's own fields. Fields still used by a dynamic
     * team's search criteria are kept and reported by name with the reason "DYNAMIC_TEAM"; the
     * rest are removed in one call and saved. For ids 5 and 7 with field 7 used by a team, field 5
     * is removed and the map holds field 7's name. The TreeSet needs CustomField to be comparable.
     */
    @Override
    public Map<String,String> removeCustomFields(String orgId, Collection<String> customFieldIds) {
        // Map of failed custom field names and the reason they failed
        Map<String,String> result = new HashMap<String,String> (); 
        if (orgId != null && customFieldIds != null && !customFieldIds.isEmpty()) {
            Organization org = getOrganizationById(Long.parseLong(orgId));
            Collection<CustomField> toBeRemoved = new TreeSet<CustomField>();
            for (String fieldId : customFieldIds) {
                CustomField cf = this.getCustomField(orgId, fieldId);
                if (dynamicTeamWithCustomFieldIdExists(cf)) {
                    result.put(cf.getName(), "DYNAMIC_TEAM"); // Dynamic team failure
                }
                else { // If no dynamic teams reference the custom field, delete it
                    toBeRemoved.add(cf);
                }
            }
            org.removeCustomFields(toBeRemoved);
            saveOrUpdate(org);
        }
        return result;
    }

    /**
     * Builds a count query over CustomFieldSearchCriterionImpl rows that reference the field; any
     * count above zero means a dynamic team still uses it.
     */
    private boolean dynamicTeamWithCustomFieldIdExists(CustomField field) {
        AlarmPointQueryBuilder alarmPointQueryUtil = new AlarmPointQueryBuilder();

        alarmPointQueryUtil.setEntityName("customFldCriterion");
        alarmPointQueryUtil.setUseAlias(false);
        alarmPointQueryUtil.setIncludeSelect(true);
        alarmPointQueryUtil.setEntityClass(CustomFieldSearchCriterionImpl.class);
        alarmPointQueryUtil.setHibernateSession(getSession());
        alarmPointQueryUtil.and("customFldCriterion.customField = :field");

        Query query = alarmPointQueryUtil.getCountQuery();
        query.setParameter("field", field);

        int result = ((Long) query.uniqueResult()).intValue();

        return (result != 0);
    }


    /**
     * Adds the field only when the organization exists, then saves the organization.
     */
    @Override
    public void addCustomField(String orgId, CustomField customField) {
        if (orgId != null && customField != null) {
            Organization org = getOrganizationById(Long.parseLong(orgId));
            if (org != null) {
                org.addCustomField(customField);
                saveOrUpdate(org);
            }
        }
    }

    /**
     * Attaches the predefined values to the field before adding it, so they are saved with the
     * organization.
     */
    @Override
    public void addCustomField(String orgId, CustomField customField, Collection<String> predefinedValues) {
        if (orgId != null && customField != null) {
            Organization org = getOrganizationById(Long.parseLong(orgId));
            if (org != null) {
                customField.addValues(predefinedValues);
                org.addCustomField(customField);
                saveOrUpdate(org);
            }
        }
    }


    /**
     * Scans the organization's custom fields and compares ids numerically; returns null when an id
     * is missing, the organization does not exist, or no field matches. The field id is parsed on
     * every pass, so a non-numeric id throws.
     */
    @Override
    public CustomField getCustomField(String orgId, String customFieldId) {
        CustomField result = null;

        if (orgId != null && customFieldId != null) {
            Organization org = getOrganizationById(Long.parseLong(orgId));

            if (org == null) {
                return result;
            }

            Collection<CustomField> fields = org.getCustomFields();

            for (CustomField field : fields) {
                if (field.getId() == Long.parseLong(customFieldId)) {
                    result = field;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Delegates to the subscription DAO when there is at least one event domain id.
     */
    @Override
    public void removeEventDomains(String orgId,
            Collection<String> eventDomainIds) {
        if (orgId != null && eventDomainIds != null && !eventDomainIds.isEmpty()) {
            subscriptionDAO.removeEventDomains(orgId, eventDomainIds);
        }
    }



    /**
     * Returns the managed copy produced by merge; the argument stays detached.
     */
    @Override
    public Organization mergeOrganization(Organization unmergedOrganization) {
        if (unmergedOrganization == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_ORG_MERGE));
        }
        return merge(unmergedOrganization);
    }

    /**
     * Returns the managed copy of the holiday; the argument stays detached.
     */
    @Override
    public OrgHoliday mergeOrgHoliday(OrgHoliday unmergedOrgHoliday) {
        if (unmergedOrgHoliday == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_HOLIDAY_MERGE));
        }
        return merge(unmergedOrgHoliday);
    }

    /**
     * Returns the managed copy of the time zone; the argument stays detached.
     */
    @Override
    public OrgTimeZone mergeOrgTimeZone(OrgTimeZone unmergedOrgTimeZone) {
        if (unmergedOrgTimeZone == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_TIMEZONE_MERGE));
        }
        return merge(unmergedOrgTimeZone);
    }

    /**
     * Returns the managed copy of the language; the argument stays detached.
     */
    @Override
    public OrgLanguage mergeOrgLanguage(OrgLanguage unmergedOrgLanguage) {
        if (unmergedOrgLanguage == null) {
            throw new AlarmPointInvalidArgumentException(LOG_PROXY.format(LogMessages.INVALID_LANGU_MERGE));
        }
        return merge(unmergedOrgLanguage);
    }

    /**
     * Treats a null count as zero.
     */
    @Override
    public int getSystemOrganizationCount() {
        Query query = getSession().createQuery(QUERY_COUNT_SYSTEM_ORGS);

        Long result = (Long) query.uniqueResult();

        if (result != null) {
            return result.intValue();
        }

        return 0;
    }

    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }

    public void setCustomDao(CustomDAO customDao) {
        this.customDao = customDao;
    }

    /**
     * All three arguments are required. Pass the id of the LDAP being edited so it is not counted
     * as its own duplicate.
     */
    @Override
    public boolean checkIfLDAPNameExists(Long companyId, String name, Long ldapId) {
        if (name == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL ldap name");
        }

        if (ldapId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL ldapId");
        }

        if (companyId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL companyId");
        }

        Query query = getSession().createQuery(QUERY_CHECK_IF_LDAP_NAME_EXISTS);
        query.setString("name", name);
        query.setParameter("orgId", companyId);
        query.setParameter("ldapId", ldapId);

        Long result = (Long) query.uniqueResult();

        return (result >= 1);
    }

    /**
     * True when at least one web credential of the organization uses the LDAP configuration.
     */
    @Override
    public boolean hasLDAPUsers(Long companyId, Long ldapId) {

        if (ldapId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL ldapId");
        }

        if (companyId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL companyId");
        }

        Query query = getSession().createQuery(QUERY_LDAP_USER_COUNT);
        query.setParameter("orgId", companyId);
        query.setParameter("ldapId", ldapId);

        Long result = (Long) query.uniqueResult();

        return (result >= 1);
    }

    /**
     * Both arguments are required; the organization identified by companyId is excluded from the
     * count so it does not clash with itself.
     */
    @Override
    public boolean checkIfCompanyNameExists(String companyName, Long companyId) {

        if (companyName == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL customHolidayId");
        }

        if (companyId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL companyId");
        }

        Query query = getSession().createQuery(QUERY_CHECK_IF_COMPANY_NAME_EXISTS);
        query.setParameter("org", companyId);
        query.setString("name", companyName);

        Long result = (Long) query.uniqueResult();

        return (result >= 1);
    }

    /**
     * The name must be non-empty and the device type and organization id present; the check
     * compares names ignoring case within the organization.
     */
    @Override
    public boolean checkIfOrgDeviceNameNameExists(String name,
                                                  DeviceType deviceType,
                                                  Long companyId) {
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL name");
        }

        if (deviceType == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL deviceType");
        }

        if (companyId == null) {
            throw new AlarmPointInvalidDataException("Cannot query a NULL companyId");
        }

        Query query = getSession().createQuery(QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS);
        query.setString("name", name);
        query.setParameter("orgId", companyId);

        Long result = (Long) query.uniqueResult();

        return (result != null && result >= 1);
    }
    
    /**
     * Device names that collide, ignoring case, with custom field names of the same organization.
     */
    @Override
    public List<String> getDuplicateDeviceCustomFieldNames(Long orgId) {
        Query query = getSession().createQuery(QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES).setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }
    
    /**
     * Persons linked to the LDAP configuration through their web credentials.
     */
    @Override
    public Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLdap) {
        Query query = getSession().createQuery(QUERY_GET_PERSONS_USING_ORG_LDAP).setParameter("ldapId", Long.valueOf(orgLdap.getId()));

        return HibernateCastUtil.list(query);
    }

    /**
     * Loads the organization whose id is the TEMPLATE_ORG_ID constant.
     */
    @Override
    public Organization getCompanyTemplate() {
        return getOrganizationById(Organization.TEMPLATE_ORG_ID);
    }
    
    /**
     * Loads the organization whose id is the TRIAL_PROMOTION_TEMPLATE_ORG_ID constant.
     */
    @Override
    public Organization getCompanyTrialPromotionTemplate() {
        return getOrganizationById(Organization.TRIAL_PROMOTION_TEMPLATE_ORG_ID);
    }
    
    /**
     * Runs a bulk update that turns single sign-on off on every organization row.
     */
    @Override
    public void disableSSOForAllCompanies() {
        Query query = getSession().createQuery(QUERY_DISABLE_SSO_FOR_ALL_ORGS);
        query.executeUpdate();
    }

    /**
     * Saves a single quota row through the inherited saveOrUpdate.
     */
    @Override
	public void saveOrUpdateOrgQuotas(OrgQuota newOrgQuota) {
        super.saveOrUpdate(newOrgQuota);
	}
    
    /**
     * Returns null when the organization has id 2 or 3, since the query excludes them.
     */
    @Override
    public OrgQuotas getOrgQuotaTotals(Organization organization) {
        Query q = getSession().createQuery(QUERY_GET_ORGQUOTA_TOTALS_BY_ORG);
    	q.setParameter("org", organization);
    	return (OrgQuotas) q.uniqueResult();
	}
    
    /**
     * One OrgQuotas per organization except ids 2 and 3, of any status.
     */
    @Override
    public List<OrgQuotas> getAllOrgQuotaTotals() {
        Query q = getSession().createQuery(QUERY_GET_ORGQUOTA_TOTALS);
        return HibernateCastUtil.list(q);
	}
  
    /**
     * Binds ACTIVE through OrganizationStatusUserType so the value is converted the same way the
     * mapped status column is.
     */
    @Override
    public List<OrgQuotas> getAllActiveOrgQuotas() {
        Query q = getSession().createQuery(QUERY_GET_ACTIVE_ORG_QUOTAS);
        Type custom = getSession().getTypeHelper().custom(OrganizationStatusUserType.class);
        q.setParameter("orgStatus", OrganizationStatus.ACTIVE, custom);
        return HibernateCastUtil.list(q);
	}

    /**
     * Replaces all response configurations of an event domain: a bulk delete removes the stored
     * rows, the flush pushes pending changes, then each old configuration is copied with a null id
     * so it is inserted as a new row when the domain is saved.
     */
    @Override
    public void saveOrUpdateDomain(EventDomainImpl eventDomain) {
        // bulk delete response configurations from the database for the domain id of the event domain object

        getSession().createQuery("delete from ResponseConfiguration where domain.id = :domainId")
                            .setParameter("domainId", Long.valueOf(eventDomain.getId()))
                            .executeUpdate();

        // flush any pending updates to ensure the above query persists

        getSession().flush();
        // The copies point at this event domain and carry over full text, short text, digit and
        // contribution; the old objects, whose rows were just deleted, are dropped with the old
        // set.
        Set<ResponseConfiguration> newSet = new HashSet<ResponseConfiguration>();
        for (ResponseConfiguration configuration : eventDomain.getResponseConfigurations()) {
            ResponseConfiguration copy = new ResponseConfiguration(null,
                                                                   eventDomain,
                                                                   configuration.getFullText(),
                                                                   configuration.getShortText(),
                                                                   configuration.getDigit(),
                                                                   configuration.getContribution());
            newSet.add(copy);
        }
        eventDomain.setResponseConfigurations(newSet);

        // save the event domain object so that the new response configurations get added back to the database

        getSession().saveOrUpdate(eventDomain);
    }

    /**
     * Returns null for a null name without querying; lowercases the name because the query lowers
     * only the stored side.
     */
    @Override
    public String getOrgCallInScriptName(String companyName){
        if (companyName == null) {
            return null;
        }
       
        Query query = getSession().createQuery(QUERY_CALLIN_SCRIPT_NAME);
        query.setString("companyname", companyName.toLowerCase());
        return (String)query.uniqueResult();
    }
    
    /**
     * Matches the current or temporary prefix; uniqueResult throws if the prefix matches more than
     * one organization.
     */
    @Override
	public String lookupCompanyName(String hostnamePrefix) {
        NullUtil.assertNotNull(hostnamePrefix, "hostnamePrefix");
        
        Query query = getSession().createQuery(QUERY_COMPANY_NAME_FROM_HOSTNAME);
        query.setString("hostnamePrefix", hostnamePrefix.toLowerCase());
        
        return NullUtil.nullCleanString((String)query.uniqueResult());
    }
    
    /**
     * Binds ACTIVE directly as the status parameter and returns null when no active organization
     * has the prefix.
     */
    @Override
	public Organization getActiveOrgByHostnamePrefix(String hostnamePrefix) {
    	NullUtil.assertNotNull(hostnamePrefix, "hostnamePrefix");
    	
    	Query query = getSession().createQuery(QUERY_GET_ORG_BY_HOSTNAME_PREFIX_AND_STATUS);
        query.setString("hostnamePrefix", hostnamePrefix.toLowerCase());
        query.setParameter("status", OrganizationStatus.ACTIVE);
        return (Organization)query.uniqueResult();
    }

    /**
     * Matches regardless of status; returns null when nothing matches.
     */
    @Override
    public Organization getOrgByHostnamePrefix(String hostnamePrefix) {
    	NullUtil.assertNotNull(hostnamePrefix, "hostnamePrefix");
    	
    	Query query = getSession().createQuery(QUERY_GET_ORG_BY_HOSTNAME_PREFIX);
        query.setString("hostnamePrefix", hostnamePrefix.toLowerCase());
        return (Organization)query.uniqueResult();
    }

    /**
     * An empty prefix is never in use and is not queried. A null organization id is replaced by -1
     * before binding. The prefix is trimmed here because the query does not trim.
     */
    @Override
	public boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long orgIdUpdatingCompany) {
    	NullUtil.assertNotNull(hostnamePrefix, "hostnamePrefix");

    	boolean inUse = false;
    	if(!hostnamePrefix.isEmpty()){
        	final long notSpecifiedOrgId = -1;
        	long orgIdForQuery;
        	
        	if(orgIdUpdatingCompany == null){
        		orgIdForQuery = notSpecifiedOrgId;
        	}
        	else{
        		orgIdForQuery = orgIdUpdatingCompany.longValue();
        	}
        	
    		Query query = getSession().createQuery(QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE);
            query.setParameter("org",  Long.valueOf(orgIdForQuery));
            query.setString("prefix", hostnamePrefix.trim());

            Long result = (Long) query.uniqueResult();

            inUse = (result != null && result >= 1);
    	}
    	
        return inUse;
	}

    /**
     * True when the organization has at least one active application with a REST message panel.
     */
    @Override
	public boolean checkIfFormsDeployedAsWebservice(long orgId) {
        Query query = getSession().createQuery(QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE);
        query.setParameter("orgId", Long.valueOf(orgId));
        
        Long result = (Long) query.uniqueResult();

        return (result != null && result >= 1);
	}
	
    /**
     * Returns the current hostname prefix lowercased, passed through NullUtil.nullCleanString.
     */
    @Override
    public String getHostnamePrefix(long orgId) {
        Query query = getSession().createQuery(QUERY_ORG_HOSTNAME_PREFIX);
        query.setLong("orgId", orgId);

        return NullUtil.nullCleanString((String) query.uniqueResult());
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOrgLanguageUsedInReb(Set<Long> orgLanguageIds) {
    	boolean isUsed = false;
    	
    	if (orgLanguageIds != null && !orgLanguageIds.isEmpty()) {
    	
    		String queryStr = QUERY_ORG_LANGUAGE_USED_IN_REB;
    		
    		queryStr = queryStr.replace(EMAIL_NOT_EMPTY, " AND EMAIL <> '' ");
    		queryStr = queryStr.replace(EMAIL_SUBJECT_NOT_EMPTY, " AND EMAIL_SUBJECT <> '' ");
    		queryStr = queryStr.replace(SMS_NOT_EMPTY, " AND SMS <> '' ");
    		
    		SQLQuery query = getSession().createSQLQuery(queryStr);
    		query.setParameterList("orgLanguageIds", orgLanguageIds);
    		
    		Number result = (Number) query.uniqueResult();
    		isUsed = result.longValue() > 0;
    	}
    	
        return isUsed;
    }
    
    /**
     * True when at least one organization has SAML enabled.
     */
    @Override
    public boolean isSAMLInUse() {
        Query q = getSession().createQuery(QUERY_IS_SAML_USED);
        Long result = (Long) q.uniqueResult();
        return result > 0;
    }
    
    /**
     * Removes references to the device names from the two tables that point at them.
     */
    @Override
    public void cascadeRemoveOrgDeviceNames(Collection<String> ids) {
        cascadeRemoveOrgDeviceNamesFromEntity("enh_msgs_dvc_filters", ids);
        cascadeRemoveOrgDeviceNamesFromEntity("sub_dmn_dvc_suprsd", ids);        
    }
    
    /**
     * Returns at once for an empty collection. Ids that do not parse are logged and skipped, and
     * the rest are deleted in one statement. The table name is concatenated into the SQL, so it
     * must come from the fixed names passed by cascadeRemoveOrgDeviceNames.
     */
    private void cascadeRemoveOrgDeviceNamesFromEntity(String entity, Collection<String> ids) {
        if(ids.isEmpty()) {
            return;
        }
        
        List<Long> parsedIds = new ArrayList<Long>(ids.size());
        
        for(String id : ids) {
            try {
                parsedIds.add(new Long(id));
            }
            catch(NumberFormatException e) {
                LOG_PROXY.getLogger().error("Cannot parse id " + id, e);
            }
        }
        getSession().createSQLQuery("delete from " + entity + " where org_dvc_name_id in (:ids)").setParameterList("ids", parsedIds).executeUpdate();
    }
    
    /**
     * Returns at once when no type names are given; otherwise clears the same two tables as
     * cascadeRemoveOrgDeviceNames.
     */
    @Override
    public void cascadeRemoveDeviceTypes(Long orgId, Collection<String> deviceTypeNames) {
        if(deviceTypeNames.isEmpty()) {
            return;
        }
        
        cascadeRemoveOrgDeviceTypesFromEntity("enh_msgs_dvc_filters", orgId, deviceTypeNames);
        cascadeRemoveOrgDeviceTypesFromEntity("sub_dmn_dvc_suprsd", orgId, deviceTypeNames);        
    }

    /**
     * Selects the organization's device name ids for the given type names in a subquery and
     * deletes the rows of the given table that point at them. The table name is concatenated,
     * while org id and type names are bound.
     */
    private void cascadeRemoveOrgDeviceTypesFromEntity(String entity,
                                                       Long orgId,
                                                       Collection<String> deviceTypeNames) {

        String sql = "delete from "
                + entity
                + " where org_dvc_name_id in "
                + "(select org_dvc_name_id "
                + "from org_dvc_names where org_id = :orgid and dvc_type in (:names))";

        getSession().createSQLQuery(sql)
                    .setParameter("orgid", orgId)
                    .setParameterList("names", deviceTypeNames)
                    .executeUpdate();
    }

    /**
     * Reads at most one row and returns its company id as a Long, or null when the conference is
     * unknown.
     */
    @Override
    public Long getCompanyIdByConferenceId(long conferenceId) {

        Query query = getSession().createSQLQuery(QUERY_GET_COMPANY_ID_BY_CONFERENCE)
                .setParameter("conferenceId", Long.valueOf(conferenceId))
                .setFetchSize(1)
                .setMaxResults(1);

        List<Number> list = HibernateCastUtil.list(query);

        return (list != null && !list.isEmpty() ? Long.valueOf(list.get(0).longValue()) : null);

    }
    
    /**
     * Counts recipients that use the device name and have DELETED_ID equal to -1.
     */
    @Override
    public int countDevicesUsingOrgDeviceName(long orgDeviceNameId) {
    	Query query = getSession().createSQLQuery(QUERY_CHECK_IF_ORG_DEVICE_IN_USE);
        query.setParameter("orgDeviceId", Long.valueOf(orgDeviceNameId));
        Number result = (Number) query.uniqueResult();
        return result.intValue();
    }

    /**
     * Bulk update of the status column by status name; objects already loaded in the session keep
     * the old status until reloaded.
     */
    @Override
	public void setOrganizationStatus(Organization organization, OrganizationStatus status) {
    	Query query = getSession().createQuery(QUERY_UPDATE_STATUS_ORGS);
    	query.setString("status", status.getName());
    	query.setParameter("orgId", Long.valueOf(organization.getId()));
    	query.executeUpdate();
    }
    
    public int getRetryTimes() {
		return retryTimes;
	}
    
    public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}
    
    /**
     * Cacheable lookup of the sender display name, passed through NullUtil.nullCleanString.
     */
    @Override
    public String getEmailSenderDisplayNameForOrganization(long orgId) {
   
        NullUtil.assertNotNull(orgId, "orgId");
        
        Query query = getSession().createQuery(QUERY_COMPANY_EMAIL_DISPLAY_NAME);
        query.setParameter("orgId", Long.valueOf(orgId));
        query.setCacheable(true);
        return NullUtil.nullCleanString((String)query.uniqueResult());
    }
    
	/**
	 * Returns null when no sender override has the call sid; uniqueResult throws if overrides of
	 * more than one organization share it.
	 */
	@Override
	public Organization getOrganizationByValidationSid(String validationCallSid) {
		Query query = getSession().createQuery(QUERY_COMPANY_VALIDATION_CALL_SID);
		query.setParameter("validationCallSid", validationCallSid); 
		return (Organization) query.uniqueResult();
	}
    
	/**
	 * Bulk delete of one sender override by id.
	 */
	@Override
	public void deleteOrgSenderOverride(long senderOverrideId) {
		Query query = getSession().createQuery(DELETE_SENDER_OVERRIDE_QUERY);
		query.setParameter("id", Long.valueOf(senderOverrideId)); 
		query.executeUpdate();	
	}
	
	/**
	 * Bulk delete of every sender override of the organization.
	 */
	@Override
	public void deleteAllOrgSenderOverrides(long orgId) {
		Query query = getSession().createQuery(DELETE_ALL_SENDER_OVERRIDES_QUERY);
		query.setParameter("org", Long.valueOf(orgId)); 
		query.executeUpdate();	
	}
	
	/**
	 * Records the provisioned caller id and resource sid on one override.
	 */
	@Override
    public void updateProvisionSenderOverride(long id, String callerId, String resourceSid) {
        Query query = getSession().createQuery(UPDATE_QUERY_COMPANY_PROVISION_CALL_SID);
        query.setParameter("resourceSid", resourceSid);
        query.setParameter("callerId", callerId);
        query.setParameter("id", Long.valueOf(id));
        query.executeUpdate();  
    }
    
    
    /**
     * Picks the 'Y' or 'N' update by the flag and applies it to one override.
     */
    @Override
    public void updateValidateSenderOverride(long id, boolean validated) {
        String queryStr = validated ? UPDATE_SET_VALIDATE_QUERY_SENDER_OVERRIDE : UPDATE_SET_INVALIDATE_QUERY_SENDER_OVERRIDE;
        Query query = getSession().createQuery(queryStr);
        query.setParameter("id", Long.valueOf(id)); 
        query.executeUpdate();  
    }

    /**
     * Records a custom caller id and the sid of its validation call, resetting the validated and
     * provisioned flags.
     */
    @Override
    public void updateCustomNumberSenderOverride(Long id, String callerId, String callSid) {
        Query query = getSession().createQuery(UPDATE_QUERY_COMPANY_CUSTOM_CALL_SID);
        query.setParameter("callSid", callSid);
        query.setParameter("callerId", callerId);
        query.setParameter("id", id);
        query.executeUpdate();  
    }
    
    /**
     * Cutoff is now minus 120000 ms; any row updated since then with undecided validation and a
     * call sid counts as a call in progress.
     */
    @Override
	public boolean hasValidationCallInProgress(Organization company) {
		Query query = getSession().createSQLQuery(GET_IN_PROGRESS_CALLER_ID_VALIDATION);
		final Date twoMinutesAgo = new Date(System.currentTimeMillis() - TWO_MINUTES);
		query.setParameter("maxValidationDuration", twoMinutesAgo); 
		query.setParameter("orgId", Long.valueOf(company.getId()));
		// "select 1" returns a row per match; only the first row is read.
		query.setMaxResults(1);
		return query.uniqueResult() != null;
	}
	
    /**
     * UUIDs of active organizations as text strings.
     */
    @Override
	public List<String> getAllActiveOrgUuids() {
		Query query = getSession().createSQLQuery(GET_ALL_ACTIVE_ORG_UUIDS);
		return HibernateCastUtil.list(query);
	}
	
    /**
     * Binds the UUID with PostgresUUIDType so the parameter matches the uuid column type; any
     * non-zero count means the UUID exists.
     */
    @Override
	public boolean organizationUuidExists(UUID customerId) {
		Query query = getSession().createSQLQuery(ORG_UUID_EXISTS);
		query.setParameter("customerId", customerId, new PostgresUUIDType());
		long result = ((Number)query.uniqueResult()).longValue();
		return result != 0;
	}

    /**
     * The aggregate query always returns one row, so reading the first element does not fail; the
     * value is null when the organization has neither a recorded response nor a login.
     */
    @Override
    public Date getLastActiveTime(long orgId) {

        List result = getSession()
                .createSQLQuery(IDLE_ORG)
                .setParameter("orgId", Long.valueOf(orgId))
                .list();

        return (Date) result.get(0);
    }
}
