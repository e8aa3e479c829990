/*
 * Reads and writes person records through Hibernate, using HQL for entity lookups and native SQL
 * for counts, exports, membership expansion and purging. Searches and pages are built as strings.
 * Builder methods append clauses and fill a name-to-value map, which addQueryParameters binds
 * afterwards. Each listing first runs a count from the same builder, so an empty result skips the
 * row query. Which persons a caller may see is decided inside these queries, from the caller's
 * administrative groups, permission grants and supervisor links. Web login goes through
 * authenticateWebUser, which calls resetUserLockOut, updateUserLockOut and isUserLockedOut in that
 * order against the organization's password policy, while several lookups switch the session's
 * ExcludeDeletedRecipients filter on around their query.
 */
package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.types.HibernatePostgresArrayLongType;
import com.mitebex.apex.dao.hibernate.types.RecipientCategoryUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.dao.hibernate.util.PropertyValueDAOUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointBadCredentialsException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PhoneCredential;
import com.mitebex.apex.model.PlaceSettingsUtil;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.OrgPasswordPolicy;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteStatus;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.content.ContentRecipient;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.PerformanceReportSortableField;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UserAttribute;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.AggregationUtil;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;
import com.quabelor.reb.services.properties.PropertyDAO;
import com.quabelor.reb.services.report.PerformanceReportSortingUtil;
import com.quabelor.reb.services.scenario.RebScenarioDAO;
import com.quabelor.reb.services.user.UserSortingUtil;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.LongType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Adds person-specific queries on top of RecipientSearchDAOImpl. getSession, get, merge,
 * saveOrUpdate, delete, flush, clear, findFirstBy, findByNamedParam, getHibernateUtil and
 * hasSupervisees are called here but not defined, so they come from that superclass chain.
 * Instances hold injected collaborators and no per-call state; every method works on the session
 * returned by getSession.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO  {

	/**
	 * Largest number of values bound to one IN parameter. queryInBatches, the excluded-id chunks
	 * of getPageOfPersons and the id buffer of getActivePersonsInDynamicTeam all split their input
	 * at this size, so 2500 names become three queries of 1000, 1000 and 500 values.
	 */
	private static final int LIST_LIMIT = 1000;

	/**
	 * Batch size used by findUsersForExport when it loads supervisors, roles, stakeholder flags,
	 * devices and custom fields; 2000 users are processed as batches of 999, 999 and 2.
	 */
	private static final int MAX_IN_CLAUSE_SIZE = 999;

	private static final int BUFFER_SIZE = 128;

	private static final String EXCLUDE_DELETED_RECIPIENTS_FILTER = "ExcludeDeletedRecipients";

	private static final String QUERY_FIND_PERSONS = "from com.mitebex.apex.model.Person p ";

	private static final String QUERY_FIND_USERS_NOT_IN_ORG =
		"select p from com.mitebex.apex.model.Person p " +
		" where p.organization != :org ";

	private static final String QUERY_FIND_BY_ROLE =
		"select distinct p from com.mitebex.apex.model.Person p " +
		", com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		"where ag in elements(p.administrativeGroups) " +
		"and :role in elements(ag.roles) ";
	
	private static final String QUERY_COUNT_SINGLE_ROLE_PERSON_BY_ROLE =
	        "select count(p) from PersonImpl p " +
	        "  join p.administrativeGroups ag where p.organization.id = :orgId " +
	        "  and ag.id = :roleId " +
	        "  and exists ( " +
	        "    select p1 " +
	        "    from PersonImpl p1 " +
	        "      join p1.administrativeGroups ag1 " +
	        "    where p1 = p " +
	        "    group by p1 " +
	        "    having count(p1) = 1 " +
	        " ) ";

	private static final String QUERY_COUNT_MERGED_ACCOUNT_PERSON =
		"select count(person) from com.mitebex.apex.model.Person person " +
		"  inner join person.administrativeGroups as ag " +
		"where ag in (" +
		"    select ag1 " +
		"    from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag1 " +
		"      inner join ag1.roles as role1 " +
		"    where role1.name = :role1)" +
		"   and ag in (" +
		"    select ag1 " +
		"    from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag1 " +
		"      inner join ag1.roles as role1 " +
		"    where role1.name = :role2)";

	private static final String QUERY_FIND_BY_TARGET_NAME =
		"from com.mitebex.apex.model.Person p where p.lowerTargetName = :lowerTargetName ";
	
	private static final String QUERY_FIND_BY_TARGET_NAME_IN_ORG =
		"from com.mitebex.apex.model.Person p " +
		"where p.lowerTargetName = :lowerTargetName " +
		"  and p.organization = :organization ";
	
	private static final String QUERY_FIND_BY_TARGET_NAME_IN_ORG_CASE_SENSITIVE =
		"from com.mitebex.apex.model.Person p " +
		"where p.targetName = :name " +
		"  and p.organization.id = :orgId ";

	private static final String QUERY_FIND_BY_TARGET_NAME_WITH_ORG =
			"from com.mitebex.apex.model.Person p " +
			"where p.lowerTargetName = :lowerTargetName " +
			"  and p.organization.id = :orgId ";
	
	private static final String QUERY_FIND_BY_ID = "from PersonImpl where id in (:match)";

	private static final String QUERY_FIND_BY_EXTERNAL_KEY =
			"select distinct p from PersonImpl p " +
			"  left join fetch p.webCredential wc " +
			" left join fetch p.phoneCredential pc" +
			" where p.externalKey = :externalKey and p.organization.id = :orgId ";

	/**
	 * Public alias names. The device export SQL in loadExportUserDeviceData selects the test
	 * status as "Valid" and the device status as "Status", and pivotEavRows copies those two
	 * columns into each device entry under these names.
	 */
	public static final String COL_TEST_STATUS = "Valid";

	public static final String COL_STATUS = "Status";

	private static final String QUERY_FIND_BY_UUID =
		"select distinct p from PersonImpl p " +
		"  left join fetch p.webCredential wc " +
		" left join fetch p.phoneCredential pc" +
		" where p.uuid = :uuid and p.organization.id = :orgId ";

	private static final String QUERY_AUTHENTICATE_WEB_CREDENTIALS_WITH_ORG =
		"from com.mitebex.apex.model.Person p " +
		" where p.webCredential.nameLower = :name " +
		" and p.organization.id = :orgId ";
	
	private static final String QUERY_AUTHENTICATE_TARGET_NAME_WITH_ORG =
		"from com.mitebex.apex.model.Person p " +
		" left join fetch p.proxyUsers ppu " + 
		" left join fetch p.mappedUsers pmu " + 
		" where p.lowerTargetName = :lowerTargetName " +
		" and p.organization.id = :orgId";

	private static final String QUERY_AUTHENTICATE_PHONE_CREDENTIALS_WITH_ORG =
		"from com.mitebex.apex.model.Person p " +
		" where p.phoneCredential.name = :user " +
		" and p.organization.id = :orgId ";

	private static final String QUERY_COUNT_ACTIVE_SYSTEM_PERSONS = 			
			"select count(p) from com.mitebex.apex.model.Person p ";
	
	private static final String QUERY_FIND_BY_ADMIN_GROUPS =
		"select distinct p from com.mitebex.apex.model.Person p " +
		",   com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		"where ag in elements(p.administrativeGroups) " +
		"  and ag in (:adminGroups) ";

	private static final String QUERY_FIND_BY_ADMIN_GROUP_IDS =
		"select distinct p from com.mitebex.apex.model.Person p " +
		",   com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		"where ag in elements(p.administrativeGroups) " +
		"  and ag.id in (:adminGroupIds) ";

	private static final String QUERY_ALL_GROUPS_BY_PERSON =
		"select tm.*, r.* from tm " +
		"  inner join recipients r on tm.tm_id=r.recipient_id where r.deleted_id = -1 " +
		"      and exists (select 1 from tm_mbrships m where tm.tm_id=m.tm_id and m.recipient_id = :userId)";
	
	/**
	 * Gets the groups and nested groups that a person belongs to.
	 * 
	 * It first gets all the groups that a persons belongs to 
	 * then gets all the groups that are in those groups.
	 */		
	private static final String QUERY_NESTED_GROUPS_BY_PERSON =
		"select distinct(tm.grp_id) as group_id from tm " +
			"left join tm_mbrships tm_mem on tm_mem.tm_id=tm.tm_id " +
			"where tm_mem.recipient_id in (" +
			"    select tm.grp_id" +
			"    from tm" +
			"    inner join recipients r on tm.tm_id=r.recipient_id" +
			"    where r.deleted_id = -1" +
			"    and exists (select 1 from tm_mbrships m where tm.tm_id=m.tm_id and m.recipient_id = :userId) " +
			")";
	
	   private static final String QUERY_ALL_GROUPS_BY_DEVICE =
			"select device.groupMemberships from com.mitebex.apex.model.Device as device where device.id in (:ids) ";

	private static final String QUERY_PERSONS_BY_SITE =
		"from com.mitebex.apex.model.Person p " +
		"where p.currentSite = :site ";

	private static final String QUERY_PERSONS_BY_PERMISSION =
		"select distinct person from com.mitebex.apex.model.PersonImpl as person, " +
		"     com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag, " +
		"     com.mitebex.apex.access.OrgRoleImpl as role, " +
		"     com.mitebex.apex.access.PermissionImpl as perm where " +
		"  person.organization = :org and " +
		"  ag in elements(person.administrativeGroups) and " +
		"  role in elements(ag.roles) and " +
		"  perm in elements(role.permissions) and " +
		"  perm.name = :permission ";
	
	private static final String QUERY_PERSON_HAS_PERMISSION =
	        "SELECT ag.id " +
	        "FROM PersonImpl p " +
	        " JOIN p.administrativeGroups as ag " +
	        " JOIN ag.roles as r " +
	        " JOIN r.permissions as perm" +
	        " WHERE p.targetName = :targetName" +
	        " AND perm.name = :permission" +
	        " AND p.organization.id = :orgId";

	private static final String QUERY_CHECK_IF_PHONE_LOGIN_EXISTS =
		" select count(p) from com.mitebex.apex.model.Person p " +
		"where p.phoneCredential.name = :phoneLogin " +
		"  and p.organization = :company " +
		" and p.id != :personId ";

	private static final String QUERY_CHECK_IF_WEB_LOGIN_EXISTS =
		" select count(p) from com.mitebex.apex.model.Person p " +
		"where upper(p.webCredential.name) = :webLogin " +
		"  and p.organization.id = :orgId " +
		" and p.id != :personId ";

	private static final String QUERY_CHECK_IF_WEB_LOGINS_EXIST =
			" select lower(p.webCredential.name) from com.mitebex.apex.model.Person p " +
			" where upper(p.webCredential.name) IN (:match) " +
			" and p.organization.id = :orgId ";

	private static final String QUERY_CHECK_IF_NON_DEVICE_TARGET_NAME_EXISTS =
			"select 1 from com.mitebex.apex.model.Recipient r where r.lowerTargetName = LOWER(:targetName) "+
			"  and r.organization.id = :orgId "+
			"  and r.deviceName is NULL "+
			"  and r.id != :id ";

	private static final String QUERY_PERSON_CUSTOM_VALUE =
			"select p.*, r.*\n" +
			"from persons p\n" +
			"  inner join recipients r on p.person_id=r.recipient_id\n" +
			"where r.deleted_id = -1\n" +
			"      and exists (\n" +
			"        select 1\n" +
			"        from person_cust_values c\n" +
			"        where p.person_id = c.person_id\n" +
			"          and c.person_cust_value_id = :customValueId \n" +
			"      )";

	private static final String QUERY_PERSON_BY_CUSTOM_VALUE =
			"select p from com.mitebex.apex.model.Person p where p.organization = :org "+
			"  and exists ("+
			"    select cv.id" +
			"     from com.mitebex.apex.model.CustomValueImpl cv" +
			"     where cv in elements(p.customValueMap)"+
			"       and lower(cv.customField.name) like lower(:fieldName)"+
			"       and lower(cv.value) like"+
			"         (case when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%'))"+
			"           when :operator = 'MATCHES' then lower(:fieldValue )"+
			"           when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue))"+
		    "           when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%'))"+
		    "         end)"+
			")";

	private static final String QUERY_PERSON_BY_ORG =
			"select p from com.mitebex.apex.model.Person p where p.organization = :org ";

	private static final String QUERY_COUNT_ACTIVE_ADMIN =
			"select count(p) from com.mitebex.apex.model.Person p " +
			",   com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
			"where ag in elements(p.administrativeGroups) " +
			"  and :role in elements(ag.roles) " +
			"  and p.id != :personId " +
			"  and p.status = :status ";

	private static final String QUERY_COUNT_ACTIVE_PERSON_BY_ORG =
		"SELECT count(*)  as personCount " +
		"FROM recipients " +
		"WHERE NOT exists " +
		"   ( " +
		"      SELECT 1 FROM persons_func " +
		"           INNER JOIN role ON persons_func.func_id = role.role_id " +
		"           INNER JOIN role_func ON role.role_id = role_func.role_id " +
		"           INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) " +
		"       WHERE recipients.recipient_id = persons_func.person_id " +
		"       AND recipients.org_id = role.org_id " +
		"       AND (org_func.name = 'SUPER' OR org_func.name = 'COMPANY') " +
		"   ) " +
		"AND recipients.org_id = :org_id " +
		"AND recipients.recipient_cat = 'PERSON' " +
		"AND recipients.deleted_id = -1";

	private static final String QUERY_COUNT_SUPER_ADMINS =
		"SELECT count(*) as personCount \n" +
		"FROM recipients \n" +
		"WHERE EXISTS(\n" +
		"    SELECT 1 \n" +
		"    FROM persons_func \n" +
		"     INNER JOIN role ON persons_func.func_id = role.role_id \n" +
		"     INNER JOIN role_func ON role.role_id = role_func.role_id \n" +
		"     INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) \n" +
		"     WHERE recipients.recipient_id = persons_func.person_id \n" +
		"         AND recipients.org_id = role.org_id \n" +
		"         AND org_func.name = :role \n" +
		"     ) \n" +
		"     AND recipients.org_id = 1 \n" +
		"     AND recipients.recipient_cat = 'PERSON' \n" +
		"     AND recipients.deleted_id = -1;";

	private static final String QUERY_COUNT_ACTIVE_PERSON =
		"SELECT org_id, count(recipient_id)  as personCount " +
		"FROM recipients " +
		"WHERE NOT exists " +
		"   ( " +
		"      SELECT 1 FROM persons_func " +
		"           INNER JOIN role ON persons_func.func_id = role.role_id " +
		"           INNER JOIN role_func ON role.role_id = role_func.role_id " +
		"           INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) " +
		"       WHERE recipients.recipient_id = persons_func.person_id " +
		"       AND recipients.org_id = role.org_id " +
		"       AND (org_func.name = 'SUPER' OR org_func.name = 'COMPANY') " +
		"   ) " +
		"AND recipients.recipient_cat = 'PERSON' " +
		"AND recipients.deleted_id = -1 " +
		"GROUP BY org_id";

	private static final String QUERY_DELETE_PERSON_PLACE_SETTINGS_BY_PERSONID =
        	"delete from PersonPlaceSettings pps where pps.personId = :personId";

	private static final String QUERY_PERSON_PlACE_SETTINGS_BY_PERSONID =
                "select pps from com.mitebex.apex.model.PersonPlaceSettings pps where pps.personId = :personId";

	private static final String FIRST_NAME_CRITERIA = " and lower(p.firstName) ";

	private static final String LAST_NAME_CRITERIA = "  and lower(p.lastName) ";

	private static final String USER_ID_CRITERIA = "  and p.lowerTargetName ";

	private static final String SITE_CRITERIA = "  and lower(p.currentSite.name) ";

	private static final String LANGUAGE_CRITERIA = "  and lower(p.preferredLanguage.language.name) ";

	private static final String TIMEZONE_CRITERIA = "  and lower(p.preferredTimezone.timeZone.name) ";

	private static final String LIKE_OPERATOR_CRITERIA =
		" like (case " +
		"    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) " +
		"    when :operator = 'MATCHES' then lower(:fieldValue) " +
		"    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) " +
		"    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) " +
		"    end)";

	// Failed logins since the reset time and since the last successful login
	private static final String PERSON_LOCKOUT_QUERY =
		"select distinct sa from com.mitebex.apex.model.SecurityAuditImpl sa " +
		"where sa.auditUsername = :userName " +
		"  and sa.org = :org " +
		"  and (sa.auditResult = 'UNSUCCESSFUL' or sa.auditResult = 'USER_LOCKED_OUT')" +
		"  and sa.auditTime > :resetTime " +
		"  and sa.auditTime > ( " +
		"    select max(sa2.auditTime) " +
		"      from com.mitebex.apex.model.SecurityAuditImpl sa2 " +
		"    where sa2.auditUsername = :userName " +
		"      and sa2.org = :org " +
		"      and sa2.auditResult = 'SUCCESSFUL') ";

	private static final String QUERY_PERSON_TARGET_NAME_IN_LIST =
		"select r.targetName from RecipientImpl r " +
		"where r.category='PERSON' and r.organization = :org " +
		"and r.lowerTargetName in (:match)";

	private static final String QUERY_PERSON_IN_LIST =
		"from PersonImpl p " +
		"where p.organization = :org and p.lowerTargetName in (:match)";

	private static final String QUERY_PERSON_WITH_ROLES_AND_DEVICES_IN_LIST =
		"select distinct p from PersonImpl p " +
		"left join fetch p.ownedDevices d " +
		"left join fetch d.deviceTimeframe " +
		"left join fetch p.administrativeGroups " +
		"left join fetch p.phoneCredential " +
		"left join fetch p.webCredential " +
		"where p.organization = :org and p.lowerTargetName in (:match)";

	private static final String PURGE_DELETED_PERSONS1 =
		"DELETE FROM PERSON_FAVORITES WHERE PERSON_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R " +
		"   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) " +
		"   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

	private static final String PURGE_DELETED_PERSONS2 =
		"DELETE FROM PERSON_SUPS WHERE SUP_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R " +
		"   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) " +
		"   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

	private static final String PURGE_DELETED_PERSONS3 =
		"DELETE FROM TMP_RPMT WHERE TMPER_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R " +
		"   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) " +
		"   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

	// Only deletes persons that are no longer referenced by any of the joined tables
	private static final String PURGE_DELETED_PERSONS4 =
		"DELETE FROM PERSONS WHERE PERSON_ID IN (SELECT r.RECIPIENT_ID FROM RECIPIENTS r " +
		"    LEFT JOIN CONTACT_SESSIONS ON (r.recipient_id = CONTACT_SESSIONS.PERSON_ID) " +
		"    LEFT JOIN DVC ON (r.recipient_id = DVC.PERSON_ID) " +
		"    LEFT JOIN ENH_MSG_MONITORS ON (r.recipient_id = ENH_MSG_MONITORS.PERSON_ID) " +
		"    LEFT JOIN ENH_MSG_RECIPIENTS ON (r.recipient_id = ENH_MSG_RECIPIENTS.RECIPIENT_ID) " +
		"    LEFT JOIN ENH_MSGS EM1 ON (r.recipient_id = EM1.HALTER_ID) " +
		"    LEFT JOIN ENH_MSGS EM2 ON (r.recipient_id = EM2.LAUNCHER_ID) " +
		"    LEFT JOIN EV_RECIPIENT_SO ON (r.recipient_id = EV_RECIPIENT_SO.RECIPIENT_ID) " +
		"    LEFT JOIN EVS_TML ON (r.recipient_id = EVS_TML.OWNER) " +
		"    LEFT JOIN FAST_ACCESS_SCENS ON (r.recipient_id = FAST_ACCESS_SCENS.PERSON_ID) " +
		"    LEFT JOIN FORM_PERMS ON (r.recipient_id = FORM_PERMS.PERSON_ID) " +
		"    LEFT JOIN IMPORTED_RECIPIENT ON (r.recipient_id = IMPORTED_RECIPIENT.RECIPIENT_ID) " +
		"    LEFT JOIN RECIP_RESP_STATS ON (r.recipient_id = RECIP_RESP_STATS.RECIP_ID) " +
		"    LEFT JOIN RECIPIENT_NTFN ON (r.recipient_id = RECIPIENT_NTFN.RECIPIENT_ID) " +
		"    LEFT JOIN SNS ON (r.recipient_id = SNS.LAST_UPDATE_RECIPIENT_ID) " +
		"    LEFT JOIN SNS_RECIPIENTS ON (r.recipient_id = SNS_RECIPIENTS.RECIPIENT_ID) " +
		"WHERE r.DELETED_ID != -1 AND r.RECIPIENT_CAT = 'PERSON' AND r.WHEN_UPDATED <= :date " +
		"    AND CONTACT_SESSIONS.PERSON_ID IS NULL AND DVC.PERSON_ID IS NULL " +
		"    AND ENH_MSG_MONITORS.PERSON_ID IS NULL " +
		"    AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL " +
		"    AND EM1.HALTER_ID IS NULL AND EM2.LAUNCHER_ID IS NULL " +
		"    AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL " +
		"    AND FAST_ACCESS_SCENS.PERSON_ID IS NULL AND FORM_PERMS.PERSON_ID IS NULL " +
		"    AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL " +
		"    AND RECIP_RESP_STATS.RECIP_ID IS NULL " +
		"    AND RECIPIENT_NTFN.RECIPIENT_ID is null " +
		"    AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL " +
		"    AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL)";

	private static final String PURGE_ORPHANED_RECIPIENTS =
		"DELETE FROM RECIPIENTS WHERE recipient_id IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R " +
		"   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID) " +
		"WHERE RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL)";

	// Average and maximum response times in minutes
	private static final String POSTGRES_AVG_MAX_STATS =
		" , coalesce(EXTRACT(EPOCH FROM avg(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as avgTTR " +
		" , coalesce(EXTRACT(EPOCH FROM max(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as maxTTR " +
		" , coalesce(EXTRACT(EPOCH FROM avg(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0, sum(0)) as avgFTTR " +
		" , coalesce(EXTRACT(EPOCH FROM max(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0, sum(0)) as maxFTTR ";

	private static final String QUERY_NUM_PERSONS =
		"SELECT  COUNT(DISTINCT recipient_id) as total " +
		"FROM retrieve_members(:recipientId) " +
		"WHERE recipient_cat = 'PERSON' AND person_deleted IS NOT TRUE";

	private static final String QUERY_PERSONS_FOR_RECIPIENT =
		"SELECT  DISTINCT recipient_id " +
		"FROM retrieve_members(:recipientId) " +
		"WHERE recipient_cat = 'PERSON' AND person_deleted IS NOT TRUE";

	private static final String QUERY_NUM_GROUP_TEAM_CONTAIN_RECIPIENT_NAME =
		"select count(distinct recipient_id) as total " +
		"FROM retrieve_members(:parentRecipientId) " +
		"WHERE name = :recipientName AND person_deleted IS NOT TRUE";

	private static final String QUERY_NUM_GROUP_TEAM_CONTAIN_RECIPIENT_ID =
		"select count(distinct recipient_id) as total " +
		"FROM retrieve_members(:parentRecipientIds) " +
		"WHERE recipient_id = :recipientId AND person_deleted IS NOT TRUE";

	private static final String QUERY_PERSONS_IN_DT =
		"SELECT recipient_id FROM retrieve_dynamic_team(CAST(:id AS BIGINT), CAST(NULL AS BIGINT[]), CAST(NULL AS TEXT))";

	private static final String QUERY_SUBSCRIPTION_NAMES_BY_OWNER =
		"select sb.name from subs sb " +
		"where sb.owner_id = :personId and sb.deleted_id = -1";

	private static final String QUERY_SUBSCRIPTION_NAMES_WITH_TARGET_OTHER_THAN_OWNER =
		"select sb.name from subs sb " +
		"join sub_recipients sr on sr.sub_id = sb.sub_id " +
		"join recipients r on r.recipient_id = sr.recipient_id " +
		"left outer join dvc d on sr.recipient_id = d.dvc_id " +
		"where sb.owner_id = :personId and r.recipient_id != :personId " +
		"and (d.person_id is null or d.person_id != :personId) " +
		"and sb.deleted_id = -1 " +
		"group by sb.name having count(*) >= 1";

	private static final String PLACE_HOLDER_IN_PERSON_IDS = "$PLACE_HOLDER_IN_PERSON_IDS$";

	private static final String QUERY_SUBSCRIPTION_NAMES_BY_OWNERS =
		"select pr.person_id, concat(concat(pr.first_name, ' '), pr.last_name) as person_name, sb.name " +
		"from subs sb join persons pr on sb.owner_id = pr.person_id " +
		"where sb.deleted_id = -1" + PLACE_HOLDER_IN_PERSON_IDS +
		" order by lower(pr.first_name), lower(pr.last_name), lower(sb.name)";


    private static final String QUERY_RECIPIENTS_FOR_FILL_COUNT_BY_RECIPIENT_IDS =
            "select rp.recipient_id as recipientId, rp.target_name as targetName, rp.recipient_cat as recipientCategory from recipients rp " +
                    "where recipient_id in (:recipientIds)";

    /**
     * Password status labels written into the "Password Status" column of the user export. No web
     * credential gives Unset, an expired credential gives Expired, and any other credential gives
     * Current.
     */
    private static final String EXPIRED = "Expired";
    private static final String CURRENT = "Current";
    private static final String UNSET = "Unset";
    private static final String QUERY_CHECK_IF_RECIPEINT_IS_PERSON =
            "SELECT count(*) FROM recipients WHERE recipient_id=:recipientId AND recipient_cat='PERSON' AND deleted_id=-1";

    private static final String DELETE_REFRESH_TOKEN_BY_PERSON_ID = "DELETE FROM oauth_refresh_tokens WHERE person_id = ? AND client_id = 'mobileapi'";

    private static final String PERFORMANCE_REPORT_NAMES_QUERY = "SELECT id, firstName, lastName, lowerTargetName, currentSite.name, status " +
            "from PersonImpl where id in (:ids)";

    private static final String SELECT_LOGIN_USER = "SELECT DISTINCT recipient_id AS userId, uuid, cast(org_uuid as text) " +
            "FROM recipients WHERE recipient_id = :recipient_id AND recipient_cat='PERSON' " +
            "AND deleted_id=-1";

    private static final String SELECT_GLOBAL_VACANCY = "from com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl "
            + "WHERE replacement IS NULL AND vacationer.id = :personId";

    private static final String SELECT_GROUP_COVERAGE_VACANCY = "from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl "
            + "WHERE replacement IS NULL AND vacationer.id = :personId AND coverage.id = :groupId";

    /**
     * Static, so it is shared by every instance and every session in the JVM; ConcurrentHashMap
     * lets threads serving different tenants read and fill it at the same time. Keys are tenant
     * identifiers, with the empty string standing for a session that has none.
     */
    protected static ConcurrentHashMap<String, Integer> superAdminCount = new ConcurrentHashMap<String, Integer>();
    /**
     * Formats the LogMessages keys into the text of the exceptions thrown by the validation guards
     * in this class.
     */
    private final LogProxy logProxy = new LogProxy(this.getClass());

    /**
     * Collaborators injected through the setters below. deletePerson dereferences subscriptionDAO,
     * scenarioDAO, scheduledMessagingService and messagePanelRecipientDAO without checks, so those
     * must be set before it runs; only rebScenarioDAO is treated as optional there.
     */
    private GroupDAO groupDao;
    private TeamDAO teamDao;
    private CustomDAO customDao;
    private SubscriptionDAO subscriptionDAO;
    private ScenarioDAO scenarioDAO;
    private ScheduledMessagingService scheduledMessagingService;
    private PropertyDAO propertyDAO;
    private MessagePanelRecipientDAO messagePanelRecipientDAO;
    private RebScenarioDAO rebScenarioDAO;

    /**
     * Turns each row of the login-data query into a CurrentLoggedInUser. The row holds the
     * recipient id, the person's uuid and the organization uuid as text, in that order. The
     * transformer keeps no state and is static, so one instance serves all sessions.
     */
    private static final ResultTransformer currentLoggedInUserTransformer = new ResultTransformer() {
        private static final long serialVersionUID = 1395345128126456034L;

        @Override
        public Object transformTuple(Object[] values, String[] aliases) {
            // The organization uuid column may be null; the user then carries a null organization
            // uuid, and UUID.fromString is never called with null.
            UUID orgUuid = null;
            if (values[2] != null) {
                orgUuid = UUID.fromString(values[2].toString());
            }
            // Reading the id through toString accepts whatever numeric class the driver returns,
            // e.g. a BigInteger 42 becomes Long 42. A null id or person uuid would throw here.
            return new CurrentLoggedInUser(
                    Long.valueOf(values[0].toString()), UUID.fromString(values[1].toString()), orgUuid
            );
        }

        @SuppressWarnings("rawtypes")
        @Override
        public List<CurrentLoggedInUser> transformList(List collection) {
            // Tuples are already converted one at a time, so the list is passed through unchanged.
            return collection;
        }
    };

    /**
     * This code pivots (turns rows into columns) EAV values.
     *
     * 1. Groups rows by the value of the transposedEntities column.
     * 2. Maps the fieldEntriesSecondary value to the fieldEntriesMeasurement value.
     * 3. Copies each column of attributeValCopies under its name prefixed by the fieldEntriesSecondary value.
     */
    private static Map<String, Map<String, String>> pivotEavRows(
            List<Map<Object, String>> rowsList,
            String transposedEntities,
            String fieldEntriesSecondary,
            String fieldEntriesMeasurement,
            List<String> attributeValCopies) {
        // Result keyed by the entity id as a string; each value is the flattened attribute map for
        // one entity, built from all of that entity's rows.
        Map<String, Map<String, String>> pivotedRows = new HashMap<String, Map<String, String>>();

        for (Map<Object, String> row : rowsList) {
            Object rawId = row.get(transposedEntities);
            // A row with no id cannot be assigned to an entity and is skipped.
            if (rawId == null || rawId.toString().isEmpty()) {
                continue;
            }
            String id = rawId.toString();

            String k = row.get(fieldEntriesSecondary);
            // A row without a key column is dropped entirely, including the extra columns it would
            // have copied.
            if (k == null || k.isEmpty()) {
                continue;
            }
            // The measurement may be null and is then stored as a null value under the key.
            String v = row.get(fieldEntriesMeasurement);

            // Reuses the map already built for this id, so several rows (e.g. one per device)
            // merge into one entity. A repeated key in a later row overwrites the earlier value
            // and its copied columns.
            Map<String, String> entity = pivotedRows.get(id);
            if (entity == null) {
                entity = new HashMap<String, String>();
            }

            entity.put(k, v);

            // Each extra column is stored under the key, a space and the column name with
            // underscores turned to spaces. Example: row {person_id 7, name "Work Email", address
            // "x", Status "Active", Valid "Tested"} with copies [Status, Valid] gives entity "7" →
            // {"Work Email": "x", "Work Email Status": "Active", "Work Email Valid": "Tested"}.
            for (String col : attributeValCopies) {
                entity.put(
                        k + " " + col.replace('_', ' '),
                        row.get(col)
                );
            }

            // Put back on every row; for an id already present this stores the same map again.
            pivotedRows.put(id, entity);
        }
        return pivotedRows;
    }

    public PropertyDAO getPropertyDAO() {
        return propertyDAO;
    }

    public void setPropertyDAO(PropertyDAO propertyDAO) {
        this.propertyDAO = propertyDAO;
    }

    /**
     * Loads by primary key and never returns null. A missing id raises the user-does-not-exist
     * exception, so callers that test the result for null never reach that branch.
     */
    @Override
    public Person getPerson(long personId) {
        // get is keyed on PersonImpl, the mapped entity class behind the Person interface.
        Person person = get(PersonImpl.class, personId);
        if (person == null){
            throw new AlarmPointUserDoesNotExistException(getLogProxy().format(LogMessages.INVALID_PERS));
        }
        return person;
    }

    /**
     * findFirstBy takes the query followed by alternating parameter names and values. The fetch
     * joins load both credentials in the same statement, and distinct collapses the repeated rows
     * those joins can produce.
     */
    @Override
    public Person getPersonByExternalKey(long orgId, String externalKey) {
        // in this method we do "fetch eagerly" on webCredentials and phoneCredentials
        return (Person) findFirstBy("select distinct p from PersonImpl p " +
                "  left join fetch p.webCredential wc " +
                " left join fetch p.phoneCredential pc" +
                " where p.externalKey = :externalKey and p.organization.id = :orgId ", "externalKey", externalKey, "orgId", orgId);
    }

    /**
     * Same shape as the external-key lookup, matched on the uuid column within one organization.
     */
    @Override
    public Person getPersonByUuid(long orgId, String uuid) {
        // in this method we do "fetch eagerly" on webCredentials and phoneCredentials
        return (Person) findFirstBy("select distinct p from PersonImpl p " +
                "  left join fetch p.webCredential wc " +
                " left join fetch p.phoneCredential pc" +
                " where p.uuid = :uuid and p.organization.id = :orgId ", "uuid", uuid, "orgId", orgId);
    }

    @Override
    public Person mergePerson(Person unmergedPerson) {
        return merge(unmergedPerson);
    }

    @Override
    public WebCredential mergeWebCredential(WebCredential cred) {
        return merge(cred);
    }

    /**
     * Removes a person's web credential. The person is reloaded by id rather than trusting the
     * passed instance, so a missing id throws before anything changes.
     */
    @Override
    public void deleteWebCredentialFromPerson(Person person) {
        Person oldUser = this.getPerson(person.getId());
        WebCredential oldCredential = oldUser.getWebCredential();
        // The reference is cleared and saved before the credential is deleted, so the person no
        // longer points at the credential row when the delete is issued.
        oldUser.setWebCredential(null);
        saveOrUpdate(oldUser);
        // A person without a web credential is still saved and flushed; there is just nothing to
        // delete.
        if(oldCredential != null) {
            delete(oldCredential);
        }
        // Writes the update and the delete to the database before returning.
        flush();
    }

    /**
     * Counts persons in the caller's organization whose user id, first name or last name contains
     * every space-separated term. For non-admins the count is limited to persons they may use or
     * supervise. Example: "ab cd" binds term0 "ab" and term1 "cd", and both must match one of the
     * three fields.
     */
    @Override
    public int countWithMatchingTerm(Person person, String term) {
        // LIKE wildcards in the user's input are escaped so they match literally; the generated
        // HQL declares backslash as the escape character.
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        // Split on single spaces, so two consecutive spaces yield an empty term, which turns into
        // '%%' and matches every row.
        String[] termParts = escapedTerm.split(" ");
        String hql =
                "select count(*) " + buildFindWithMatchingTermHqlQuery(termParts, person);

        Query q = getSession().createQuery(hql);

        q.setParameter("org", person.getOrganization());

        // The two permission parameters exist in the HQL only under the same non-admin condition
        // tested in buildFindWithMatchingTermHqlQuery. Both places must change together, or the
        // bind fails.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin())
        {
            q.setParameter("loggedInUserId", person.getId());
            q.setParameter("requiredPermission", "Use Person");
        }

        for(int i = 0; i < termParts.length; i++) {
            q.setString("term" + i, termParts[i]);
        }

        // count(*) returns a single row; summing the iterator just reads that value as an int.
        int count = 0;
        Iterator<Number> it = HibernateCastUtil.iterate(q);
        while(it.hasNext()) {
            count += it.next().intValue();
        }

        return count;
    }

    /**
     * Defaults the required inter-role grant to "Use Person".
     */
    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit, OrderByType orderByType) {
        return findWithMatchingTerm(person,term,Collections.singletonList("Use Person"), limit,orderByType);
    }
    
    /**
     * Same search with the "Use Person" grant and natural ordering by person name.
     */
    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit) {
        return findWithMatchingTerm(person,term,Collections.singletonList("Use Person"), limit,OrderByType.NATURAL);
    }
    
    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term,List<String> requiredInterRolePerms, int limit, OrderByType orderByType)
    {
        return findWithMatchingTermAndPermissions(person, term, requiredInterRolePerms, limit, null, orderByType);
    }

    /**
     * Restricts a non-admin caller to themselves and their supervisees. A blank permission becomes
     * null, which means no per-person permission filter.
     */
    @Override
    public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person person, String term, int limit, String permission, OrderByType orderByType)
    {
        ArrayList<String> permissions = null;
        if(StringUtils.isNotBlank(permission)) {
            permissions = new ArrayList<String>(Collections.singletonList(permission));
        }

        // The last argument switches the core search into self-and-supervisees mode, where the
        // inter-role grant list is never bound.
        return findWithMatchingTermAndPermissions(person, term, null, limit, permissions, orderByType, true);
    }

    @Override
    public List<PersonDTO> findWithMatchingTermAndPermissions(Person person, String term, List<String> requiredInterRolePerms, int limit, List<String> permissions, OrderByType orderByType) {
        return findWithMatchingTermAndPermissions(person, term, requiredInterRolePerms, limit, permissions, orderByType, false);
    }
    
    /**
     * Core typeahead search. It starts from the text of the named native query
     * QUERY_TYPEAHEAD_USER, appends visibility, permission and term conditions with AND, then adds
     * an ORDER BY. The named query must therefore end inside a WHERE clause and expose aliases p
     * and r, an orgId parameter and a person_name column. It must also return id at index 0 and
     * user id, first name, last name, status, site, time zone and language at indices 2 to 8.
     */
    private List<PersonDTO> findWithMatchingTermAndPermissions(Person person, String term,List<String> requiredInterRolePerms, int limit, List<String> permissions, OrderByType orderByType ,boolean onlySelfAndSupervisees) {

        // An absent or empty list falls back to the "Use Person" grant, so the non-admin clause
        // never binds an empty IN list.
        if (requiredInterRolePerms == null || requiredInterRolePerms.isEmpty()) {
            requiredInterRolePerms = Collections.singletonList("Use Person");
        }

        // Escaping happens before splitting, so escape characters stay attached to the term they
        // belong to.
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        String[] termParts = escapedTerm.split(" ");
        // getQueryString returns only the SQL text; parameters are bound later on the new SQLQuery
        // built from the extended text.
        String hql = getSession().getNamedQuery("QUERY_TYPEAHEAD_USER").getQueryString();

        // Company and super admins get no visibility clause and see every person of the
        // organization who matches the terms.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin()) {

            // True when some role of the logged-in user has a grant named in
            // requiredInterRolePerms whose target role is one of p's roles.
            String hasRequiredRolePermission = " EXISTS "
                    + "  (SELECT 1 "
                    + "  FROM persons_func pf "
                    + "  INNER JOIN role_perm_grants rpg ON rpg.src_role_id=pf.func_id "
                    + "  INNER JOIN role_perms rp ON rpg.role_perm_id = rp.role_perm_id "
                    + "  WHERE  pf.person_id = :loggedInUserId "
                    + "  AND rp.name in (:requiredInterRolePerms) "
                    + "  AND (rpg.target_role_id IN "
                    + "    (SELECT pf1.func_id "
                    + "    FROM persons_func pf1 "
                    + "    WHERE p.person_id=pf1.person_id "
                    + "    )) "
                    + "  ) ";

            String isMyself =  ":loggedInUserId = p.person_id ";
            // True when the logged-in user is listed among p's supervisors in person_sups.
            String isUserISupervise = ":loggedInUserId IN "
                    + "  (SELECT ps.sup_id "
                    + "  FROM person_sups ps "
                    + "  WHERE p.person_id=ps.person_id "
                    + "  )";

            // Self-and-supervisees mode ignores role grants entirely; the default mode accepts
            // either a role grant or supervision.
            if(onlySelfAndSupervisees) {
                hql = hql + " AND (" + isMyself + " OR " + isUserISupervise + ") ";
            } else {
                hql = hql + " AND (" + hasRequiredRolePermission + " OR " + isUserISupervise + ") ";
            }
        }
        // Independent of who is asking: p itself must hold a role whose organization function
        // carries one of the named permissions. This clause applies to admins as well.
        if(permissions != null && !permissions.isEmpty()) {
            String hasPermission = " AND (EXISTS "
                    + "  (SELECT 1 "
                    + "  FROM PERSONS_FUNC pf "
                    + "  INNER JOIN ROLE r "
                    + "  ON pf.FUNC_ID=r.ROLE_ID "
                    + "  INNER JOIN ROLE_FUNC rf "
                    + "  ON r.ROLE_ID=rf.ROLE_ID "
                    + "  INNER JOIN ORG_FUNC_PERMS ofp "
                    + "  ON rf.ORG_FUNC_ID=ofp.ORG_FUNC_ID "
                    + "  INNER JOIN PERMS perm "
                    + "  ON ofp.PERM_ID=perm.PERM_ID "
                    + "  WHERE pf.PERSON_ID = p.PERSON_ID AND perm.NAME IN (:permissions) "
                    + "  )) ";
            hql += hasPermission;
        }

        // Three ORDER BY pieces. The CASE expressions start with FALSE so that every term can be
        // appended with a leading OR.
        String orderBy = " ORDER BY ";
        String exactMatchTerms = "CASE WHEN (FALSE ";
        String leftPrefixTerms = "CASE WHEN (FALSE ";

        for(int i = 0; i < termParts.length; i++)
        {
            // Each term adds its own AND, so every term must appear in the user id, first name or
            // last name.
            hql = hql +
                    "             and (r.target_name_lower like lower((('%' ||:term"+ i + ")||'%')) "+
                    "          or upper(p.first_name) like upper((('%'||:term"+ i + ")||'%')) "+
                    "          or upper(p.last_name) like upper((('%' ||:term"+ i + ")||'%')))";

            // Exact equality on any of the three fields for any term scores 1 in the first sort
            // key.
            exactMatchTerms += "OR r.target_name_lower = lower(:term" + i + ") "
                    + "OR upper(p.first_name) = upper(:term" + i + ") "
                    + "OR upper(p.last_name) = upper(:term" + i + ") ";
            // A field that starts with any term scores 1 in the second key. Example for term
            // "ann": "Ann" sorts first, "Annette" second and "Joann" after both, each group then
            // by person_name.
            leftPrefixTerms += "OR r.target_name_lower LIKE lower(:term" + i + ") || '%' "
                    + "OR upper(p.first_name) LIKE upper(:term" + i +") || '%' "
                    + "OR upper(p.last_name) LIKE upper(:term" + i + ") || '%' ";
        }

        // Closing each CASE with DESC puts rows scoring 1 ahead of rows scoring 0.
        exactMatchTerms += ") THEN 1 ELSE 0 END DESC";
        leftPrefixTerms += ") THEN 1 ELSE 0 END DESC";

        // Relevancy order sorts by exact matches, then prefix matches, then name; any other order
        // type sorts by name alone.
        if (orderByType == OrderByType.RELEVANCY) {
            orderBy += exactMatchTerms + ", " + leftPrefixTerms + ", person_name ";
        } else {
            orderBy += " person_name ";
        }

        // The order clause is appended last because the term loop above has extended hql after the
        // visibility clauses.
        SQLQuery q = getSession().createSQLQuery(hql + orderBy);

        // A limit of zero or less returns all matches.
        if(limit > 0) {
            q.setMaxResults(limit);
        }

        // Binds the organization for the named query's own condition; it is required in every
        // mode.
        q.setParameter("orgId", person.getOrgId());

        // Same admin test as when the SQL was built, so :loggedInUserId is bound exactly when the
        // visibility clause uses it.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin())
        {
            q.setParameter("loggedInUserId", person.getId());

            // The grant list is bound only when the SQL contains it, which is the non-admin
            // default mode.
            if(!onlySelfAndSupervisees)
                q.setParameterList("requiredInterRolePerms",requiredInterRolePerms );
        }

        if(permissions != null && !permissions.isEmpty()) {
            q.setParameterList("permissions", permissions);
        }

        // Binds term0 to termN in the same order they were appended.
        for(int i = 0; i < termParts.length; i++)
        {
            q.setString("term" + i, termParts[i]);
        }

        List<PersonDTO> persons = new ArrayList<PersonDTO>();
        List<Object[]> results = HibernateCastUtil.list(q);
        for (Object[] result : results) {
            Long id;

            // The id column arrives as BigDecimal or BigInteger depending on how the driver maps
            // the numeric type; any other class raises ClassCastException. Index 1 is not read.
            if(result[0] instanceof BigDecimal)
                id =((BigDecimal) result[0]).longValue();
            else
                id =((BigInteger) result[0]).longValue();
            String userId       = (String) result[2];
            String firstName    = (String) result[3];
            String lastName     = (String) result[4];
            // Status goes through toString, so a null status would throw here.
            String status       = result[5].toString();
            String site         = (String) result[6];
            String timeZoneName = (String) result[7];
            String languageName = (String) result[8];

            persons.add(new PersonDTO.Builder().withId(id).withUserId(userId).withFirstName(firstName).withLastName(lastName).withStatus(status).withSite(site).withTimeZoneName(timeZoneName).withLanguageName(languageName).build());
        }

        return persons;
    }

    /**
     * Builds the FROM and WHERE part used by countWithMatchingTerm. Left joins keep persons who
     * have no site, time zone or language.
     */
    private String buildFindWithMatchingTermHqlQuery(String[] termParts, Person person) {
        String hql =
                "from com.mitebex.apex.model.Person as p " +
                        "left join p.currentSite as site " +
                        "left join p.preferredTimezone as zone " +
                        "left join zone.timeZone as tz " +
                        "left join p.preferredLanguage as plang " +
                        "left join plang.language as lang " +
                        "where p.organization = :org ";

        // Non-admins see a person when one of their own administrative groups has a grant of
        // :requiredPermission whose target group is among that person's groups, or when they are
        // one of the person's supervisors.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin())
        {
            hql +=
                    "and ( exists " +
                            "(select 1 from com.mitebex.apex.model.Person as loggedInUser " +
                            "inner join loggedInUser.administrativeGroups as groups " +
                            "inner join groups.permissionGrants as grants " +
                            "inner join grants.permission as permission " +
                            "where loggedInUser.id = :loggedInUserId and permission.name = :requiredPermission " +
                            "and grants.targetAdminGroup in elements(p.administrativeGroups)) " +
                            "or (:loggedInUserId in (elements(p.supervisors))) " +
                            ")";
        }

        for(int i = 0; i < termParts.length; i++)
        {
            // Same three-field match as the native typeahead search, with an explicit backslash
            // escape so that escaped terms match %, _ and backslash literally.
            hql +=	"and (" +
                    "p.lowerTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '" + "\\" + "' or " +
                    "upper(p.firstName) like upper(concat(concat('%', :term" + i + "), '%'))  escape '" + "\\" + "' or " +
                    "upper(p.lastName) like upper(concat(concat('%', :term" + i + "), '%'))  escape '" + "\\" + "')  ";
        }
        return hql;
    }

    /**
     * When the filter names a supervisor, that supervisor replaces the caller, so the count covers
     * the supervisor's supervisees. The count is over distinct person ids.
     */
    @Override
    public int countUsers(Person person, UsersFilter filter, boolean populateTzLang) {
        Map<String, Object> queryParameterMap = new HashMap<String, Object>();

        if (filter.getSupervisorId() != null) {
            person = getPerson(filter.getSupervisorId());
        }

        // The builder fills queryParameterMap while it produces the text, so addQueryParameters
        // must run on the query built from that same text.
        String hql = "select count(distinct pn.id) " + buildFindUsersHqlQuery(person, filter, queryParameterMap, populateTzLang);

        Query q = getSession().createQuery(hql);
        addQueryParameters(q, queryParameterMap);

        int count = 0;
        Iterator<Number> it = HibernateCastUtil.iterate(q);
        while (it.hasNext()) {
            count += it.next().intValue();
        }

        return count;
    }

    /**
     * Counts persons with response statistics that match the report filter, with the same
     * supervisor substitution as countUsers.
     */
    @Override
    public int findUserPerformanceReportCount(Person person, UserPerformanceReportFilter filter) {
        Map<String, Object> queryParameterMap = new HashMap<String, Object>();
        if (filter.getSupervisorId() != null) {
            person = getPerson(filter.getSupervisorId());
        }

        // The count uses the same builder as generateUserPerformanceReport, so the total and the
        // page cover the same persons.
        String hql = "select count(distinct pn.id) " + buildFindUserPerformanceReportHqlQuery(person, filter, queryParameterMap);

        Query q = getSession().createQuery(hql);
        addQueryParameters(q, queryParameterMap);

        int count = 0;
        Iterator<Number> it = HibernateCastUtil.iterate(q);
        while (it.hasNext()) {
            count += it.next().intValue();
        }

        return count;
    }

    /**
     * Binds every entry of a parameter map produced by the HQL builders. Every key must name a
     * parameter in the query text, since Hibernate rejects unknown names.
     */
    private void addQueryParameters(Query q, Map<String,Object> queryParameterMap) {
        for (Map.Entry<String, Object> e : queryParameterMap.entrySet()) {
            if (e.getValue() instanceof Date) {
                // Dates, such as the report start and end dates, are bound through
                // TimestampUTCUserType rather than an inferred type.
                q.setParameter(e.getKey(), e.getValue(), TimestampUTCUserType.INSTANCE);
            } else if (e.getValue() instanceof Long) {
                // Ids are bound as numbers: Hibernate 5.6 types :personId in ":personId in
                // elements(pn.supervisors)" as a person and cannot read an id from a Long.
                q.setParameter(e.getKey(), e.getValue(), LongType.INSTANCE);
            } else {
                // Everything else, e.g. the Organization entity or search strings, is bound with a
                // type Hibernate infers.
                q.setParameter(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Returns one page of the user list. Like the other listings it counts first with the same
     * builder, and it returns an empty BufferedResults without running the row query when nothing
     * matches.
     */
    @Override
    public BufferedResults<PersonDTO> findUsers(int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person, UsersFilter filter, boolean populateLang) {

        // The substitution happens before counting and again inside countUsers; both resolve the
        // same id to the same supervisor.
        if (filter.getSupervisorId() != null)
        {
            person = getPerson(filter.getSupervisorId());
        }

        int totalSize = countUsers(person, filter, populateLang);

        if (totalSize == 0) {
            return new BufferedResults<PersonDTO>();
        }

        Map<String, Object> queryParameterMap = new HashMap<String, Object>();

        // Column positions fixed here are read by index below: uuid 0, id 1, full name 2 (not
        // read), user id 3, first 4, last 5, site 6, last login 7, time zone name 8, person zone
        // id 9, site zone id 10, externally owned 11, status 12, and language 13 when requested.
        StringBuilder hql = new StringBuilder("select str(pn.uuid), pn.id,  concat(concat(pn.firstName, ' '), pn.lastName) as col_0_0_, " +
                " pn.targetName as TARGET_NAME, " + //target_name
                " pn.firstName as FIRST_NAME, pn.lastName as LAST_NAME, " + //first and last names
                " st.name as SITE_NAME, pn.lastLogin as LAST_LOGIN," +
                " tz.name as TIME_ZONE_NAME, tz.ID as PERSON_TZ, sttz.ID as SITE_TZ," +
                " pn.externallyOwned," +
                " pn.status ");

        // The language column here and the lang join in buildFindUsersHqlQuery use the same flag.
        // Enabling one without the other breaks either the query or the index 13 read.
        if (populateLang) {
            hql.append(", lang.name AS LANG_NAME");
            hql.append(" ");
        }

        // FROM and WHERE come from the shared builder, which also fills the map bound below.
        hql.append(buildFindUsersHqlQuery(person, filter, queryParameterMap, populateLang));

        // Without a sorting field, rows come back in database order.
        if (sortingField != null) {
            hql.append(UserSortingUtil.buildOrderByClause(sortingField, sortAscending));
        }

        Query q = getSession().createQuery(hql.toString());

        // A start index of zero means no offset, and a buffer size of zero or less means no limit.
        if (startIndex > 0) {
            q.setFirstResult(startIndex);
        }

        if (bufferSize > 0) {
            q.setMaxResults(bufferSize);
        }

        // Bound after paging is set; order does not matter to Hibernate, but the map must come
        // from the same builder call as the text.
        addQueryParameters(q, queryParameterMap);

        List<PersonDTO> personDTOs = new ArrayList<PersonDTO>();
        List<Object[]> results = HibernateCastUtil.list(q);
        for (Object[] result : results) {
            // str(pn.uuid) in the select already turned the uuid into text.
            String uuid = (String) result[0];
            Long id = (Long) result[1];
            String userId = (String) result[3];
            String firstName = (String) result[4];
            String lastName = (String) result[5];
            String site = (String) result[6];
            Date lastLogin = (Date) result[7];
            String timeZoneName = (String) result[8];
            String personTimeZoneID = (String) result[9];
            String siteTimeZoneID = (String) result[10];
            boolean externallyOwned = (Boolean) result[11];

            PersonDTO.Builder builder = new PersonDTO.Builder()
                        .withId(id)
                        .withUserId(userId)
                        .withFirstName(firstName)
                        .withLastName(lastName)
                        .withSite(site)
                        .isExternallyOwned(externallyOwned)
                        .withTimeZoneName(timeZoneName)
                        .withUuid(uuid)
                        .withStatus(result[12].toString());

            // The last login is printed in the person's own zone if one is set, else in the site's
            // zone. Example: an instant of 12:00 UTC with the person zone America/Toronto in
            // winter prints as 07:00:00 EST.
            if (lastLogin != null) {
                // SimpleDateFormat is not thread-safe and carries a zone, so a fresh instance is
                // made for each row.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                TimeZone timezone;
                if (personTimeZoneID == null) {
                    timezone = TimeZone.getTimeZone(siteTimeZoneID);
                } else {
                    timezone = TimeZone.getTimeZone(personTimeZoneID);
                }
                dateFormat.setTimeZone(timezone);
                builder.withLastLogin(dateFormat.format(lastLogin));
            }

            // Index 13 exists only when the language column was added to the select.
            if (populateLang) {
                String languageName = (String) result[13];
                builder.withLanguageName(languageName);
            }

            PersonDTO personDTO = builder.build();
            personDTOs.add(personDTO);
        }

        // The result echoes the requested start and size together with the full count, so callers
        // can work out further pages.
        BufferedResults<PersonDTO> bufferedResults = new BufferedResults<PersonDTO>();
        bufferedResults.setStartIndex(startIndex);
        bufferedResults.setBufferSize(bufferSize);
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(personDTOs);

        return bufferedResults;
    }


	/**
	 * Hibernate implementation of PersonDAO with implementation for methods specific to the Person entity.
	 */
	@Override
	public UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String, String>> basicUsersData,
			Person requestingUser, boolean isPhoneExtensionsEnabled) {
		// Each row of basicUsersData must carry a personId string that parses as a long; the maps
		// filled below are keyed by that same string.
		List<Long> userIds = new ArrayList<Long>();
		for (Map<String, String> m : basicUsersData) {
			userIds.add(Long.valueOf(m.get("personId")));
		}

		String status;
		Person person;
		WebCredential credential;
		int count = 0;
		// idList holds the ids of the current batch; usersWithViewDevicePermissions collects the
		// ids whose devices the requester may see.
		List<Long> idList = new ArrayList<Long>(MAX_IN_CLAUSE_SIZE);
		List<Long> usersWithViewDevicePermissions = new ArrayList<Long>(MAX_IN_CLAUSE_SIZE);
		Map<String, String> supervisorData = new HashMap<String, String>();
		Map<String, String> roleData = new HashMap<String, String>();
		Map<String, String> stakeholderData = new HashMap<String, String>();
		Map<String, String> externallyOwnedStatusData = new HashMap<String, String>();
		Map<String, String> passwordStatusData = new HashMap<String, String>();
		Map<String, Map<String, String>> deviceData = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> customFieldData = new HashMap<String, Map<String, String>>();

		for (Long userId : userIds) {
			idList.add(userId);
			// Each user is loaded as an entity to evaluate device visibility and credentials, so a
			// missing id aborts the export with the does-not-exist exception.
			person = getPerson(userId);

			if (requestingUser.isAuthorizedToSeeDeviceDetailsOf(person)) {
				usersWithViewDevicePermissions.add(userId);
			}

			// Externally-owned status and password status are computed per user from the entity;
			// everything else is loaded per batch by query.
			externallyOwnedStatusData.put(String.valueOf(userId),
					String.valueOf(person.isExternallyOwned()));

			// Password status rule: no web credential gives Unset, a credential the person reports
			// as expired gives Expired, otherwise Current.
			credential = person.getWebCredential();
			if (credential != null) {
				if (person.hasCredentialExpired()) {
					status = EXPIRED;
				} else {
					status = CURRENT;
				}
			} else {
				status = UNSET;
			}
			passwordStatusData.put(String.valueOf(userId), status);

			count++;

			// Load the related data in batches of 999 users, plus the final partial batch
			if (idList.size() == MAX_IN_CLAUSE_SIZE || userIds.size() == count) {
				// Runs when a batch reaches 999 ids or the last user has been seen, so an export
				// of 1000 users issues one batch of 999 and one of 1.
				supervisorData.putAll(loadExportUserSupervisorData(idList));
				roleData.putAll(loadExportUserRoleData(idList));
				stakeholderData.putAll(loadExportUserStakeholderData(idList));

				// Skipped while the permitted list is empty, which avoids binding an empty IN
				// list.
				if (!usersWithViewDevicePermissions.isEmpty()) {
					deviceData.putAll(loadExportUserDeviceData(usersWithViewDevicePermissions));
				}

				// Custom fields are loaded for every user in the batch, regardless of device
				// permissions.
				customFieldData.putAll(loadExportUserCustomFieldsData(idList));
				// Cleared only after every batch load has used it, because the same list object is
				// bound to each query.
				idList.clear();
			}
		}

		// Merges the batch data back into the caller's rows. A user with no supervisor, role or
		// stakeholder row gets a null value under that key.
		for (Map<String, String> m : basicUsersData) {
			String userId = m.get("personId");
			m.put("User Supervisor", supervisorData.get(userId));
			m.put("Role", roleData.get(userId));
			m.put("Stakeholder", stakeholderData.get(userId));
			m.put("Externally Owned Status", externallyOwnedStatusData.get(userId));
			m.put("Password Status", passwordStatusData.get(userId));

			// Device data is null for users whose devices the requester may not see.
			dto.addUser(m, deviceData.get(userId), customFieldData.get(userId), isPhoneExtensionsEnabled);
		}

		return dto;
	}

	/**
	 * Builds the FROM and WHERE text for the user list and count, and records org and personId in
	 * the map. The alias pn is always the listed person; ps is the anchor person in the two
	 * relationship views.
	 */
	private String buildFindUsersHqlQuery(Person person, UsersFilter filter,
			Map<String, Object> queryParameterMap, boolean populateTzLang) {
		// Built separately so the where text can be assembled before the from alias is chosen and
		// then appended at the end.
		StringBuilder from = new StringBuilder(300);
		StringBuilder where = new StringBuilder(400);

		where.append("where pn.organization = :org ");
		// The alias after 'as' is chosen by the branch below, so the from text is completed in
		// three different ways.
		from.append("from com.mitebex.apex.model.Person as ");

		if (filter.getSupervisorId() != null) {
			// Supervisor view: lists the supervisees of ps, where :personId is the supervisor that
			// countUsers and findUsers substituted for the caller. No view-permission clause is
			// added in this branch.
			from.append("ps inner join ps.personsSupervised as pn ");
			where.append(" and ps.id = :personId ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
		} else if (filter.isUserSupervisors()) {
			// Lists the supervisors of the caller, again without a view-permission clause.
			from.append("ps inner join ps.supervisors as pn ");
			where.append(" and ps.id = :personId ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
		} else {
			// General view: all persons of the organization, narrowed by
			// buildViewUserPermissionHqlQuery to those the caller may see.
			from.append("pn ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
			where.append(buildViewUserPermissionHqlQuery(person, queryParameterMap));
		}

		// Put in every branch. Each branch's text references both :personId and :org, so the map
		// always matches the query.
		queryParameterMap.put("personId", person.getId());
		queryParameterMap.put("org", person.getOrganization());

		// Site and time zone joins are left joins, so persons without them stay in the list. The
		// aliases st, sttz and tz are read by the select list in findUsers.
		from.append("left join pn.currentSite as st left join st.timezone as stzone left join stzone.timeZone as sttz left join pn.preferredTimezone as zone left join zone.timeZone as tz ");
		where.append(buildPersonPropertyValueHql(filter, queryParameterMap));

		if (populateTzLang) {
			// Adds the lang alias that findUsers selects as LANG_NAME.
			from.append("left join pn.preferredLanguage as plang left join plang.language as lang ");
		}

		// The status filter compares with the literal INACTIVE.
		if (filter.isInactiveUsers()) {
			where.append("and pn.status = 'INACTIVE' ");
		}

		// IS EMPTY tests the collection itself, so a person with no supervisor link at all
		// qualifies.
		if (filter.isUnsupervisedUsers()) {
			where.append("and pn.supervisors IS EMPTY ");
		}

		if (filter.isUsersWithoutDevices()) {
			where.append("and pn.ownedDevices IS EMPTY ");
		}

		// A user has an untested device when any owned device has a test status other than TESTED.
		if (filter.isUsersWithUntestedDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus != 'TESTED') ");
		}

		// Same test, limited to devices whose emergencyDevice flag is 'Y'.
		if (filter.isUsersWithUntestedDefaultDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus != 'TESTED' and dvc.emergencyDevice = 'Y') ");
		}

		// An active replacement is one whose period strictly contains the current time as returned
		// by getutcdate().
		if (filter.isUsersWithAssignedReplacements()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.vacationReplacements.VacationReplacementImpl as rep where rep.vacationer = pn.id and rep.replacementPeriod.startDate < getutcdate() and rep.replacementPeriod.endDate > getutcdate()) ");
		}

		// Invalid devices are those whose test status is INVALID.
		if (filter.isUsersWithInvalidDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus = 'INVALID') ");
		}

		// from and where are joined only here, so where could be built before the alias was
		// chosen.
		return from.append(where).toString();
	}

	/**
	 * Builds the FROM and WHERE text for the performance report over RecipientResponseStat rows
	 * aliased rrs, with pn for the person and st for the site. buildPerformanceReportHqlQuery and
	 * the sorting util refer to these aliases.
	 */
	private String buildFindUserPerformanceReportHqlQuery(Person person, UserPerformanceReportFilter filter,
			Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");

		if (filter.getSupervisorId() != null) {
			// Supervisor view: a cross join of persons and statistics tied by rrs.recipient.id =
			// pn.id, limited to persons whose supervisors include :personId. No view-permission
			// clause is added here.
			hql.append("FROM com.mitebex.apex.model.PersonImpl AS pn"
					+ ", com.mitebex.apex.model.RecipientResponseStat AS rrs ");
			hql.append("INNER JOIN pn.supervisors AS sups ");
			hql.append("LEFT JOIN pn.currentSite AS st ");
			hql.append("where pn.organization = :org ");
			hql.append("AND rrs.recipient.id = pn.id ");
			hql.append(buildFindUsersSearchHql(filter, queryParameterMap));
			hql.append(buildPerformanceReportFilter(filter, queryParameterMap));
			// Appended last; the filter text before it ends with a space, so no separator is
			// needed.
			hql.append("AND sups.id = :personId");

			queryParameterMap.put("org", person.getOrganization());
			queryParameterMap.put("personId", person.getId());
		} else {
			// General view: starts from the statistics, joins to the recipient person, then
			// applies the caller's view permissions.
			hql.append("from com.mitebex.apex.model.RecipientResponseStat as rrs ");
			hql.append("inner join rrs.recipient as pn ");
			hql.append("left join pn.currentSite as st ");
			hql.append("where pn.organization = :org ")
					.append(buildFindUsersSearchHql(filter, queryParameterMap));
			hql.append(buildPerformanceReportFilter(filter, queryParameterMap));
			hql.append(buildViewUserPermissionHqlQuery(person, queryParameterMap));

			// The permission builder has already put org; putting it again stores the same value.
			queryParameterMap.put("org", person.getOrganization());
		}

		return hql.toString();
	}

	/**
	 * Turns the filter's non-empty search terms into LIKE clauses with parameters st1, st2, and so
	 * on, in the declaration order of UserAttribute. Numbering restarts at 1 on each call, which
	 * works because every query calls this only once.
	 */
	private String buildFindUsersSearchHql(UsersFilter filter, Map<String, Object> queryParameterMap) {
		Map<UserAttribute, String> searchTerms = filter.getUserSearchTerms();
		StringBuilder hql = new StringBuilder("");
		int termIndex = 1;

		for (UserAttribute suggestion : UserAttribute.values()) {
			// Attributes that are not searchable, or whose term is null or empty, add nothing.
			// Searchable attributes other than the four handled below also add nothing.
			if (suggestion.isSearchable() && searchTerms.get(suggestion) != null
					&& !searchTerms.get(suggestion).isEmpty()) {
				switch (suggestion) {
				case USERNAME:
					// User name and site terms are only lower-cased and carry no ESCAPE clause,
					// unlike first and last names.
					hql.append(" and lower(pn.targetName) LIKE '%' || :st").append(termIndex).append(" || '%' ");
					queryParameterMap.put("st" + termIndex, searchTerms.get(suggestion).toLowerCase());
					termIndex++;
					break;
				case FIRST_NAME:
					hql.append(" and lower(pn.firstName) LIKE '%' || :st").append(termIndex).append(" || '%' ESCAPE '\\'");
					// First and last name terms go through escapeLikeExpressionQueryParameter,
					// matching the ESCAPE '\' in the clause.
					queryParameterMap.put("st" + termIndex, escapeLikeExpressionQueryParameter(searchTerms.get(suggestion)));
					termIndex++;
					break;
				case LAST_NAME:
					hql.append(" and lower(pn.lastName) LIKE '%' || :st").append(termIndex).append(" || '%' ESCAPE '\\'");
					queryParameterMap.put("st" + termIndex, escapeLikeExpressionQueryParameter(searchTerms.get(suggestion)));
					termIndex++;
					break;
				case SITE:
					hql.append(" and lower(st.name) LIKE '%' || :st").append(termIndex).append(" || '%' ");
					queryParameterMap.put("st" + termIndex, searchTerms.get(suggestion).toLowerCase());
					termIndex++;
					break;
				default:
					break;
				}
			}
		}
		return hql.toString();
	}

	/**
	 * Lower-cases the term, doubles each backslash, then lets HibernateQueryUtil escape the LIKE
	 * wildcards. Example: a term with one backslash comes out with two, so under ESCAPE '\' it
	 * matches a single literal backslash. Null passes through as null.
	 */
	private String escapeLikeExpressionQueryParameter(String param) {
		if (param == null) {
			return null;
		}
		param = param.toLowerCase().replace("\\", "\\\\");
		return HibernateQueryUtil.escapeDBWildcardCharacters(param);
	}

	private String buildPersonPropertyValueHql(UsersFilter filter, Map<String, Object> queryParameterMap) {
		// Property filters are delegated. The helper appends its own subqueries and adds its
		// parameters to the same map.
		return PropertyValueDAOUtil.buildPropertyValueSubQueries(propertyDAO, filter.getProperties(), queryParameterMap);
	}

	/**
	 * Limits statistics to an optional inclusive date range on eventCreated, and always to person
	 * recipients and to rows flagged latest.
	 */
	private String buildPerformanceReportFilter(UserPerformanceReportFilter filter,
			Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");

		if (filter.getReportDateRange() != null) {
			if (filter.getReportDateRange().getStartDate() != null) {
				// Either bound may be absent; with only a start date the range is open-ended.
				hql.append(" and rrs.eventCreated >= :startDate ");
				queryParameterMap.put("startDate", filter.getReportDateRange().getStartDate());
			}
			if (filter.getReportDateRange().getEndDate() != null) {
				hql.append(" and rrs.eventCreated <= :endDate ");
				queryParameterMap.put("endDate", filter.getReportDateRange().getEndDate());
			}
		}

		hql.append(" and rrs.recipientType = 'PERSON' ");
		hql.append(" and rrs.latest = true ");

		return hql.toString();
	}

	/**
	 * Adds a visibility clause of the form and ((caller supervises pn) or (pn is the caller) or
	 * (pn in the caller's organization …)). The organization branch is narrowed further inside its
	 * still-open parenthesis, and the final append closes it and the outer group.
	 */
	private String buildViewUserPermissionHqlQuery(Person person, Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");
		hql.append(" and ((:personId in elements(pn.supervisors)) ");
		hql.append("      or  (pn.id = :personId) ");
		hql.append("      or  (pn.organization = :org  ");
		queryParameterMap.put("org", person.getOrganization());
		queryParameterMap.put("personId", person.getId());

		if (!person.isSuperAdmin()) {
			// Callers who are not super admins cannot see super admins through the organization
			// branch; they still see one they supervise, or themselves.
			Collection<Long> superAdminIds = findSuperAdminIds(person.getOrganization());
			if (!superAdminIds.isEmpty()) {
				// Ids are written into the HQL as literals rather than bound, e.g. ids 5 and 9
				// give ' and pn.id not in (5,9) '.
				hql.append(" and pn.id not in (");
				boolean first = true;
				for (Long id : superAdminIds) {
					if (!first) {
						hql.append(",");
					}
					hql.append(String.valueOf(id));
					first = false;
				}
				hql.append(") ");
			}
		}

		// For ordinary users, the organization branch is limited to persons in the groups targeted
		// by their View Person or Edit Person grants, each bound as :gr0, :gr1, and so on.
		if (!person.isCompanyAdmin() && !person.isSuperAdmin()) {
			Collection<AdministrativeGroup> targetAdminRoles = new ArrayList<AdministrativeGroup>();
			Query query = getSession()
					.createQuery(
							" select distinct pg.targetAdminGroup from com.mitebex.apex.model.Person person "
							+ "    left join person.administrativeGroups ag left join ag.permissionGrants pg "
							+ " where person = :targetUser and pg.permission.name in ( 'View Person'"
							+ ",'Edit Person')")
					.setParameter("targetUser", person);

			targetAdminRoles.addAll(HibernateCastUtil.list(query));

			if (targetAdminRoles.size() > 0) {
				int i = 0;
				hql.append(" and exists (select 1 from pn.administrativeGroups ag where ag.id in (");
				for (AdministrativeGroup group : targetAdminRoles) {
					if (i > 0) {
						hql.append(", ");
					}
					hql.append(" :gr").append(i).append(" ");
					// Group ids go into the same map, so addQueryParameters binds them with the
					// other parameters.
					queryParameterMap.put("gr" + i, group.getId());
					i++;
				}
				hql.append(")) ");
			} else {
				// With no such grants the organization branch can never match, which leaves only
				// supervisees and the caller themselves.
				hql.append(" and 1 = 0 ");
			}
		}
		// Closes the organization branch and the outer group opened at the start.
		hql.append(")) ");

		return hql.toString();
	}

	/**
	 * Builds one page of per-person response statistics. Like findUsers it counts first and
	 * returns empty results when the count is zero, then selects pn.id with the aggregates,
	 * grouped by person.
	 */
	@Override
	public BufferedResults<com.quabelor.reb.client.reporting.PerformanceReportDTO> generateUserPerformanceReport(
			int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person,
			UserPerformanceReportFilter filter) {
		if (filter.getSupervisorId() != null) {
			person = getPerson(filter.getSupervisorId());
		}
		int totalSize = findUserPerformanceReportCount(person, filter);
		if (totalSize == 0) {
			return new BufferedResults<com.quabelor.reb.client.reporting.PerformanceReportDTO>();
		}

		Map<String, Object> queryParameterMap = new HashMap<String, Object>();
		// pn.id is column 0; the aggregate fragment that follows starts with its own comma.
		StringBuilder hql = new StringBuilder("SELECT pn.id ");
		hql.append(buildPerformanceReportHqlQuery());
		hql.append(buildFindUserPerformanceReportHqlQuery(person, filter, queryParameterMap));
		// Each output row is one person; the aggregate columns follow in the order defined by
		// buildPerformanceReportHqlQuery.
		hql.append(" GROUP BY pn.id ");

		// Name sorting orders by first and last name, so those columns must also appear in GROUP
		// BY for the statement to be valid.
		if (PerformanceReportSortableField.PERSON_NAME.equals(sortingField)) {
			hql.append(", pn.firstName, pn.lastName ");
		}

		if (sortingField != null) {
			hql.append(PerformanceReportSortingUtil.buildOrderByClause(sortingField, sortAscending));
		}

		Query q = getSession().createQuery(hql.toString());
		if (startIndex > 0) {
			q.setFirstResult(startIndex);
		}

		if (bufferSize > 0) {
			q.setMaxResults(bufferSize);
		}

		addQueryParameters(q, queryParameterMap);

		List<PerformanceReportDTO> reportData = new ArrayList<PerformanceReportDTO>();
		List<Object[]> results = HibernateCastUtil.list(q);

		List<Long> personIds = new ArrayList<Long>();
		Map<Long, PerformanceReportDTO> reportRowByPersonId = new HashMap<Long, PerformanceReportDTO>();
		for (Object[] result : results) {
			Long personId = (Long) result[0];
			personIds.add(personId);

			// Indices follow the aggregate list: 1 event count, 2 response count, 3 response
			// percentage, 4 to 6 positive, negative and neutral counts, 7 to 10 average and
			// maximum minutes, 11 and 12 escalation counts. Person details are filled in
			// afterwards.
			PerformanceReportDTO dto = new PerformanceReportDTO(personId,
					null,
					null,
					null,
					null,
					(Long) result[1],
					(Long) result[2],
					(Double) result[3],
					(Long) result[4],
					(Long) result[5],
					(Long) result[6],
					(Double) result[7],
					(Double) result[8],
					(Double) result[9],
					(Double) result[10],
					(Long) result[11],
					(Long) result[12]);
			reportData.add(dto);
			// Indexed by id so the name query below can attach details to the right row.
			reportRowByPersonId.put(personId, dto);
		}

		// A second query fetches names only for the ids on this page, which keeps the grouped
		// query free of name columns.
		results = getPerformanceReportNames(personIds);
		for (Object[] result : results) {
			Long personId = (Long) result[0];
			PerformanceReportDTO dto = reportRowByPersonId.get(personId);
			// Every returned id came from this page, so the lookup finds its row.
			dto.setPersonDTO(new PersonDTO.Builder()
					.withId(personId)
					.withFirstName((String) result[1])
					.withLastName((String) result[2])
					.withUserId((String)result[3])
					.withSite((String)result[4])
					.withStatus(result[5].toString())
					.build());
		}
		BufferedResults<PerformanceReportDTO> bufferedResults = new BufferedResults<PerformanceReportDTO>();
		bufferedResults.setStartIndex(startIndex);
		bufferedResults.setBufferSize(bufferSize);
		bufferedResults.setTotalSize(totalSize);
		bufferedResults.setResults(reportData);
		return bufferedResults;
	}

	@Override
	public List<Object[]> getPerformanceReportNames(List<Long> personIds) {
		// Columns 0 to 5 are id, first name, last name, lower-case user id, site name and status,
		// read in that order by generateUserPerformanceReport.
		Query q = getSession().createQuery("SELECT id, firstName, lastName, lowerTargetName, currentSite.name, status from PersonImpl where id in (:ids)");
		q.setParameterList("ids", personIds);
		return HibernateCastUtil.list(q);
	}

	@Override
	public CurrentLoggedInUser getPersonLoginData(Long personId) {
		// Native lookup of a live person's ids. Deleted rows and recipients of other categories
		// are excluded.
		SQLQuery sqlQuery = getSession().createSQLQuery(
				"SELECT DISTINCT recipient_id AS userId, uuid, cast(org_uuid as text) FROM recipients WHERE "
				+ "recipient_id = :recipient_id AND recipient_cat='PERSON' AND deleted_id=-1");
		sqlQuery.setParameter("recipient_id", personId);
		// The transformer builds CurrentLoggedInUser objects, so list() already returns them.
		sqlQuery.setResultTransformer(currentLoggedInUserTransformer);

		List<CurrentLoggedInUser> list = sqlQuery.list();
		// Any row count other than exactly one, including zero for an unknown or deleted id,
		// raises InvalidParameterException naming the id and the count.
		if (list.size() != 1) {
			throw new InvalidParameterException(String.format(
					"User not found (recipient_id=%s, found_list_size=%s)",
					personId, list.size()));
		}
		return list.get(0);
	}

	@Override
	public String buildPerformanceReportHqlQuery() {
		// The fragment starts with a comma because it follows 'SELECT pn.id'. Response percentage
		// multiplies by 1.0 to stay decimal and replaces a zero event count by 1: 3 responses over
		// 4 distinct events give 3.0 / 4 * 100 = 75.0, and 0 events give 0. The neutral count
		// covers responses whose contribution is neither POSITIVE nor NEGATIVE, or is null.
		return " , COUNT (DISTINCT rrs.eventId) as eventCount "
						+ " , SUM ( CASE WHEN rrs.responseReceived IS NOT NULL THEN 1 ELSE 0 END ) AS responseCount "
						+ " , (SUM (CASE WHEN rrs.responseReceived IS NOT NULL THEN 1.0 ELSE 0 END ) / "
								+ "(CASE WHEN COUNT (DISTINCT rrs.eventId) = 0 THEN 1 ELSE COUNT (DISTINCT rrs.eventId) END) * 100) as responsePercentage "
						+ " , SUM ( CASE WHEN rrs.responseReceived IS NOT NULL AND rrs.contribution = 'POSITIVE' "
								+ "THEN 1 ELSE 0 END ) as positiveCount "
						+ " , SUM ( CASE WHEN rrs.responseReceived IS NOT NULL AND rrs.contribution = 'NEGATIVE' "
								+ "THEN 1 ELSE 0 END ) as negativeCount "
						+ " , SUM ( CASE WHEN rrs.responseReceived IS NOT NULL AND ((rrs.contribution != 'POSITIVE' AND rrs.contribution != 'NEGATIVE') "
								+ "OR rrs.contribution IS NULL) THEN 1 ELSE 0 END ) as neutralCount "
						+ getAvgMaxStatsQuery()
						+ " , SUM (CASE WHEN rrs.hasPeerEscalation = true THEN 1 ELSE 0 END) as peerEscCount "
						+ " , SUM (CASE WHEN rrs.hasManagerEscalation = true THEN 1 ELSE 0 END) as mgrEscCount ";
	}

	private String getAvgMaxStatsQuery() {
		// On PostgreSQL, EXTRACT(EPOCH FROM interval) gives seconds, so dividing by 60.0 yields
		// minutes: an average gap of 90 seconds becomes 1.5. When no row has a response the
		// average is null, and coalesce falls back to sum(0), an aggregate that yields 0 for the
		// group.
		return " , coalesce(EXTRACT(EPOCH FROM avg(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as avgTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM max(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as maxTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM avg(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0,"
					 + " sum(0)) as avgFTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM max(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0,"
					 + " sum(0)) as maxFTTR ";
	}

	private Collection<Long> findSuperAdminIds(Organization organization) {
		// Returns the ids of persons who hold any role in the organization whose organization
		// function is named SUPER.
		String sql = "SELECT pf.person_id FROM persons_func pf "
				+ "INNER JOIN role r on pf.func_id = r.role_id "
				+ "INNER JOIN role_func rf ON r.role_id = rf.role_id "
				+ "INNER JOIN org_func orgf ON rf.org_func_id = orgf.org_func_id "
				+ "WHERE orgf.name = :roleName "
				+ "  AND r.org_id = :orgId ";

		SQLQuery sqlq = getSession().createSQLQuery(sql);
		sqlq.setString("roleName", "SUPER");
		sqlq.setParameter("orgId", organization.getId());

		Collection<Long> ids = new ArrayList<Long>();
		// Each id is read through Number, so any numeric class the driver returns works.
		for (Object row : sqlq.list()) {
			ids.add(((Number) row).longValue());
		}
		return ids;
	}



	@Override
	public Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userIds)
	{
		// One row per non-deleted device of the given persons, with a display address chosen by
		// device type. Phone-like types get a '+code ' prefix when the country has a dialing code.
		// Voice types add ' ext: n' only when an extension exists, because concatenating null
		// yields null and COALESCE drops it. Push types show 'Yes'. Pattern for a voice device:
		// '+<code> <area> <number> ext: <ext>'.
		String sql = "SELECT " +
        "    dvc.person_id AS \"person_id\", " +
        "    odn.name AS \"name\", " +
        "    initcap(dvc.status) AS \"Status\", " +
        "    initcap(dvc.test_status) AS \"Valid\", " +
        "    CASE " +
        "         WHEN dvc.dvc_type = 'EMAIL' OR dvc.dvc_type = 'TEXT_PAGER' THEN dvc.descrion " +
        "         WHEN dvc.dvc_type = 'FAX' THEN (CASE WHEN fax_c.dialing_code is null THEN '' else '+' || fax_c.dialing_code || ' ' END) || fax.fax_num " +
        "         WHEN dvc.dvc_type = 'NUMERIC_PAGER' AND numpage.pin IS NOT NULL THEN 'PIN ' || numpage.pin " +
        "         WHEN dvc.dvc_type = 'NUMERIC_PAGER' AND numpage.pin IS NULL THEN " +
        "             (CASE WHEN numpage_c.dialing_code is null THEN '' else '+' || numpage_c.dialing_code || ' ' END) || numpage.area_code || ' ' || numpage.phone_num " +
        "         WHEN dvc.dvc_type = 'TEXT_PHONE' THEN (CASE WHEN txtph_c.dialing_code is null THEN '' else '+' || txtph_c.dialing_code || ' ' END) || txtph.pin " +
        "         WHEN dvc.dvc_type = 'VOICE' THEN (CASE WHEN voc_c.dialing_code is null THEN '' else '+' || voc_c.dialing_code || ' ' END) || COALESCE(voc.area_code, '') || ' ' || voc.phone_num || COALESCE(' ext: ' || voc.extension, '') " +
        "         WHEN dvc.dvc_type = 'VOICE_IVR' THEN (CASE WHEN voc_ivr_c.dialing_code is null THEN '' else '+' || voc_ivr_c.dialing_code || ' ' END) || COALESCE(voc_ivr.area_code, '') || ' ' || voc_ivr.phone_num || COALESCE(' ext: ' || voc_ivr.extension, '') " +
        "         WHEN dvc.dvc_type = 'APPLE_PUSH' THEN 'Yes' " +
        "         WHEN dvc.dvc_type = 'ANDROID_PUSH' THEN 'Yes' " +
        "         WHEN dvc.dvc_type = 'BLACKBERRY_PUSH' THEN 'Yes' " +
        "         ELSE dvc.descrion " +
        "     END AS \"address\" " +
        "FROM dvc " +
        "INNER JOIN recipients r " +
        "    ON dvc.dvc_id = r.recipient_id " +
        "INNER JOIN org_dvc_names odn " +
        "    ON r.org_dvc_name_id = odn.org_dvc_name_id " +
        "LEFT OUTER JOIN voc_dvc_dtl voc " +
        "    ON dvc.dvc_id = voc.dvc_id " +
        "LEFT OUTER JOIN voice_ivr_dvc_dtl voc_ivr " +
        "    ON dvc.dvc_id = voc_ivr.dvc_id " +
        "LEFT OUTER JOIN fax_dvc_dtl fax " +
        "    ON dvc.dvc_id = fax.dvc_id " +
        "LEFT OUTER JOIN txt_phone_dvc_dtl txtph " +
        "    ON dvc.dvc_id = txtph.dvc_id " +
        "LEFT OUTER JOIN num_page_dvc_dtl numpage " +
        "    ON dvc.dvc_id = numpage.dvc_id " +
        "LEFT OUTER JOIN countries fax_c " +
        "    ON fax.country_code = fax_c.country_code " +
        "LEFT OUTER JOIN countries voc_c " +
        "    ON voc.country_code = voc_c.country_code " +
        "LEFT OUTER JOIN countries voc_ivr_c " +
        "    ON voc_ivr.country_code = voc_ivr_c.country_code " +
        "LEFT OUTER JOIN countries txtph_c " +
        "    ON txtph.country_code = txtph_c.country_code " +
        "LEFT OUTER JOIN countries numpage_c " +
        "    ON numpage.country_code = numpage_c.country_code " +
        "WHERE dvc.person_id IN (:userids) and r.deleted_id = -1 ";

        // The quoted aliases keep their capitals in PostgreSQL, so the map keys are exactly
        // "Status" and "Valid" as pivotEavRows expects.
        SQLQuery q = this.getSession().createSQLQuery(sql);
        q.setParameterList("userids", userIds);
        // ALIAS_TO_ENTITY_MAP returns each row as a map from column alias to value.
        q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        List<Map<Object, String>> results = HibernateCastUtil.list(q);
		// Groups rows by person and keys each device by its organization device name, copying
		// status and validity under '<name> Status' and '<name> Valid'.
		return pivotEavRows(results, "person_id", "name", "address", Arrays.asList("Status", "Valid"));
	}

	@Override
	public Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userIds)
	{
		// Each custom value of a person becomes one row of id, field name and value; persons
		// without custom values produce no rows.
		String hql = "select pn.id as person_id, cf.name as name, cvm.value as value " +
	                "from com.mitebex.apex.model.Person as pn " +
	                "inner join pn.customValueMap cvm " +
	                "inner join cvm.customField cf " +
	                "where pn.id in ( :userIds ) ";
		Query q = this.getSession().createQuery(hql);
		q.setParameterList("userIds", userIds);
		q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		List<Map<Object, String>> results = HibernateCastUtil.list(q);
		// Uses the three-argument AggregationUtil variant, which takes no columns to copy.
		return AggregationUtil.pivotEavRows(results, "person_id", "name", "value");
	}

	@Override
	public Map<String, String> loadExportUserSupervisorData(List<Long> userIds)
	{
		// Supervisors come back sorted by target name, and that order is what
		// AggregationUtil.stringAgg receives when it combines the names per person with '|'.
		String hql = "select pn.id as person_id, ps.id as sup_id, ps.targetName as target_name " +
                "from com.mitebex.apex.model.Person as ps " +
                "inner join ps.personsSupervised as pn " +
                "where pn.id in (:userIds) order by ps.targetName ";
		Query q = this.getSession().createQuery(hql);
		q.setParameterList("userIds", userIds);
		q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		List<Map<String, Object>> results = HibernateCastUtil.list(q);
        return AggregationUtil.stringAgg(results, "person_id", "target_name", "|");
	}

	private Map<String, String> loadExportUserRoleData(List<Long> userIds)
	{
		// Roles per person, excluding any group named STAKEHOLDER in any letter case; that group
		// is reported separately.
		String hql = "select pn.id as person_id, ag.name as role_name " +
                "from com.mitebex.apex.model.Person as pn " +
                "inner join pn.administrativeGroups as ag " +
                "where pn.id in (:userIds) and lower(ag.name) != lower('STAKEHOLDER') order by ag.name ";
		Query q = this.getSession().createQuery(hql);
		q.setParameterList("userIds", userIds);
		q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		List<Map<String, Object>> results = HibernateCastUtil.list(q);
        return AggregationUtil.stringAgg(results, "person_id", "role_name", "|");
	}

    private Map<String, String> loadExportUserStakeholderData(List<Long> userIds)
    {
        // Unlike the role query, stakeholder groups are kept here so that each person's rows can
        // be checked for one.
        String hql = "select pn.id as person_id, ag.name as role_name " +
                "from com.mitebex.apex.model.Person as pn " +
                "inner join pn.administrativeGroups as ag " +
                "where pn.id in (:userIds) order by ag.name ";
        Query q = this.getSession().createQuery(hql);
        q.setParameterList("userIds", userIds);
        q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        List<Map<String, Object>> results = HibernateCastUtil.list(q);

        Map<String, String> stakeholderStatus = new HashMap<String, String>();
        for (Map<String, Object> row : results) {
            Object object = row.get("person_id");
            if (object != null && !object.toString().isEmpty()) {
                String id = object.toString();
                Object value = row.get("role_name");
                // A stakeholder row stores true unconditionally, while other rows store false only
                // if nothing is stored yet, so the result does not depend on row order. Rows (7,
                // Admin) then (7, Stakeholder) give false then true; the reverse gives true and
                // keeps true. Persons with no groups get no entry.
                if (value != null && !value.toString().isEmpty() &&
                        value.toString().equalsIgnoreCase("STAKEHOLDER")) {
                    stakeholderStatus.put(id, "true");
                } else {
                    stakeholderStatus.putIfAbsent(id, "false");
                }
            }
        }

        return stakeholderStatus;
    }

	@Override
	public Collection<Person> findPersonWithCustomAttribute(Attribute customAttribute)
	{
		// TreeSet orders and deduplicates by Person's natural ordering, so Person must be
		// Comparable. A null attribute yields an empty set without a query.
		Collection<Person> result = new TreeSet<Person>();
		if(customAttribute != null)
		{
			// elements() tests membership in the person's customAttributes collection.
			String hql = "from com.mitebex.apex.model.PersonImpl as p " +
					"where :attr in elements(p.customAttributes)";
			Collection<Person> persons = findByNamedParam(hql,
					"attr",
					customAttribute);
			result.addAll(persons);
		}
		return result;
	}

	@Override
	public Person findPersonWithCustomValueId(long customValueId)
	{
		// Native query mapped to PersonImpl; selecting both tables lets addEntity read the columns
		// of persons and recipients. deleted_id = -1 keeps only live recipients, the value the
		// purge queries treat as not deleted. uniqueResult returns null when no person owns the
		// value and throws when several do.
		return (Person) getSession().
				createSQLQuery("select p.*, r.*\n" +
										   "from persons p\n" +
										   "  inner join recipients r on p.person_id=r.recipient_id\n" +
										   "where r.deleted_id = -1\n" +
										   "      and exists (\n" +
										   "        select 1\n" +
										   "        from person_cust_values c\n" +
										   "        where p.person_id = c.person_id\n" +
										   "          and c.person_cust_value_id = :customValueId \n" +
										   "      )")
				.addEntity(PersonImpl.class)
				.setParameter("customValueId", customValueId)
				.uniqueResult();
	}

	@Override
	public Collection<Person> findPersonWithCustomAttributeId(String customAttributeId)
	{
		// A null id returns an empty set; otherwise the attribute is resolved through customDao
		// and the lookup above is reused.
		Collection<Person> result = new TreeSet<Person>();
		if(customAttributeId != null)
		{
			Attribute attr = getCustomDao().getCustomAttribute(customAttributeId);
			result = findPersonWithCustomAttribute(attr);
		}
		return result;
	}

	@Override
	public void saveOrUpdatePerson(Person p)
	{
		// Null is rejected with a save-or-update exception before it reaches Hibernate.
		if(p == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERS_PERSIST));
		saveOrUpdate(p);
	}
	
	@Override
	public Person attachPerson(Person p)
	{
		if(p == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERS_PERSIST));
		// Returns the same instance it received, now associated with the session.
		saveOrUpdate(p);
		return p;
	}

	@Override
	public void persistPerson(Person p)
	{
		// Pushes all pending changes of the session to the database and then clears it, which
		// detaches every entity loaded before this call.
		flush();
		clear();
	}
	
	@Override
	public void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement globalVacation)
	{
		if(globalVacation == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_VOCA_PERSIST));
		// Null vacation replacements are rejected before reaching Hibernate.
		saveOrUpdate(globalVacation);
	}


	@Override
	public Person authenticatePhoneUser(String user, String password)
	{
		// Default organization
		return authenticatePhoneUser(user, password, 1L);
	}
	
	@Override
	public Person authenticatePhoneUser(String user, String password, long orgId)
	{
		// Null or empty user or password raises the bad-credentials exception instead of returning
		// null.
		preFilterLogin(user, password);
		// Phone login names are compared exactly, unlike web logins, which use the lower-cased
		// column.
		Query query = getSession().createQuery(
				"from com.mitebex.apex.model.Person p " +
				" where p.phoneCredential.name = :user " +
				" and p.organization.id = :orgId ");
		query.setString("user", user);
		query.setLong("orgId", orgId);
		// uniqueResult throws if two persons in the organization share the phone login.
		Person p = (Person) query.uniqueResult();
		if(p == null)
			/*
			 * User not there.
			 */
			return null;
		PhoneCredential credential = p.getPhoneCredential();
		// The legacy salted hash is computed up front so either stored form can be checked.
		String oldEncryptedPassword = StringUtility.encrypt(password, credential.getSaltBytes());
		
		// The password is accepted if it matches the bcrypt value or the legacy hash. No lockout
		// counter is touched on this path.
		if (! PasswordUtil.checkBCryptPassword(password, credential.getBcryptCred()) &&
				! StringUtils.equals(oldEncryptedPassword,credential.getCredential()))
			return null;
		
		return p;
	}

	@Override
	public Authentication authenticateWebUser(String user, String passwordUnencrypted)
	{
		// Default organization
		return authenticateWebUser(user, passwordUnencrypted, 1L);
	}

    /**
     * Looks up a web user for password reset without checking any password. An unknown login
     * yields UNKNOW_USER; a found user is marked successful and authenticated.
     */
    @Override
    public Authentication authenticatePasswordResetUser(String user, Long orgId) {

        Authentication auth = new AuthenticationImpl();
        auth.setAttemptedUsername(user);

        Person p;
        try {
            // Database errors are wrapped in the database exception instead of being reported as
            // an unknown user.
            Query query = getSession().createQuery(
                    "from com.mitebex.apex.model.Person p " +
                            " where p.webCredential.nameLower = :name " +
                            " and p.organization.id = :orgId ");
            // Login names are matched lower-cased against nameLower, so 'UserA' and 'usera' find
            // the same person.
            query.setParameter("name", user.toLowerCase());
            query.setParameter("orgId", orgId );
            p = (Person) query.uniqueResult();
        } catch (HibernateException he)
        {
            throw new AlarmPointDatabaseException(he);
        }

        if (p == null) // User not there.
        {
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
            return auth;
        }

        // Successful authentication.
        auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
        // A successful result passed to updateUserLockOut clears any lockout, unless the person is
        // a super admin or the policy threshold is zero.
        updateUserLockOut(auth, p);
        p.setAuthenticated(true);
        auth.setAuthenticatedPerson(p);
        auth.setAuthenticatedPersonId(p.getId());

        return auth;
    }

	@Override
	public Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId)
	{
		// -1 means no query timeout.
		return authenticateWebUser(user, passwordUnencrypted, orgId, -1);
	}

	@Override
	public Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId, int timeout)
	{
		// Main web login. After the lookup the result starts as SUCCESSFUL and each branch below
		// may downgrade it; only a result that is still successful at the end marks the person
		// authenticated.
		Authentication auth = new AuthenticationImpl();
		auth.setAttemptedUsername(user);
		
		// Null or empty input throws before any database access.
		preFilterLogin(user, passwordUnencrypted);

		Person p;
		try
		{
			Query query = getSession().createQuery(
					"from com.mitebex.apex.model.Person p " +
					" where p.webCredential.nameLower = :name " +
					" and p.organization.id = :orgId ");
			query.setParameter("name", user.toLowerCase());
			query.setParameter("orgId", orgId);
			// Positive values set the query timeout in seconds; zero or negative leave the
			// default.
			if (timeout > 0)
			{
				query.setTimeout(timeout);
			}
			p = (Person) query.uniqueResult();
		}
		catch (HibernateException he)
		{
			throw new AlarmPointDatabaseException(he);
		}

		// Starting from success lets the LDAP branch change the result only when validation fails.
		auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);

		WebCredential webCredential = null;
		
		// A match on p.webCredential.nameLower implies the person has a web credential, so past
		// this check webCredential is non-null.
		if(p != null)
			webCredential = p.getWebCredential();
		
		if(p == null) // User not there.
		{
			auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
		}
		else if(webCredential != null && webCredential.isLDAP())
		{
			try
			{
				// LDAP users are validated by the directory. A failure downgrades to UNSUCCESSFUL
				// and a network error to LDAP_CONNECTION_ERROR; no lockout counting happens for
				// LDAP failures.
				if(!p.validateLDAP(user, passwordUnencrypted))
					auth.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
			}
			catch (AlarmPointNetworkException ex)
			{
				auth.setAuthenticationResult(AuthenticationResultType.LDAP_CONNECTION_ERROR);
			}
		}
		else if (webCredential != null && webCredential.isSSO())
		{
			// SSO accounts cannot log in with a password here and get an exception rather than a
			// result.
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.INVALID_SSO));
		}
		else
		{
		    
		    //
            // Get the previous value of the lockout counter.  If moving from a non-zero to zero value, set the
            // lockout reset result to true.
			int prevCount = p.getLockOutCounter();
	       // Old failures outside the policy's reset window are cleared before the password is
	       // checked, so a user locked only by stale failures can get in.
	       resetUserLockOut(auth, p);
            if ( p.getLockOutCounter() == 0 && prevCount > 0 )
            {
                auth.setLockOutReset( true );
            }

			// As with phone login, either the bcrypt value or the legacy salted hash is accepted.
			String oldEncryptedPassword = StringUtility.encrypt(passwordUnencrypted, webCredential.getSaltBytes());

			if (! PasswordUtil.checkBCryptPassword(passwordUnencrypted, webCredential.getBcryptCred()) &&
					! StringUtils.equals(oldEncryptedPassword,webCredential.getCredential()))
			{
				auth.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
				// The failure is counted first and the lockout checked after, so the attempt that
				// reaches the threshold already reports USER_LOCKED_OUT. Example with threshold 3
				// and counter 2: the counter becomes 3, the lockout time is set, and the result
				// turns to USER_LOCKED_OUT if the person then reports being locked out.
				updateUserLockOut(auth, p);
				if (isUserLockedOut(p))
					auth.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
			}
	        else {
	            // A correct password does not lift an active lockout, and the counter is not
	            // increased in this case.
	            if (isUserLockedOut(p)) {
	                auth.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
	            }
	        }
		}

		if (auth.getAuthenticationResult().isSuccessful())
		{
			// On success the lockout state is reset and saved, then the person is attached to the
			// authentication result.
			updateUserLockOut(auth, p);
			p.setAuthenticated(true);
			auth.setAuthenticatedPerson(p);
			auth.setAuthenticatedPersonId(p.getId());
		}

		return auth;
	}

	/** Determine whether a user is locked out from logging in.
	 * 
	 * @param person person to retrieve and check the lockout status
	 * @return boolean if the user is locked out
	 */
	public boolean isUserLockedOut( Person person ) {
	    // need a non-null person and we can't lock out super admins
        if ( person == null || person.isSuperAdmin() ) return false;
        // if person has an invalidated/delete lock out time, this should return a lockout
		if ((person.getLockOutTime() != null) && person.getLockOutTime().getTime() == 0){
			return true;
		}
        // grab the person's organization and lockout policy
        Organization org = person.getOrganization();
        // The policy comes from the person's own organization, so each organization applies its
        // own threshold. Once the threshold is nonzero, the person's own isLockedOut decides.
        OrgPasswordPolicy policy = org.getPasswordPolicy();
        // a values of "zero lockout threshold" means have unlimited failures without lockout,
        // so this never returns true
        return policy.getLockoutThreshold() != 0 && person.isLockedOut();
	}

	/** Reset a user lockout counter after using a successful login.
	 * 
	 * @param auth authentication call to check username to be reset
	 * @param person person to retrieve and reset the lockout counter
	 */
    @SuppressWarnings( "unchecked" )
    public void resetUserLockOut( Authentication auth, Person person ) {
        // need a person with memory of their failed logins
        if ( person == null || person.getLockOutCounter() <= 0 ) return;

        // grab the person's organization and lockout policy
        Organization org = person.getOrganization();
        // The reset window below uses this organization's policy, and the audit query uses the
        // name attempted in this login.
        OrgPasswordPolicy policy = org.getPasswordPolicy();

        // A policy value of "reset after zero minutes" means that failures never reset, so no need to reset them
        if ( policy.getLockoutReset() == 0 ) return;

        // Setup a cutoff point for resetting failed login attempts: start right now in UTC and then subtract
        // the specified number of minutes from it.
        Calendar lockoutReset = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
        // Example: with a 30-minute reset, failures 45 and 40 minutes ago fall before the cutoff
        // and no longer count; one 10 minutes ago still does.
        lockoutReset.add( Calendar.MINUTE, -1 * policy.getLockoutReset() );

        // find any failed logins for this user that have happened since the cutoff above
        Query query = getSession().createQuery(
                "select distinct sa " +
                "from com.mitebex.apex.model.SecurityAuditImpl sa " +
                "where sa.auditUsername = :userName " +
                "  and sa.org = :org " +
                "  and (sa.auditResult = 'UNSUCCESSFUL' " +
                "or sa.auditResult = 'USER_LOCKED_OUT') " +
                " and sa.auditTime > :resetTime " +
                "  and sa.auditTime > ( " +
                "    select max(sa2.auditTime) " +
                "      from com.mitebex.apex.model.SecurityAuditImpl sa2 " +
                "    where sa2.auditUsername = :userName " +
                "      and sa2.org = :org " +
                "      and sa2.auditResult = 'SUCCESSFUL') " );
        // Audits are matched on the username as typed in this attempt, together with the
        // organization.
        query.setString( "userName", auth.getAttemptedUsername() );
        query.setParameter( "org", org );
        // A failure counts only if it is both inside the window and later than the person's latest
        // successful login.
        query.setTimestamp( "resetTime", lockoutReset.getTime() );

        // Execute the query and if there are no failures recorded in that reset window since the
        // last success, go ahead and reset the failure count for this user.
        List<SecurityAudit> failedLogins = HibernateCastUtil.list(query);
        if (failedLogins.size() == 0) {
            // The zeroed counter on the entity is what authenticateWebUser compares with its
            // previous value to flag the reset.
            person.setLockOutCounter( 0 );
            saveOrUpdatePerson( person );
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteOauthTokens(long personId) {
		// Positional parameter 0 is the person id; only tokens of the client named mobileapi are
		// removed. Returns the number of rows deleted.
		SQLQuery query = getSession().createSQLQuery("DELETE FROM oauth_refresh_tokens WHERE person_id = ? AND client_id = 'mobileapi'");
		query.setParameter(0, personId);
		return query.executeUpdate();
	}

	/** Update a user's lockout status for failed logins and/or reset after a successful login.
	 * 
	 * @param auth authentication call to check username to be reset
	 * @param person person to retrieve and reset the lockout counter
	 */
    public void updateUserLockOut(Authentication auth, Person person)
	{
		// need a non-null person and we can't lock out super admins
		if (person == null || person.isSuperAdmin()) return;
        // grab the person's organization and lockout policy
        Organization org = person.getOrganization();
        // Called for every web-login outcome and for password-reset lookups. The counter lives on
        // the person entity and is saved through saveOrUpdatePerson.
        OrgPasswordPolicy policy = org.getPasswordPolicy();
        // a values of "zero lockout threshold" means have unlimited failures without lockout
        if ( policy.getLockoutThreshold() == 0 ) return;

        // If the authentication attempt failed, time to increase the lockout counter
        if ( !auth.getAuthenticationResult().isSuccessful() )
        {
            //
            // Okay, so unsuccesful. Check if this user exceeded the lockout limit in the
            // security policy.
            //
			int lockoutCount = person.getLockOutCounter();
			// Each failed attempt increments the counter, which keeps growing past the threshold.
			lockoutCount++;
			person.setLockOutCounter( lockoutCount );

			// Reaching or passing the threshold sets the lockout time, and sets it again on every
			// later failure: with threshold 5, the fifth, sixth and later failures each update it.
			if ( lockoutCount >= policy.getLockoutThreshold() )
			{
				person.updateLockOutTime();
			}
			// Saved on every failure, so the count survives even if the caller does not save the
			// person.
			saveOrUpdatePerson(person);
        }
        // For a successful authentication, reset the lock out indicators and update the user
        else {

            // authenticateWebUser calls this on success after resetUserLockOut has already run, so
            // a successful login always ends with the lockout indicators cleared.
            person.resetLockedOut();
            saveOrUpdatePerson( person );
        }
	}

	@Override
	public Authentication authenticateSSOWebUser(String user, String authenticated, String authorized, long orgId)
	{
		Authentication auth = new AuthenticationImpl();
		auth.setAttemptedUsername(user);

		// All three values are required; an empty one raises an exception instead of producing a
		// result.
		if(StringUtility.isEmptyString(user) || StringUtility.isEmptyString(authenticated) || StringUtility.isEmptyString(authorized))
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.INVALID_SSO_EMPTY));
		

		// The same lower-cased web login lookup as password login, without a timeout.
		Query query = getSession().createQuery(
				"from com.mitebex.apex.model.Person p " +
				" where p.webCredential.nameLower = :name " +
				" and p.organization.id = :orgId ");
		query.setParameter("name", user.toLowerCase());
		query.setParameter("orgId", orgId);
		Person p = (Person) query.uniqueResult();
		if(p == null) // User not there.
		{
			auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
			return auth;
		}

		// Successful authentication.

		if("YES".equalsIgnoreCase(authenticated) && "YES".equalsIgnoreCase(authorized))
		{
			// Success requires both flags to be YES, in any letter case; anything else returns
			// UNSUCCESSFUL. No lockout counter is read or changed for SSO.
			p.setAuthenticated(true);
			auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
			auth.setAuthenticatedPerson(p);
			auth.setAuthenticatedPersonId(p.getId());
			return auth;
		}
		auth.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
		return auth;
	}
	
	private void preFilterLogin(String user, String password)
	{
		// Null checks come before length checks, so length() is never called on null;
		// whitespace-only values pass.
		if(user == null || password == null)
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.NULL_CRED));
		if(user.length() < 1 || password.length() < 1)
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.EMPTY_CRED));
	}

	@Override
	public List<Team> getMemberGroups(Person p)
	{
		NullUtil.assertNotNull(p, "personToQuery");
		// Native query mapped to TeamImpl, reading team and recipient columns together. Binding
		// the Person entity to :userId makes Hibernate use its id. Only direct memberships in
		// non-deleted teams are returned.
		Query query = getSession().
				createSQLQuery("select tm.*, r.* "
										   + "from tm "
										   + "  inner join recipients r on tm.tm_id=r.recipient_id "
										   + "where r.deleted_id = -1 "
										   + "      and exists (select 1 "
										   + "                    from tm_mbrships m "
										   + "                   where tm.tm_id=m.tm_id "
										   + "                     and m.recipient_id = :userId)")
				.addEntity(TeamImpl.class)
				.setParameter("userId", p);
		return HibernateCastUtil.list(query);
	}

	@Override
	public List<Long> getNestedMemberGroupIds(Person p) {
		NullUtil.assertNotNull(p, "personToQuery");
		// Returns one level of nesting: the group ids of teams that list, as a member, a group of
		// any team the person belongs to directly. Deeper levels are not followed.
		Query query = this.getSession().
				createSQLQuery("select distinct(tm.grp_id) as group_id " +
						"from tm " +
						"left join tm_mbrships tm_mem on tm_mem.tm_id=tm.tm_id " +
						"where tm_mem.recipient_id in ( " +
						"    select tm.grp_id " +
						"    from tm " +
						"    inner join recipients r on tm.tm_id=r.recipient_id " +
						"    where r.deleted_id = -1 " +
						"    and exists (select 1 from tm_mbrships m where tm.tm_id=m.tm_id and m.recipient_id = :userId) " +
						")")
				.addScalar("group_id", LongType.INSTANCE)
				.setParameter("userId", p);
        return HibernateCastUtil.list(query);
	}


	
	public List<Long> getDirectAndNestedMemberGroupIds(Person p)
    {
    	// Direct memberships contribute the id of each team's owner; memberships through owned
    	// devices are added next, then the nested ids. The set removes duplicates, so the returned
    	// list has no defined order.
    	Set<Long> groupIds = getMemberGroups(p).stream().map(Team::getOwner).map(ContentRecipient::getId).collect(Collectors.toSet());
    	groupIds.addAll(getMemberGroupsByDevice(p).stream().map(Team::getOwner).map(ContentRecipient::getId).collect(Collectors.toSet()));
    	groupIds.addAll(getNestedMemberGroupIds(p));
    	return new ArrayList<>(groupIds);
    }

	@Override
	public List<Team> getMemberGroupsByDevice(Person p)
	{
		final List<Long> deviceIds = p.getOwnedDeviceIds();

		final List<Team> groups = new ArrayList<>();
		// With no devices the query is skipped, since an empty IN list is not valid.
		if (!deviceIds.isEmpty())
		{
			// Selecting a collection path returns the member teams of each device; a team reached
			// through two devices appears twice.
			Query query = getSession().createQuery(
					"select device.groupMemberships" + 
							" from com.mitebex.apex.model.Device as device" +
							" where device.id in (:ids) ");
			query.setParameterList("ids", deviceIds);

			List<Team> queryResult = HibernateCastUtil.list(query);
			
			if (queryResult != null)
			{
				groups.addAll(queryResult);
			}
		} 
		return groups;
	}
	
	public List<Group> getSupervisedCoverages(Person p)
	{
		// Coverages whose supervisor collection contains the person.
		String f = "from com.mitebex.apex.model.time.Group as cov " + "where :person in elements(cov.supervisors)";
		return findByNamedParam(f, "person", p);
	}

	public List<DynamicTeam> getSupervisedDynamicTeams(Person p)
	{
		// Null returns an empty list instead of binding a null person.
		if (p == null)
		{
			return new LinkedList<>();
		}
		String b = "from com.mitebex.apex.model.DynamicTeam as team " + "where :person in elements(team.supervisors)";
		return findByNamedParam(b, "person", p);
	}
	 
	public List<PersonView> getSupervisedPersons(Person p)
	{
		// Builds PersonView objects directly from the selected columns, for persons whose
		// supervisors include p.
		return findByNamedParam(
					"select new com.mitebex.apex.model.view.PersonView( " + 
							" p.id, p.targetName, p.firstName, p.lastName, p.currentSite.name, p.preferredTimezone.timeZone )" +
							" from com.mitebex.apex.model.PersonImpl as p " + 
							"where :person in elements(p.supervisors)", 
				"person", p);
	}
	    
	public List<Device> getOwnedDevices(Person p)
	{
		String b = "from com.mitebex.apex.model.Device where person_id = :person";
		// Binds the person's id, not the entity, to the person_id condition.
		return findByNamedParam(b, "person", p.getId());
	}
    
	/**
	 * Soft-deletes a person. It removes their links in subscriptions, scenarios, scheduled
	 * messages and message panels, deletes both credentials, then marks the person deleted. The
	 * person row stays; purgeDeletedPersons removes it later, once it is old enough and
	 * unreferenced.
	 */
	public void deletePerson( Person person)
    {
    	// Null is rejected before any collaborator is called.
    	if (person == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PERS_REMOVE));
        }
        
        // Attaches the person to the session first, so the changes below are tracked.
        saveOrUpdate(person);
        
        // Remove subscriptions involving this person
        getSubscriptionDAO().removeSubscriptionsForRecipient(person);
        // Three subscription cleanups: subscriptions for the person, the person as a recipient,
        // and the person as a manager.
        getSubscriptionDAO().removeRecipientFromSubscriptions(person);
        getSubscriptionDAO().removeManagerFromSubscriptions(person);
        
        // remove person from scenarios and responses       
        getScenarioDAO().removeRecipientFromScenario(person);
        getScenarioDAO().removePermissions(person);

        // Remove scheduled messaging service entries
        getScheduledMessagingService().deleteScheduledMessage(person);

        // Delete person from any message panel associations
        getMessagePanelRecipientDAO().deleteMessagePanelRecipient(person.getId());
        
        // This collaborator is optional; when it is unset its cleanup is skipped.
        if ( rebScenarioDAO != null )
            rebScenarioDAO.deleteRecipient( person.getId());

        //Delete Web Credential
        if ( person.getWebCredential() != null ) {
            delete( person.getWebCredential());
        }
        //Delete Phone Credential
        if ( person.getPhoneCredential() != null ) {
            delete( person.getPhoneCredential());
        }

        // The deleted flag is set last and written when the session flushes.
        person.setIsDeleted( true );


    }
    
	/**
     * This method will fetch a partial list of all the persons by
     * their last name.  The lastname parameter will be converted
     * to a lower case and check if the lastname starts with the
     * value provided.  A list of persons from the filtering will
     * be returned.
     * 
     * @param org is the organization in which to filter persons from
     * @param lastName The lastname string that we need filter on
     * @return A list of persons that match the filter criteria.
     */
	@SuppressWarnings("unchecked")
	public List<Person> filterPersonsByLastName( Organization org, String lastName)
    {
		// Prefix match on the lower-cased last name: 'Mac' becomes 'mac%'.
		final String query = "from PersonImpl where org = :org and lower(lastName) like :lastName";
		final Query query1 = getSession().createQuery( query ).setParameter("org", org).setString("lastName", lastName.toLowerCase() + "%");		
		return HibernateCastUtil.list( query1 );
    } // filterPersonsByLastName()
	
	@SuppressWarnings("unchecked")
	public List<RecipientDescription> filterPersonsAvailableForMapping(Person person, String term, int limit)
	{	
		// Terms are split on single spaces and not escaped, unlike the typeahead searches.
		String[] termParts = term.split(" ");
		StringBuilder queryString = new StringBuilder();
		queryString.append("select p from com.mitebex.apex.model.Person p ");
		// Only persons outside the caller's organization are offered for mapping.
		queryString.append(" where p.organization != :org ");
		for(int i = 0; i < termParts.length; i++)
		{
			queryString.append("and (p.lowerTargetName like lower(concat(concat('%', :term").append(i).append("), '%')) ");
			queryString.append("or upper(p.firstName) like upper(concat(concat('%', :term").append(i).append("), '%')) ");
			queryString.append("or upper(p.lastName) like upper(concat(concat('%', :term").append(i).append("), '%'))) ");
		}
		// Each term must match user id, first name or last name.
		Query query = getSession().createQuery(queryString.toString());
		
		query.setParameter("org", person.getOrganization());
		// A limit of zero or less returns every match.
		if(limit > 0)
			query.setMaxResults(limit);
		for(int i = 0; i < termParts.length; i++)
		{
			query.setString("term" + i, termParts[i]);
		}
		
		List<RecipientDescription> persons = new ArrayList<RecipientDescription>();
		List<Person> results = HibernateCastUtil.list( query );
		Iterator<Person> iter = results.iterator();
		while (iter.hasNext()){
			Person item = iter.next();
			// The label is the full name, the user id in parentheses and the organization name,
			// e.g. 'First Last (userid) - OrgName'.
			persons.add(new RecipientDescription(item.getId(), item.getTargetName(), item.getFullName()+" ("+ item.getTargetName()+") - "+item.getOrganization().getName()));
		}
		return persons;
	}
	
	/**
     * This method will fetch the list of persons that are associated to the
     * org role provided.
     * 
     * @param orgRole is the organization role which contains the administrative group
     * @return A list of persons that match the role provided.
     */
    @SuppressWarnings("unchecked")
	public List<Person> findPersonsByRole(OrgRole orgRole )
    {
    	// A null role is rejected before the query.
    	if (orgRole == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        
    	// Theta join between persons and administrative groups; distinct keeps each person once
    	// when several of their groups hold the role.
    	return (List<Person>)this.findByNamedParam(
                "select distinct p " +
                "from com.mitebex.apex.model.Person p , com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
                "where ag in elements(p.administrativeGroups) " + 
                        "and :role in elements(ag.roles) ", "role", orgRole );
    } // findPersonsByRole()
    
	public Collection<Person> getPersons(Collection<String> personIds)
	{
		Collection<Person> result = new TreeSet<Person>();
		List<Long> ids = new ArrayList<Long>();
		for (String idStr : personIds)
		{
			// Every string must parse as a long, otherwise NumberFormatException is thrown.
			long id = Long.parseLong(idStr);
			ids.add(id);
		}
		// An empty id list skips the query; results are gathered in a TreeSet by Person's natural
		// ordering.
		if (ids.size() > 0)
		{
			result.addAll(this.getPersonsByIds(ids));
		}
		return result;
	}
	
	public List<Person> getPersonsByIds(List<Long> personIds)
	{
		List<Person> persons = new ArrayList<Person>();
		// Null or empty input returns an empty list without a query.
		if (personIds != null && personIds.size() > 0)
		{
			// All ids go into one IN list; unlike queryInBatches, this does not split large lists.
			Query q = getSession().createQuery("from PersonImpl where id in (:match)");
			q.setParameterList("match", personIds);
			persons = HibernateCastUtil.list(q);
		}
		return persons;
	}
	
	public List<Person> getPersonsBySiteIds(List<Long> siteIds)
	{
		List<Person> persons = new ArrayList<Person>();
		if (siteIds != null && !siteIds.isEmpty())
		{
			// HibernateQueryUtil generates the IN clause text and later binds the values under the
			// same base name 'ids'; both calls must use that name.
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			queryUtil.setHibernateSession(getSession());
			String queryStr = "select distinct p from com.mitebex.apex.model.Person p "
					+ " left join fetch p.webCredential "
					+ " left join fetch p.phoneCredential "
					+ " where p.currentSite.status = :status "
					+ " and p.deletedId = -1 "
					+ queryUtil.buildInClause("and", "p.currentSite.id", "ids", siteIds);
			queryUtil.setQueryString(queryStr);
			Query query = queryUtil.getQuery();
			// Only persons on active sites who are not deleted are returned, with both credentials
			// fetched.
			query.setParameter("status", SiteStatus.ACTIVE);
			queryUtil.setInClauseParameters(query, "ids", siteIds);
			persons = HibernateCastUtil.list(query);
		}
		return persons;
	}
	
	public Set<String> getPersonTargetNamesInList(Organization organization, Set<String> targetNames)
	{
		Set<String> results = new TreeSet<String>();
		// Compares against lowerTargetName but returns targetName in its stored case, so callers
		// pass names already lower-cased, as the other lookups do.
		Query q = getSession().createQuery(
				"select r.targetName from RecipientImpl r"
				+ " where r.category='PERSON'"
				+ " and r.organization = :org"
				+ " and r.lowerTargetName in (:match)");
		q.setParameter("org", organization);
		queryInBatches(q, results, targetNames);
		return results;
	}
	
	public Set<Person> getPersonsInList(Organization organization, Set<String> targetNames)
	{
		Set<Person> results = new TreeSet<Person>();
		// Same batching as above, returning the person entities themselves.
		Query q = getSession().createQuery(
				"from PersonImpl p"
				+ " where p.organization = :org"
				+ " and p.lowerTargetName in (:match)");
		q.setParameter("org", organization);
		queryInBatches(q, results, targetNames);
		return results;
	}
	
	public Set<Person> getPersonsWithRolesAndDevicesInList(Organization organization, Set<String> targetNames)
	{
		Set<Person> results = new TreeSet<Person>();
		// Fetch joins load devices, device timeframes, groups and credentials in one statement.
		// distinct collapses the repeated rows, and the TreeSet deduplicates across batches.
		Query q = getSession().createQuery(
				"select distinct p from PersonImpl p"
				+ " left join fetch p.ownedDevices d"
				+ " left join fetch d.deviceTimeframe"
				+ " left join fetch p.administrativeGroups"
				+ " left join fetch p.phoneCredential"
				+ " left join fetch p.webCredential"
				+ " where p.organization = :org"
				+ " and p.lowerTargetName in (:match)");
		q.setParameter("org", organization);
		queryInBatches(q, results, targetNames);
		return results;
	}
	
	/**
	 * Runs the query with the ":match" parameter bound to the given names,
	 * in chunks of at most 1000 values, and adds all results.
	 */
	private <T> void queryInBatches(Query q, Collection<T> results, Set<String> targetNames)
	{
		int sizeOfParameter = targetNames.size();
		if (sizeOfParameter <= LIST_LIMIT)
		{
			q.setParameterList("match", targetNames);
			results.addAll(HibernateCastUtil.list(q));
		}
		else
		{
			// The set is copied once so it can be cut into sublists; the same Query object is
			// re-bound for each chunk.
			List<String> parameterValues = new ArrayList<String>(targetNames);
			int start = 0;
			int end = LIST_LIMIT;
			// Example with 2500 names: chunks [0,1000), [1000,2000) and [2000,2500), with end
			// clamped to the size after each step.
			while (start < sizeOfParameter)
			{
				List<String> chunk = parameterValues.subList(start, end);
				q.setParameterList("match", chunk);
				results.addAll(HibernateCastUtil.list(q));
				start += LIST_LIMIT;
				end += LIST_LIMIT;
				if (end > sizeOfParameter)
				{
					end = sizeOfParameter;
				}
			}
		}
	}
	
	public Collection<Person> getPersonsInSite(Site site)
	{
		if (site == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SITE));
		}
		// Matches on the site entity; a null site is rejected before the query.
		return findByNamedParam("from com.mitebex.apex.model.Person p where p.currentSite = :site ", "site", site);
	}
    
		public Group getCoverage(long coverageId) 
		{
			// Delegates to the group DAO.
			return getGroupDao().getCoverage(coverageId);
		}
		
		public Team getGroup(long groupId) 
		{
			// Delegates to the team DAO.
			return getTeamDao().getTeam(groupId);
		}
		
	public GroupDAO getGroupDao() 
	{
		return groupDao;
	}
	
	public void setGroupDao(GroupDAO groupDao) 
	{
		this.groupDao = groupDao;
	}
	
	public TeamDAO getTeamDao() 
	{
		return teamDao;
	}
	
	public void setTeamDao(TeamDAO groupDao) 
	{
		this.teamDao = groupDao;
	}
	
	/**
	 * @return Returns the scheduledMessaging.
	 */
	public ScheduledMessagingService getScheduledMessagingService()
	{
		return scheduledMessagingService;
	}
	
	/**
	 * @param sms The scheduledMessaging to set.
	 */
	public void setScheduledMessagingService(ScheduledMessagingService sms)
	{
		this.scheduledMessagingService = sms;
	}
	
	public void addFavouritePersons(String personId, Collection<String> favoritePersonIds)
	{ 
		// Unknown person ids throw from getPerson, and each favourite id must parse as a long.
		Person person = this.getPerson( Long.parseLong( personId));
		if (person != null)
		{
			// Favourites are loaded in one query through getPersons and passed as a sorted set.
			Collection<Person> favs = this.getPersons(favoritePersonIds);
			person.addFavouritePersons(favs);
			this.saveOrUpdatePerson( person);
		}
	}

	public void addFavouritePerson(String personId, String favoritePersonId)
    {
        Person person = this.getPerson( Long.parseLong( personId));
        if (person != null)
        {
        	// The favourite is loaded by id too, so an unknown favourite id throws instead of
        	// adding null.
        	Person fav = this.getPerson( Long.parseLong(favoritePersonId));
            person.addFavouritePerson(fav);
            this.saveOrUpdatePerson( person);
        }
    }

    public void addFavouriteCoverage(String personId, String favoriteCoverageId)
    {
        Person person = this.getPerson( Long.parseLong( personId));
        if (person != null)
        {
        	// The coverage comes from the group DAO; the person is saved after it is added.
        	Group fav = this.getCoverage( Long.parseLong( favoriteCoverageId));
            person.addFavouriteCoverage(fav);
            this.saveOrUpdatePerson( person);
        }
    }

    /**
     * Never returns null; a person without favourites gets an empty list.
     */
    public Collection<Group> getFavouriteCoverages(String personId)
    {
        Collection<Group> result = null;
        Person person = this.getPerson( Long.parseLong( personId));
        if (person != null)
        {
            result = person.getFavouriteCoverages();
        }
        if (result == null)
        {
            result = new ArrayList<Group>();
        }

        return result;
    }

    /**
     * Same null-to-empty rule as getFavouriteCoverages.
     */
    public Collection<Person> getFavouritePersons(String personId)
    {
        Collection<Person> result = null;
        Person person = this.getPerson( Long.parseLong( personId));
        if (person != null)
        {
            result = person.getFavouritePersons();
        }
        if (result == null)
        {
        	result = new ArrayList<Person>();
        }

        return result;
    }

    public void addCustomAttribute(String personId, String attribute)
    {
        if (personId != null)
        {
            Person person = this.getPerson( Long.parseLong( personId));
            if (attribute != null)
            {
                // Creates a new attribute carrying only its name; it is not looked up among
                // existing attributes. A null person id or attribute does nothing.
                Attribute attr = new AttributeImpl();
                attr.setName(attribute);
                person.addCustomAttribute(attr);
                this.saveOrUpdatePerson( person);
            }
        }
    }
    
    public void addCustomAttributes(String personId, Collection<String> attributes)
    {
        if (personId != null)
        {
            Person person = this.getPerson( Long.parseLong( personId));
            // Attributes are gathered in a TreeSet, so names that compare equal are added once.
            Collection<Attribute> attrs = new TreeSet<Attribute>();
            for(String name : attributes)
            {
            	Attribute attr = new AttributeImpl();
            	attr.setName(name);
            	attrs.add(attr);
            }
            // Added straight into the person's collection, then saved.
            person.getCustomAttributes().addAll(attrs);
            this.saveOrUpdatePerson( person);
        }
    }
    
    public void removeCustomAttribute(String personId, String attributeId)
    {
    	if (personId != null)
        {
            Person person = this.getPerson( Long.parseLong( personId));
            if (attributeId != null)
            {
                // Removal is by id through customDao; an unknown id leaves the person unchanged
                // and unsaved.
                Attribute attr = this.getCustomDao().getCustomAttribute(attributeId);
                if (attr != null)
                {
                    person.getCustomAttributes().remove(attr);
                    this.saveOrUpdatePerson( person);
                }
            }
        }
    }

    public void removeCustomAttributes(String personId, Collection<String> attributeIds)
    {
        if (personId != null)
        {
            Person person = this.getPerson( Long.parseLong( personId));
            // Attributes the person does not hold are ignored by removeAll.
            Collection<Attribute> attrs = this.getCustomDao().getCustomAttributes(attributeIds);
            person.getCustomAttributes().removeAll(attrs);
            this.saveOrUpdatePerson( person);
        }
    }

    public CustomDAO getCustomDao()
	{
		return customDao;
	}
	
	public void setCustomDao(CustomDAO customDao)
	{
		this.customDao = customDao;
	}

	/**
	 * Reports whether another person in the organization already uses this phone login. An empty
	 * login, a null organization and a null person id are all rejected.
	 */
	public boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, Organization company, Long personId)
	{
		if(StringUtility.isEmptyString(phoneLogin))
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_PHONE_LOGIN));
		}
		if(company == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY));
		}
		if(personId == null )
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_PERS_ID));
		}
		final Query query = getSession().createQuery(" select count(p)"
				+" from com.mitebex.apex.model.Person p"
				+ " where p.phoneCredential.name = :phoneLogin "
				+"  and p.organization = :company "
				// Exclude the current person (needed for edits)
				+ " and p.id != :personId ");
		query.setString("phoneLogin", phoneLogin);
		query.setParameter("company", company);
		query.setParameter("personId", personId);
		// Any count of one or more means the login is taken.
		Long result = (Long)query.uniqueResult();
		return (result != null && result >= 1);		
	}
	
	public boolean checkIfWebLoginExistsForOrg(String webLogin, Long companyId, Long personId)
	{
		if(StringUtility.isEmptyString(webLogin))
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_WEB_LOGIN));
		}
		if(companyId == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
		}
		if(personId  == null )
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_PERS_ID));
		}
		// Web logins are compared upper-cased on both sides, so 'UserA' conflicts with 'USERA'.
		final Query query = getSession().createQuery(" select count(p)"
			+ " from com.mitebex.apex.model.Person p"
			+ " where upper(p.webCredential.name) = :webLogin "
			+ "  and p.organization.id = :orgId "
			// Exclude the current person (needed for edits)
			+ " and p.id != :personId ");
		/*
		 * Leave deleted people out of the count
		 */
		this.getSession().enableFilter("ExcludeDeletedRecipients");
		// The filter is enabled before the query runs and is not disabled afterwards, so it stays
		// active on this session for later queries.
		query.setString("webLogin", webLogin.toUpperCase());
		query.setParameter("orgId", companyId);
		query.setParameter("personId", personId);
		final Long result = (Long)query.uniqueResult();
		return (result != null && result >= 1);		
	}
	
	/**
	 * This method is used to find which of the given web logins already exist for the company.
	 */
	public Set<String> checkIfWebLoginsExistForOrg(Set<String> webLogins, Long companyId)
	{
		// Returns the lower-cased stored logins that match any requested login, ignoring case;
		// e.g. requesting 'UserA' and 'userb' when only 'usera' exists returns {'usera'}.
		Set<String> upperLogins = new HashSet<>();
		for(String login : webLogins)
		{
			upperLogins.add(login.toUpperCase());
		}
		// Selecting lower-cased names makes the returned set independent of how each login was
		// stored.
		final Query query = getSession().createQuery(" select lower(p.webCredential.name)"
			+ " from com.mitebex.apex.model.Person p "
			+ " where upper(p.webCredential.name) IN (:match) "
			+ " and p.organization.id = :orgId ");
		query.setParameter("orgId", companyId);
		/*
		 * Leave deleted people out of the matches
		 */
		this.getSession().enableFilter("ExcludeDeletedRecipients");
		// Batch the query
		Set<String> matches = new HashSet<>();
		// Goes through queryInBatches, which binds :match in chunks of at most 1000.
		queryInBatches(query, matches, upperLogins);
		return matches;
	}
	
	/**
	 * This method is used to get the total active person count
	 * in system.
	 */
	public int getSystemActivePersonCount()
	{
		// Counts every Person entity the query sees, across organizations; the query itself has no
		// status condition.
		final Query query = getSession().createQuery( "select count(p) from com.mitebex.apex.model.Person p " );
		return ((Long)query.uniqueResult()).intValue();
	}
	
	/**
	 * This method should get the person by target name, and return the 
	 * person's id as a string value 
	 */
	public String getPersonIdByTargetName(Organization org, String targetName) 
	{
		// Returns the id as text, or null when no person matches.
		Person p = getPersonByTargetName(org, targetName);
		if(p != null)
		{
			return Long.toString(p.getId());
		}
		return null; 						
	}
	
	@SuppressWarnings("unchecked")
	public Collection<Person> findPersonsInAdminGroups(Collection<AdministrativeGroup> adminGroups)
	{
		Collection<Person> result = new TreeSet<Person>();
		
		// Null or empty input returns an empty set without querying.
		if(adminGroups != null && !adminGroups.isEmpty())
		{							
			Query query = getSession().createQuery( "select distinct p " +
													"from com.mitebex.apex.model.Person p , " +
													"  com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
													"where ag in elements(p.administrativeGroups) " + 
													"  and ag in (:adminGroups) ");
			query.setParameterList("adminGroups", adminGroups);
			Collection<Person> persons = HibernateCastUtil.list(query);
			
			if(persons != null)
			{
				result.addAll(persons);
			}
		}	
		
		return result;
	}
	
	

	@SuppressWarnings("unchecked")
	public Collection<Person> findPersonsInAdminGroupsByIds(Collection<Long> adminGroupIds)
	{
		Collection<Person> result = new TreeSet<Person>();

		// Same as above, matched on group ids instead of group entities.
		if (adminGroupIds != null && !adminGroupIds.isEmpty())
		{
			Query query = getSession().createQuery( "select distinct p " +
													"from com.mitebex.apex.model.Person p , " +
													"  com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
													"where ag in elements(p.administrativeGroups) " + 
													"  and ag.id in (:adminGroupIds) ");
			query.setParameterList("adminGroupIds", adminGroupIds);
			Collection<Person> persons = HibernateCastUtil.list(query);

			if (persons != null)
			{
				result.addAll(persons);
			}
		}	

		return result;
	}
	
	@SuppressWarnings("unchecked")
	public Collection<Person> findPersonsByPermission(Organization org, String permission)
	{
		Collection<Person> result = new TreeSet<Person>();
		
		// An empty permission name returns an empty set without querying.
		if(!StringUtility.isEmptyString(permission))
		{	
			
			// Walks person → groups → roles → permissions through theta joins within one
			// organization; distinct removes repeats for persons with several qualifying groups.
			Query query = getSession().createQuery(
					"select distinct person " +
					"from com.mitebex.apex.model.PersonImpl as person, " +
					"     com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag, " +
					"     com.mitebex.apex.access.OrgRoleImpl as role, " +
					"     com.mitebex.apex.access.PermissionImpl as perm " +
					"where   person.organization = :org and " +
					"   ag in elements(person.administrativeGroups) and " +
					"   role in elements(ag.roles) and " +
					"   perm in elements(role.permissions) and " +
					"   perm.name = :permission "
					)
					.setParameter("org", org)
					.setString("permission", permission);
							
			Collection<Person> persons = HibernateCastUtil.list(query);
			
			if(persons != null)
			{
				result.addAll(persons);
			}
		}	
		
		return result;
	}
		
	public boolean personHasPermission(String targetName, String permission, long orgId)
	{
		// The target name is compared exactly, case included.
		Query q = getSession().createQuery(
						"SELECT ag.id "
						+ "FROM PersonImpl p "
						+ " JOIN p.administrativeGroups as ag "
						+ " JOIN ag.roles as r "
						+ " JOIN r.permissions as perm "
						+ "WHERE p.targetName = :targetName "
						+ "AND perm.name = :permission "
						+ "AND p.organization.id = :orgId");
		q.setString("targetName", targetName);
		q.setString("permission", permission);
		q.setParameter("orgId", orgId);
		// One row is enough to answer the question.
		q.setMaxResults(1);
		return q.list().size() > 0;
	}


	@Override
	public PersonsPage getPageOfPersons(Person targetUser, Organization org, SearchCriteria criteria,
			SearchCriteria customFieldCriteria, PaginationSettings paginationSettings)
	{
		// Defaults: no group criteria, no exclusions, no permission filter, active users only, no
		// role and no proxy.
		return getPageOfPersons(targetUser, org, criteria, customFieldCriteria, null, null, null, true, null, paginationSettings, false);
	}



    /**
     * Obtain a page of person's filtered by the given criteria. The user
     * is viewing the list at the organizational level of orgId.   Not
     * all users at a particular organizational level have permission to view
     * all of the people below that level in the organizational hierarchy.
     * This method implements the rules for showing a list of people to a user
     * with specific user permissions on all of the people below the current
     * organization level.
     *
     * @param targetUser         The user doing the query.
     * @param organization       The organization of the person list we are
     * to display
     * @param searchCriteria     The search criteria.
     * @param customFieldCriteria The custom field criteria.
     * @param memberOfGroupCriteria The group membership criteria.
     * @param excludedIds        The ids of people not be included in the page.
     * @param permission         The permission required for users to be listed
     * in the page, if any.
     * @param activeOnly         true if only ACTIVE users should be displayed.
     * @param role               The administrative group of the user 
     * doing the query.
     * @param paginationSettings The pagination settings of the query.
     * @param isProxyUser        Flag to determine if the user is being proxied
     * @return The page of people.  Note that the page might be empty but it 
     * will not be null.
     */
    @Override
    public PersonsPage getPageOfPersons(Person targetUser, Organization organization,
                                        SearchCriteria searchCriteria,
                                        SearchCriteria customFieldCriteria, 
                                        SearchCriteria memberOfGroupCriteria,
                                        Collection<String> excludedIds,
                                        String permission,
                                        boolean activeOnly,
                                        DefaultAdministrativeGroupImpl role,
                                        PaginationSettings paginationSettings,
                                        boolean isProxyUser) {

        // Get the settings from the pagination settings.
        boolean loadForProxy = (targetUser != null)
                && (targetUser.hasPermission("ability.act.LoginAsAgent")
                && !organization.isDefaultCompany() || isProxyUser);
        // loadForProxy above reads as: a target user exists and (they may act as agent outside the
        // default company, or isProxyUser), since && binds tighter than ||. Page numbers are
        // 1-based, so page 3 with size 25 starts at record 50.
        final int pageNumber = paginationSettings.getCurrentPageNumber();
        final int pageSize = paginationSettings.getDisplayListSize();
        // The comparator is used only to choose ORDER BY columns, by its class.
        final Comparator<Object> comparator = paginationSettings.getComparator();
        final String sortDirectionLabel = paginationSettings.getSortDirectionLabel();

        // Returned in every case; when the row query is skipped, only the totals are set.
        PersonsPageImpl page = new PersonsPageImpl();

        // Compute the first record number from the page number.
        int firstRecord = (pageNumber - 1) * pageSize;

        // Define the basic hibernate query string.

        HibernateQueryUtil hibernateQueryUtil =
                getHibernateUtil(organization, searchCriteria, memberOfGroupCriteria,
                        customFieldCriteria);
        // Both query utilities start from the same search. The second never receives permission
        // clauses and yields the total that ignores visibility.
        hibernateQueryUtil.setIncludeSelect(true);
        hibernateQueryUtil.setSelectDistinct(true);
        
        HibernateQueryUtil hibernateQueryUtilBypassPermission =
        		getHibernateUtil(organization, searchCriteria, memberOfGroupCriteria,
            					 customFieldCriteria);
      	hibernateQueryUtilBypassPermission.setIncludeSelect(true);
      	hibernateQueryUtilBypassPermission.setSelectDistinct(true);
      	
      	
        // Collect two group lists.  One for the person doing the query for
        // matching persons by their administrative groups. The other for
        // those that match an optional permission.

        Collection<AdministrativeGroup> targetAdminRoles =
            new HashSet<AdministrativeGroup>(128);
        Collection<AdministrativeGroup> permissionRoles =
            new HashSet<AdministrativeGroup>(128);
        // A given role becomes a required group membership for the listed persons.
        if (role != null) {
            permissionRoles.add(role);
        }


        // Apply the target user permission to the query.
        applyTargetUserPermissions(organization.getId(), targetUser,
                                   targetAdminRoles, permissionRoles, 
                                   hibernateQueryUtil, role, permission, 
                                   loadForProxy);

        // Check if we need to filter on status.

        if (activeOnly) {
            // Status is inlined as a literal in both queries.
            hibernateQueryUtil.and("person.status ='" + Status.ACTIVE + "'");
            hibernateQueryUtilBypassPermission.and("person.status ='" + Status.ACTIVE + "'");
        }

        // Does the target user have any supervisees?

        boolean hasSupervisees = hasSupervisees(targetUser);
        // Maps parameter name to id list for the excluded-id clauses; every query built below is
        // bound from it.
        Map<String, List<Long>> listMap = new HashMap<String, List<Long>>();

        // Add a filter on the person ids excluded from the page.

        if (excludedIds != null && excludedIds.size() > 0) {
            int maxInClauseSize = LIST_LIMIT;
            List<Long> idList = new ArrayList<Long>(maxInClauseSize);
            int count = 0;
            for (String excludedId : excludedIds) {

                // If we are exceeding the max id list limit for in clause (1000)
                // then add the current list and reset it.
                idList.add(Long.valueOf(excludedId));
                // Every full chunk of 1000 ids becomes a clause 'and id not in (:excN)' on both
                // utilities. Example: 2300 ids give exc0 and exc1 of 1000 each and exc2 of 300;
                // exactly 2000 ids leave an empty remainder, which addExcludedIdList ignores.
                if (idList.size() == maxInClauseSize) {
                    addExcludedIdList(hibernateQueryUtil, idList, count, listMap);
                    addExcludedIdList(hibernateQueryUtilBypassPermission, idList, count, listMap);
                    // A new list is created instead of clearing the old one, because listMap keeps
                    // a reference to it.
                    idList = new ArrayList<Long>(maxInClauseSize);
                    count++;
                }
            }
            // Add the remaining ids to the query.
            addExcludedIdList(hibernateQueryUtil, idList, count, listMap);
            addExcludedIdList(hibernateQueryUtilBypassPermission, idList, count, listMap);

        }

        // Get the number of records.

        Query countQuery = hibernateQueryUtil.getCountQuery();
        Query countQueryBypassPermission = hibernateQueryUtilBypassPermission.getCountQuery();

        // Binds the exclusion lists to both counts; only the permission-filtered count also gets
        // the permission parameters.
        for (Map.Entry<String, List<Long>> entry : listMap.entrySet()) {
        	countQuery.setParameterList(entry.getKey(), entry.getValue().toArray());
        	countQueryBypassPermission.setParameterList(entry.getKey(), 
        			entry.getValue().toArray());
        }

        applyTargetUserPermissionsToQuery(countQuery, targetUser, hasSupervisees,
                targetAdminRoles, permissionRoles, loadForProxy, hibernateQueryUtil);
               
        // The permission-free count runs even when the filtered query is skipped.
        Long sizeBypassPermission = (Long)(countQueryBypassPermission.uniqueResult());
        
        // Run the count query.
        int size = 0 ;
        
        // When the caller can see nobody, the total stays 0, the person list stays empty and the
        // page count is 0.
        if(shouldExecuteQuery(targetUser, loadForProxy, 
        		targetAdminRoles, hasSupervisees)) {
        	size = ((Long)(countQuery.uniqueResult())).intValue();
            // A page past the end is clamped to start at the total, which returns no rows.
            if (firstRecord > size) {
                firstRecord = size;
            }
        
        
            List<String> columnsToOrder = new ArrayList<String>();
            if (comparator != null) {		
    			// Comparators are recognised by class; any other comparator orders by last name,
    			// then first name.
    			if (comparator.getClass().equals(
    					PersonImpl.getPersonTargetNameComparator().getClass())) {
    				columnsToOrder.add("targetName");
    			} else if (comparator.getClass().equals(
    					PersonImpl.getPersonSiteComparator().getClass())) {
    				columnsToOrder.add("currentSite.name");
    			} else if (comparator.getClass().equals(
    					PersonImpl.getPersonPreferredTimezoneComparator()
    							.getClass())) {
    				columnsToOrder.add("preferredTimezone.timeZone.name");
    			} else {
    				columnsToOrder.add("lastName");
    				columnsToOrder.add("firstName");
    			}
    	
    			// Comparator always orders by ASCending; reverse if sortDirection
                // is REVERSE.
                boolean order = !"REVERSE".equals(sortDirectionLabel);
                // Add the order by to the query.
                hibernateQueryUtil.orderBy(columnsToOrder, order, true);
            }
        
        
            // Execute the query.
        
            Query query = hibernateQueryUtil.getQuery();
        
            // The list query needs the same bindings as the count query.
            for (Map.Entry<String, List<Long>> entry : listMap.entrySet()) {
            	query.setParameterList(entry.getKey(), entry.getValue().toArray());
            }
        
            applyTargetUserPermissionsToQuery(query, targetUser, hasSupervisees,
                    targetAdminRoles, permissionRoles, loadForProxy, hibernateQueryUtil);
            // Set the page size and number of the first element of the page
                   
            if (pageSize > 0) {
        	    // A page size of zero or less returns all rows from the first record on.
        	    query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
        	    query.setFirstResult(firstRecord);
            } 

            // Reads entities either directly or from the first element of each row, depending on
            // the query's return types.
            List<Person> persons = getPersons(query, pageSize);

            page.setPersons(persons);
            if (pageSize > 0) {
        	    // Ceiling division: 51 persons at 25 per page give 2 full pages plus a remainder,
        	    // so 3.
        	    int numberOfPages = size / pageSize;
        	    if (size % pageSize > 0) numberOfPages++;
        	    page.setNumberOfPages(numberOfPages);
            } else {
        	    page.setNumberOfPages(1);
            }
            // The next page number is set even on the last page.
            page.setNextPageNumber(pageNumber + 1);
        
        }
        page.setTotal(size);
        // Carries the count without visibility rules alongside the visible total.
        page.setTotalBypassPermissionCheck(sizeBypassPermission);
        
        return page;
    }

    /**
     * Adds one exclusion clause per non-empty chunk and records its list under the same name for
     * later binding.
     */
    private void addExcludedIdList(HibernateQueryUtil hibernateQueryUtil, List<Long> idList, int count, Map<String, List<Long>> listMap) {
        if (!idList.isEmpty()) {
            String paramName = "exc" + count;
            hibernateQueryUtil.addClause(" and id not in (:" +
                    paramName + ") ", false);
            listMap.put(paramName, idList);
        }
    }
    
    private boolean shouldExecuteQuery(Person targetUser, 
    		boolean loadForProxy, 
        	Collection<AdministrativeGroup> targetAdminRoles,
        	boolean hasSupervisees ) {
    	
    	// Works together with applyTargetUserPermissions: an ordinary user with neither target
    	// groups nor supervisees gets no restricting clause there, so this check is what keeps
    	// them from getting the unrestricted list.
    	boolean targetUserNull = targetUser == null;
    	// Run the query only without a target user, for a target user with a special role,
    	// administrative groups or supervisees, or when loading for a proxy; otherwise
    	// there can be no matches.
    	boolean targetUserHasSpecialRole = !targetUserNull &&
    		 (targetUser.isCompanyAdmin() || targetUser.isSuperAdmin() || targetUser
                .isSupportUser());
    	boolean targetHasAdminRolesOrSupervisedUsers =
    		!targetUserNull && (!targetAdminRoles.isEmpty() || hasSupervisees);
   		return targetUserNull || targetUserHasSpecialRole ||
    		targetHasAdminRolesOrSupervisedUsers || loadForProxy;
    }

    /**
     * Reads the persons of a query. A query with a single return type yields
     * the persons directly; otherwise each row is an object array whose first
     * element is the person.
     *
     * @param query The query object
     * @param pageSize The page size - used to initialize the list.
     * @return The list of people.
     */
    private List<Person> getPersons(Query query, int pageSize) {
    	// pageSize only sets the initial capacity and must not be negative.
    	List<Person> persons = new ArrayList<Person>( pageSize );
    	
    	if(query.getReturnTypes().length == 1) {
        	List<Person> results = HibernateCastUtil.list(query);
		    persons.addAll(results);
        } else {
        	List<Object[]> results = HibernateCastUtil.list(query);
        	for(Object[] objArray : results) {
        		persons.add((Person)objArray[0]);
        	}
        }
        return persons;        
    }

    /**
     * This adds the pieces of the query necessary to restrict the user to
     * only the persons that this user can see, based on the target user
     * and the target user's role and permissions.
     *
     * @param orgId The organization id.
     * @param targetUser The user running the query.
     * @param targetAdminRoles The admin roles of the target user.
     * @param permissionRoles The admin roles required by the optional
     * permission name.
     * @param ql The clauses generated so far in the hibernate query.
     * @param role The group of the subject user
     * @param permission The permission filter, if any, or null otherwise.
     * @param loadForProxy Flag to determine if the server is in proxy mode
     * or not.
     */
    private void applyTargetUserPermissions(long orgId, Person targetUser,
            Collection<AdministrativeGroup> targetAdminRoles,
            Collection<AdministrativeGroup> permissionRoles, HibernateQueryUtil ql, 
            DefaultAdministrativeGroupImpl role, 
            String permission, boolean loadForProxy) {

        if (targetUser != null) {
            // Company admins, super admins, support users and proxy loads skip the group and
            // supervisor restriction.
            if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin()
                    && !targetUser.isSupportUser() && loadForProxy == false) {

                // The target user is not a company admin, super admin or support user.
                // All roles that have at least one of these permissions are
                // eligible for selection.

                String hql =
                        " select distinct pg.targetAdminGroup from " +
                        "com.mitebex.apex.model.Person person " +
                        "    left join person.administrativeGroups ag " +
                        "left join ag.permissionGrants pg " +
                        " where person = :targetUser " +
                        "and pg.permission.name in ( " +
                        "'View Person'," +
                        "'Use Person'," +
                        "'Edit Person')";

                // Groups on which the caller's own groups grant View, Use or Edit Person.
                Query query = getSession().createQuery(hql).setParameter(
                        "targetUser", targetUser);

                List<AdministrativeGroup> groups = HibernateCastUtil.list(query);

                targetAdminRoles.addAll(groups);
                
                boolean hasSupervisees = hasSupervisees(targetUser);

                // If there are no administrative roles to match, can take
                // shortcut and just check person.
                if (!targetAdminRoles.isEmpty()) {

                    // With supervisees a person qualifies by group or by being supervised. The
                    // :targetUser parameter appears only in these supervisor clauses, which
                    // applyTargetUserPermissionsToQuery mirrors.
                    if (hasSupervisees) {
                        ql.and(" exists (" +
                                "  from " + "com.mitebex.apex.access.DefaultAdministrativeGroupImpl" +
                                " ag" +
                                "  where ag = any elements(person.administrativeGroups)" +
                                ql.buildInClause("and", "ag", "targetRoles", targetAdminRoles) +
                                " ) or " +
                                " exists ( " +
                                "from " + "com.mitebex.apex.model.Person" + " as p1 " +
                                " where p1 = :targetUser " +
                                " and exists (from p1.personsSupervised pn where pn.id = person.id) " +
                                ")");
                    } else {
                        // Without supervisees, only group membership counts.
                        ql.and(" exists (" +
                                "  from " + "com.mitebex.apex.access.DefaultAdministrativeGroupImpl" +
                                " ag" +
                                "  where ag = any elements(person.administrativeGroups) " +
                                ql.buildInClause("and", "ag", "targetRoles", targetAdminRoles) +
                                " )");
                    }

                } else {
                    // Don't have any administrative groups to match, how about if this
                    // is a supervisor?

                    if (hasSupervisees) {
                        // No target groups but supervisees: only supervised persons qualify. With
                        // neither, no clause is added here and shouldExecuteQuery stops the query.
                        ql.and(" exists ( " +
                                "from " + "com.mitebex.apex.model.Person" + " as p1 " +
                                " where p1 = :targetUser and person in elements(p1.personsSupervised) )");
                    }

                }
            }

            // Because && binds tighter than ||, this runs when no role is given, or when a caller
            // who is neither super admin nor support user passes a group named 'Super Admin'.
            if (role == null || !targetUser.isSuperAdmin() && "Super Admin".equals(role.getName()) && !targetUser.isSupportUser()) {

                // Exclude persons in a "SUPER" administrative group that is not
                // also a "COMPANY" administrative group.

                ql.and(
                        " not exists (" +
                        "  select ag from DefaultAdministrativeGroupImpl ag inner join ag.roles as role " +
                        " where ag in elements(person.administrativeGroups)" +
                        " and role.name = 'SUPER' and " +
                        " ag not in (" +
                        "  select ag1 from DefaultAdministrativeGroupImpl ag1 inner join ag1.roles as role1 " +
                        " where role1.name = 'COMPANY'" +
                        ")" +
                        ")");

            }

            if (permission != null) {
                // there is an intersection of permissions here
                // that is a permission must be in one of the
                // administrative groups that have the permission, so
                // this is used as a secondary filter if a permission
                // is passed into the method...
                String groupByPermQuery = "select distinct ag from " +
                     "com.mitebex.apex.access.DefaultAdministrativeGroupImpl" + " ag " +
                     "left join ag.roles as role left join role.permissions " +
                     "as perm where ag.organization.id =:orgId" +
                     " and perm.name = :permission";

                // A permission adds every group in the organization whose roles hold it to
                // permissionRoles, next to any role passed in.
                Query query = getSession().createQuery(groupByPermQuery)
                        .setString("permission", permission).setParameter(
                                "orgId", Long.valueOf(orgId));
                
                permissionRoles.addAll(HibernateCastUtil.list(query));
            }
        }
        
        // Filter on the permission-qualified administrative groups.
        if (!permissionRoles.isEmpty()) {
            // Listed persons must belong to at least one of these groups;
            // applyTargetUserPermissionsToQuery binds the list under 'permissionRoles'.
            ql.and(" exists (" +
                    "  from " + "com.mitebex.apex.access.DefaultAdministrativeGroupImpl" +
                    " ag" +
                    "  where ag = any elements(person.administrativeGroups)" +
                    ql.buildInClause("and", "ag", "permissionRoles",
                            permissionRoles) + ")");
        }

    }

    /**
     * This sets the relevant parameters to query, based on the target user,
     * target user's permissions and role and the permission-based 
     * administrative groups, if any.
     *
     * @param query The query object to add parameters to.
     * @param targetUser The user running the query.
     * @param hasSupervisees A flag indicating if the user has any supervisees
     * @param targetAdminRoles The admin roles of the target user.
     * @param permissionRoles The admin roles required by the optional
     * permission name.
     * @param loadForProxy Flag to determine if the server is in proxy mode
     * @param ql The set of query clauses in use for this query.  Used to
     * lookup in clause positions of clauses that need to set a list of
     * parameter values.
     */
    private void applyTargetUserPermissionsToQuery(Query query, 
    		Person targetUser, boolean hasSupervisees,
			Collection<AdministrativeGroup> targetAdminRoles, 
			Collection<AdministrativeGroup> permissionRoles,
			boolean loadForProxy, HibernateQueryUtil ql) {

        if (targetUser != null) {
            // Must mirror the conditions in applyTargetUserPermissions exactly: parameters are
            // bound only where that method wrote them into the query text.
            if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin() && !targetUser.isSupportUser() && !loadForProxy) {

                if (hasSupervisees) {
                    query.setParameter("targetUser", targetUser);
                }

                if (!targetAdminRoles.isEmpty()) {
                    ql.setInClauseParameters(query, "targetRoles", targetAdminRoles);
                }

            }
        }
        // Bound for any caller, matching the unconditional permission clause.
        if (!permissionRoles.isEmpty()) {
            ql.setInClauseParameters(query, "permissionRoles", permissionRoles);
        }
    }

    @Override
    public Person getPersonByTargetName(Organization organization, String targetName) {
    	// A null organization searches all organizations by user id.
    	String query = organization == null ? 
    			"from " + "com.mitebex.apex.model.Person" + " p where p.lowerTargetName = :lowerTargetName " :
    			"from " + "com.mitebex.apex.model.Person" 
                        + " p where p.lowerTargetName = :lowerTargetName "
        		+ "  and p.organization = :organization ";
    	
        Query q = getSession().createQuery(query);

        // The filter is switched on for this lookup and switched off in finally, whatever the
        // outcome.
        getSession().enableFilter("ExcludeDeletedRecipients");
        // User ids are matched lower-cased.
        q.setString("lowerTargetName", targetName.toLowerCase());
        if(organization != null) {
           q.setParameter("organization", organization);
        }
        
        try {
        	return (Person) q.uniqueResult();

        } catch (HibernateException ex) {
            // Hibernate failures, including more than one match in uniqueResult, are wrapped in
            // the database exception.
            throw new AlarmPointDatabaseException(ex);
        } finally {
            getSession().disableFilter("ExcludeDeletedRecipients");
        }
    }
    
    @Override
    public Person getPersonByWebLoginId(Organization organization, String webLogin) {
    	// Web login lookup by lower-cased name, with the deleted-recipient filter on only for the
    	// duration of the call.
    	Query query = getSession().createQuery("from " + "com.mitebex.apex.model.Person" 
                + " p  where p.webCredential.nameLower = :name "
        		+ " and p.organization.id = :orgId " );
    	
       getSession().enableFilter("ExcludeDeletedRecipients");
       query.setParameter("name", webLogin.toLowerCase());
       if(organization != null){
    	   query.setParameter("orgId", Long.valueOf(organization.getId()));
       }
       try {
           return (Person) query.uniqueResult();
       } catch (HibernateException ex) {
           throw new AlarmPointDatabaseException(ex);
       } finally {
           getSession().disableFilter("ExcludeDeletedRecipients");
       }
    }
    
	/**
	 * Check if a given target name already exists for an organization.
	 * Returns true if the name is already being used, false otherwise.
	 */
	@Override
	public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId) {

		// An empty name is rejected before any query.
		if (StringUtility.isEmptyString(targetName)) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(
					LogMessages.INVALID_TARGET_NAME));
		}
		
		Query q = null;
		// Enabled for this query and left enabled on the session afterwards.
		getSession().enableFilter("ExcludeDeletedRecipients");
		
		// Only match recipients without a device name, other than the given person.
		
        q = getSession()
            .createQuery("select 1 from " + "com.mitebex.apex.model.Recipient" + " r "
                    + "where r.lowerTargetName = LOWER(:targetName) "
                    + "  and r.organization.id = :orgId "
                    + "  and r.deviceName is NULL "
                    + "  and r.id != :id ").setString(
                    "targetName", targetName.toLowerCase()).setParameter(
                            "orgId", Long.valueOf(orgId)).setParameter("id", Long.valueOf(personId)).setFetchSize(1).setMaxResults(1);

        // One row is enough, so the fetch size and row limit are 1; names are compared
        // lower-cased.
        return !q.list().isEmpty();
    }

	public SubscriptionDAO getSubscriptionDAO() {
		return subscriptionDAO;
	}

	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
		this.subscriptionDAO = subscriptionDAO;
	}

	public ScenarioDAO getScenarioDAO() {
		return scenarioDAO;
	}

	public void setScenarioDAO(ScenarioDAO scenarioDAO) {
		this.scenarioDAO = scenarioDAO;
	}

		
	@Override
	public Collection<Person> findPersonWithMatchingCustomField(
			String customFieldName, Organization organization,
			String fieldValue, PredicateOperatorType operator) {

	    // Field names are compared with LIKE after lower-casing, so a field name containing % or _
	    // can match more than one field. The value pattern depends on the operator: CONTAINS 'ab'
	    // → '%ab%', STARTS_WITH → 'ab%', ENDS_WITH → '%ab', MATCHES → 'ab'. An operator name
	    // outside these four makes the CASE null, and nothing matches.
	    Query query = getSession()
        .createQuery(
            "select p from "
            + "com.mitebex.apex.model.Person"
            + " p where p.organization = :org "
            + "  and exists ("
            + "    select cv.id "
            + "    from "
            + "com.mitebex.apex.model.CustomValueImpl"
            + " cv "
            + "    where cv in elements(p.customValueMap) "
            + "      and lower(cv.customField.name) like lower(:fieldName) "
            + "      and lower(cv.value) like "
            + "        (case when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
            + "          when :operator = 'MATCHES' then lower(:fieldValue ) "
            + "          when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
            + "          when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
            + "        end))");
		
		query.setParameter("org", organization);

		query.setString("fieldName", customFieldName);
		query.setString("fieldValue", fieldValue);
		// The operator's name is what the CASE compares, so those names must stay CONTAINS,
		// MATCHES, ENDS_WITH and STARTS_WITH.
		query.setString("operator", operator.getName());
		
		
		return HibernateCastUtil.list(query);
	}
	
	@Override
	public Collection<Person> findPersonWithMatchingField(
			PersonFieldType fieldType, Organization organization,
			String fieldValue, PredicateOperatorType operator) {
	    
		String queryString;

		// Each supported field type uses the same LIKE pattern selection on a different
		// lower-cased column; language, site and time zone go through path joins.
		if (fieldType == PersonFieldType.FIRSTNAME) {
		    queryString =
		        "select p from " + "com.mitebex.apex.model.Person"
                + " p where p.organization = :org ";
		    queryString +=
		        " and lower(p.firstName) ";
		    queryString +=
		        " like (case "
		        + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
		        + "    when :operator = 'MATCHES' then lower(:fieldValue) "
		        + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
		        + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
		        + "    end)";
			
		} else if (fieldType == PersonFieldType.LASTNAME) {
	        queryString =
	            "select p from " + "com.mitebex.apex.model.Person"
	            + " p where p.organization = :org ";
	        queryString +=
	            "  and lower(p.lastName) ";
	        queryString +=
	            " like (case "
	            + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
	            + "    when :operator = 'MATCHES' then lower(:fieldValue) "
	            + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
	            + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
	            + "    end)";
		
			
		} else if (fieldType == PersonFieldType.USERID) {
	        queryString =
	            "select p from " + "com.mitebex.apex.model.Person"
	            + " p where p.organization = :org ";
	        queryString +=
	            "  and p.lowerTargetName ";
	        queryString +=
	            " like (case "
	            + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
	            + "    when :operator = 'MATCHES' then lower(:fieldValue) "
	            + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
	            + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
	            + "    end)";
			
			
		} else if (fieldType == PersonFieldType.LANGUAGE) {
	        queryString =
	            "select p from " + "com.mitebex.apex.model.Person"
	            + " p where p.organization = :org ";
	        queryString +=
	            "  and lower(p.preferredLanguage.language.name) ";
	        queryString +=
	            " like (case "
	            + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
	            + "    when :operator = 'MATCHES' then lower(:fieldValue) "
	            + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
	            + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
	            + "    end)";
			
			
		} else if (fieldType == PersonFieldType.SITE) {
	        queryString =
	            "select p from " + "com.mitebex.apex.model.Person"
	            + " p where p.organization = :org ";
	        queryString +=
	            "  and lower(p.currentSite.name) ";
	        queryString +=
	            " like (case "
	            + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
	            + "    when :operator = 'MATCHES' then lower(:fieldValue) "
	            + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
	            + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
	            + "    end)";
			
			
		} else if (fieldType == PersonFieldType.TIMEZONE) {
	        queryString =
	            "select p from " + "com.mitebex.apex.model.Person"
	            + " p where p.organization = :org ";
	        queryString +=
	            "  and lower(p.preferredTimezone.timeZone.name) ";
	        queryString +=
	            " like (case "
	            + "    when :operator = 'CONTAINS' then lower(concat(concat('%',:fieldValue),'%')) "
	            + "    when :operator = 'MATCHES' then lower(:fieldValue) "
	            + "    when :operator = 'ENDS_WITH' then lower(concat('%',:fieldValue)) "
	            + "    when :operator = 'STARTS_WITH' then lower(concat(:fieldValue,'%')) "
	            + "    end)";
			
		} else {
			// Field types without a branch are rejected.
			throw new AlarmPointInvalidDataException("Invalid Person Field Type:"
					+ fieldType.toString());
		}
		
		Query query = getSession().createQuery(queryString);
        query.setParameter("org", organization);
        query.setString("fieldValue", fieldValue);
       
        query.setString("operator", operator.getName());
        
        
        return HibernateCastUtil.list(query);
        
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}
	
    @Override
    public int getActiveAdminCount(OrgRole orgRole, long personId) {
        // Counts persons other than personId who are ACTIVE and belong to a group holding the
        // role; the count is over the joined rows.
        Query query = getSession()
            .createQuery(
                "select count(p) from com.mitebex.apex.model.Person p , "
                + "  com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag"
                + " where ag in elements(p.administrativeGroups) "
                + "  and :role in elements(ag.roles) "
                + "  and p.id != :personId "
                + "  and p.status = :status ");
        query.setParameter("role", orgRole);
        query.setParameter("personId", Long.valueOf(personId));
        query.setParameter("status", Status.ACTIVE);
        return ((Long)query.uniqueResult()).intValue();
    }



    @Override
    public boolean usedBySingleRoleUser(long roleId, long orgId) {
        // The subquery keeps persons with exactly one administrative group, so the count covers
        // persons whose only group is roleId. Example: a person in {roleId} counts; one in
        // {roleId, other} does not.
        Query query = getSession().createQuery(
                "select count(p) from PersonImpl p "
                + "  join p.administrativeGroups ag "
                + "where p.organization.id = :orgId "
                + "  and ag.id = :roleId "
                + "  and exists ( "
                + "    select p1 "
                + "    from PersonImpl p1 "
                + "      join p1.administrativeGroups ag1 "
                + "    where p1 = p "
                + "    group by p1 "
                + "    having count(p1) = 1 "
                + " ) ");
        query.setParameter("roleId", roleId);
        query.setParameter("orgId", orgId);
        Long result = (Long) query.uniqueResult();
        return result != null && result >= 1L;
    }

    @Override
    public boolean containsUserInSearch(Person targetPerson, Organization organization, SearchCriteria criteria, SearchCriteria customFieldCriteria) {
        // Reuses the search builder, then pins it to active status and the target's id, which is
        // inlined as a literal.
        HibernateQueryUtil hibernateQueryUtil = getHibernateUtil(organization, criteria, null, customFieldCriteria);
        hibernateQueryUtil.setIncludeSelect(true);
        hibernateQueryUtil.setSelectDistinct(true);

        hibernateQueryUtil.and("person.status ='" + Status.ACTIVE + "'");
        hibernateQueryUtil.and("person.id = " + targetPerson.getId());

        Query countQuery = hibernateQueryUtil.getCountQuery();
        Integer size = ((Long) countQuery.uniqueResult()).intValue();
        // True only when the target appears in the search exactly once.
        return size == 1;
    }

    @Override
    public int getNumberOfMergedAccountUsers() {
        // Counts person–group rows where the same group has both the SUPER and the COMPANY role.
        Query query = getSession().createQuery("select count(person) from " + Person.class.getName() + " person "
                + "  inner join person.administrativeGroups as ag "
                + "where ag in ( "
                + "   select ag1 "
                + "    from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag1 "
                + "      inner join ag1.roles as role1 "
                + "    where role1.name = :role1) "
                + "  and ag in ( "
                + "   select ag1 "
                + "    from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag1 "
                + "      inner join ag1.roles as role1 "
                + "    where role1.name = :role2)");
        query.setParameter("role1", "SUPER");
        query.setParameter("role2", "COMPANY");
        return ((Long) query.uniqueResult()).intValue();
    }

    @Override
    public int getActivePersonCountByOrg(Organization org) {
        // Flushes first so the native count sees changes still pending in this session.
        this.getSession().flush();
        // Counts live person recipients of the organization who hold no role whose organization
        // function is SUPER or COMPANY in that same organization.
        SQLQuery query = getSession().createSQLQuery(
                "SELECT count(*)  as personCount FROM recipients WHERE NOT exists " +
                        "   ( " +
                        "      SELECT 1 FROM persons_func " +
                        "           INNER JOIN role ON persons_func.func_id = role.role_id " +
                        "           INNER JOIN role_func ON role.role_id = role_func.role_id " +
                        "           INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) " +
                        "       WHERE recipients.recipient_id = persons_func.person_id " +
                        "       AND recipients.org_id = role.org_id " +
                        "       AND (org_func.name = 'SUPER' OR org_func.name = 'COMPANY') " +
                        "   ) AND recipients.org_id = :org_id AND recipients.recipient_cat = 'PERSON' AND recipients.deleted_id = -1");
        query.setParameter("org_id", org.getId());
        // addScalar fixes the result type to Long for the cast below.
        query.addScalar("personCount", new LongType());

        return ((Long) query.uniqueResult()).intValue();
    }

    private int getSuperAdminCount() {
        String tenant = this.getSession().getTenantIdentifier();
        if (tenant == null) {
            tenant = "";
        }

        return superAdminCount.computeIfAbsent(tenant, s -> {
            SQLQuery query = getSession().createSQLQuery(
                    "SELECT count(*) as personCount \n" +
                            "FROM recipients \n" +
                            "WHERE EXISTS(\n" +
                            "    SELECT 1 \n" +
                            "    FROM persons_func \n" +
                            "     INNER JOIN role ON persons_func.func_id = role.role_id \n" +
                            "     INNER JOIN role_func ON role.role_id = role_func.role_id \n" +
                            "     INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) \n" +
                            "     WHERE recipients.recipient_id = persons_func.person_id \n" +
                            "         AND recipients.org_id = role.org_id \n" +
                            "         AND org_func.name = :role \n" +
                            "     ) \n" +
                            "     AND recipients.org_id = 1 \n" +
                            "     AND recipients.recipient_cat = 'PERSON' \n" +
                            "     AND recipients.deleted_id = -1;");
            query.setParameter("role", "SUPER");
            query.addScalar("personCount", new LongType());
            return ((Long) query.uniqueResult()).intValue();
        });

    }

    @Override
    public Map<Long, Long> getActivePersonCounts() {
        // Flushed for the same reason as the per-organization count.
        this.getSession().flush();
        SQLQuery query = this.getSession().createSQLQuery(
                "SELECT org_id, count(recipient_id)  as personCount FROM recipients WHERE NOT exists " +
                        "   ( " +
                        "      SELECT 1 FROM persons_func " +
                        "           INNER JOIN role ON persons_func.func_id = role.role_id " +
                        "           INNER JOIN role_func ON role.role_id = role_func.role_id " +
                        "           INNER JOIN org_func ON (role_func.org_func_id = org_func.org_func_id AND org_func.org_id = role.org_id) " +
                        "       WHERE recipients.recipient_id = persons_func.person_id " +
                        "       AND recipients.org_id = role.org_id " +
                        "       AND (org_func.name = 'SUPER' OR org_func.name = 'COMPANY') " +
                        "   ) AND recipients.recipient_cat = 'PERSON' AND recipients.deleted_id = -1 GROUP BY org_id");

        List<Object[]> rows = HibernateCastUtil.list(query);

        Map<Long, Long> counts = new HashMap<>();
        for (Object[] row : rows) {
            // Without addScalar both columns are cast as BigInteger; organizations with no such
            // persons are absent from the map.
            Long orgId = ((BigInteger) row[0]).longValue();
            Long count = ((BigInteger) row[1]).longValue();
            counts.put(orgId, count);
        }
        return counts;
    }

    @Override
    public Person getPersonByTargetNameInOrg(String targetName, long orgId) {
        // The session is kept in a local, so enable and disable act on the same session.
        Session s = this.getSession();
        Query q = s.createQuery(
                "from com.mitebex.apex.model.Person p where p.lowerTargetName = :lowerTargetName "
                        + "  and p.organization.id = :orgId ");
        s.enableFilter("ExcludeDeletedRecipients");
        q.setString("lowerTargetName", targetName.toLowerCase());
        q.setParameter("orgId", orgId);

        try {
            return (Person) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        } finally {
            s.disableFilter("ExcludeDeletedRecipients");
        }
    }

    /**
     * Case-sensitive match on targetName within an organization, without the deleted-recipient
     * filter.
     */
    @Override
    public Person getPersonByTargetNameInOrgCS(String targetName, long orgId) {
        return (Person) this.findFirstBy(
                "from com.mitebex.apex.model.Person p where p.targetName = :name "
                        + "  and p.organization.id = :orgId ", "name", targetName, "orgId", orgId);
    }

    /**
     * Checks only that both users exist in their organizations; no password, permission or lockout
     * is evaluated here. Both failures use the same message and the UNKNOW_USER result.
     */
    @Override
    public Authentication authenticateSudoLogin(String sudoUsername, String targetUsername, long orgId, long targetOrgId) {

        Authentication auth = new AuthenticationImpl();
        auth.setAttemptedUsername(targetUsername);
        auth.setSudoUsername(sudoUsername);

        Person sudoUser = getPersonByTargetNameInOrg(sudoUsername, orgId);

        if (sudoUser == null) {
            auth.setAuthenticationMessage("Username not present in the system.");
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
            return auth;
        }

        Person targetUser = getPersonByTargetNameInOrg(targetUsername, targetOrgId);

        if (targetUser == null) {
            auth.setAuthenticationMessage("Username not present in the system.");
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
            return auth;
        }

        // The authenticated person is the target user, while the sudo name stays recorded on the
        // result.
        auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
        auth.setAuthenticatedPersonId(targetUser.getId());
        auth.setAuthenticatedPerson(targetUser);

        return auth;
    }

    @Override
    public List<Person> getAllPersons() {
        Query query = getSession().createQuery("from com.mitebex.apex.model.Person p ");
        return HibernateCastUtil.list(query);
    }

    @Override
    public long purgeDeletedPersons(long retentionPeriod) {

        // The cutoff is the current GMT time minus the retention period in milliseconds; e.g.
        // 86,400,000 spares anything updated within the last day.
        Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);

        // Candidates are deleted person recipients updated before the cutoff that have no live row
        // in PERSONS; their favourites, supervisor links and temporary-replacement rows go first.
        String sqlString =
                "DELETE FROM PERSON_FAVORITES WHERE PERSON_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        SQLQuery purgeFavorites = getSession().createSQLQuery(sqlString);

        purgeFavorites.setParameter("date", date);
        purgeFavorites.executeUpdate();

        sqlString =
                "DELETE FROM PERSON_SUPS WHERE SUP_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        SQLQuery purgeSupervisorLinks = getSession().createSQLQuery(sqlString);

        purgeSupervisorLinks.setParameter("date", date);
        purgeSupervisorLinks.executeUpdate();

        sqlString =
                "DELETE FROM TMP_RPMT WHERE TMPER_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        // Temp recipient rows of purgeable persons are removed before the PERSONS rows.
        SQLQuery purgeTemporaryReplacements = getSession().createSQLQuery(sqlString);
        purgeTemporaryReplacements.setParameter("date", date);
        purgeTemporaryReplacements.executeUpdate();

        // Person rows are removed only when none of the listed tables still refers to the
        // recipient; referenced persons stay and are considered again on a later run.
        sqlString =
                "DELETE FROM PERSONS WHERE PERSON_ID IN (SELECT r.RECIPIENT_ID FROM RECIPIENTS r "
                        + "    LEFT JOIN CONTACT_SESSIONS ON (r.recipient_id = CONTACT_SESSIONS.PERSON_ID) "
                        + "    LEFT JOIN DVC ON (r.recipient_id = DVC.PERSON_ID) "
                        + "    LEFT JOIN ENH_MSG_MONITORS ON (r.recipient_id = ENH_MSG_MONITORS.PERSON_ID) "
                        + "    LEFT JOIN ENH_MSG_RECIPIENTS ON (r.recipient_id = ENH_MSG_RECIPIENTS.RECIPIENT_ID) "
                        + "    LEFT JOIN ENH_MSGS EM1 ON (r.recipient_id = EM1.HALTER_ID) "
                        + "    LEFT JOIN ENH_MSGS EM2 ON (r.recipient_id = EM2.LAUNCHER_ID) "
                        + "    LEFT JOIN EV_RECIPIENT_SO ON (r.recipient_id = EV_RECIPIENT_SO.RECIPIENT_ID) "
                        + "    LEFT JOIN EVS_TML ON (r.recipient_id = EVS_TML.OWNER) "
                        + "    LEFT JOIN FAST_ACCESS_SCENS ON (r.recipient_id = FAST_ACCESS_SCENS.PERSON_ID) "
                        + "    LEFT JOIN FORM_PERMS ON (r.recipient_id = FORM_PERMS.PERSON_ID) "
                        + "    LEFT JOIN IMPORTED_RECIPIENT ON (r.recipient_id = IMPORTED_RECIPIENT.RECIPIENT_ID) "
                        + "    LEFT JOIN RECIP_RESP_STATS ON (r.recipient_id = RECIP_RESP_STATS.RECIP_ID) "
                        + "    LEFT JOIN RECIPIENT_NTFN ON (r.recipient_id = RECIPIENT_NTFN.RECIPIENT_ID) "
                        + "    LEFT JOIN SNS ON (r.recipient_id = SNS.LAST_UPDATE_RECIPIENT_ID) "
                        + "    LEFT JOIN SNS_RECIPIENTS ON (r.recipient_id = SNS_RECIPIENTS.RECIPIENT_ID) "
                        + "WHERE r.DELETED_ID != -1 AND r.RECIPIENT_CAT = 'PERSON' AND r.WHEN_UPDATED <= :date "
                        + "    AND CONTACT_SESSIONS.PERSON_ID IS NULL AND DVC.PERSON_ID IS NULL "
                        + "    AND ENH_MSG_MONITORS.PERSON_ID IS NULL "
                        + "    AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL "
                        + "    AND EM1.HALTER_ID IS NULL AND EM2.LAUNCHER_ID IS NULL "
                        + "    AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL "
                        + "    AND FAST_ACCESS_SCENS.PERSON_ID IS NULL AND FORM_PERMS.PERSON_ID IS NULL "
                        + "    AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL "
                        + "    AND RECIP_RESP_STATS.RECIP_ID IS NULL "
                        + "    AND RECIPIENT_NTFN.RECIPIENT_ID is null "
                        + "    AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL "
                        + "    AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL)";

        SQLQuery purgePersons = getSession().createSQLQuery(sqlString);

        purgePersons.setParameter("date", date);
        // This count is the method's return value; the link-table deletes are not included.
        int updateResult = purgePersons.executeUpdate();

        // Finally removes person recipients that have no PERSONS row at all, independent of the
        // cutoff.
        sqlString =
                "DELETE FROM RECIPIENTS WHERE recipient_id IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID) WHERE RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL)";

        SQLQuery purgeOrphanRecipients = getSession().createSQLQuery(sqlString);

        purgeOrphanRecipients.executeUpdate();

        return updateResult;
    }

    @Override
    public List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds) {

        HibernateQueryUtil queryUtil = new HibernateQueryUtil();
        queryUtil.setHibernateSession(getSession());

        // Distinct user ids of live persons on active sites in the given list. The IN clause and
        // its binding come from the same HibernateQueryUtil under 'ids'.
        String queryStr = "select distinct p.targetName from " + Person.class.getName() + " p "
                + " where p.currentSite.status = :status and p.deletedId = -1 "
                + queryUtil.buildInClause("and", "p.currentSite.id", "ids", siteIds);
        queryUtil.setQueryString(queryStr);

        Query query = queryUtil.getQuery();
        query.setParameter("status", SiteStatus.ACTIVE);
        queryUtil.setInClauseParameters(query, "ids", siteIds);

        return HibernateCastUtil.list(query);
    }

    @Override
    public Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds) {

        HibernateQueryUtil queryUtil = new HibernateQueryUtil();
        queryUtil.setHibernateSession(getSession());

        // One row per site with its person count; sites without matching persons are absent from
        // the map.
        String queryStr = "select p.currentSite.id, count(p) from " + Person.class.getName() + " p "
                + " where p.currentSite.status = :status and p.deletedId = -1 "
                + queryUtil.buildInClause("and", "p.currentSite.id", "ids", siteIds)
                + " group by p.currentSite.id";

        queryUtil.setQueryString(queryStr);

        Query query = queryUtil.getQuery();
        query.setParameter("status", SiteStatus.ACTIVE);
        queryUtil.setInClauseParameters(query, "ids", siteIds);

        List<Object[]> results = HibernateCastUtil.list(query);

        Map<Long, Long> siteIdPersonCountMap = new HashMap<>();

        if (results != null) {
            for (Object[] siteCountArr : results) {
                Long siteId = (Long) siteCountArr[0];
                Long personCount = (Long) siteCountArr[1];

                siteIdPersonCountMap.put(siteId, personCount);
            }
        }

        return siteIdPersonCountMap;
    }

    public MessagePanelRecipientDAO getMessagePanelRecipientDAO() {
        return messagePanelRecipientDAO;
    }

    public void setMessagePanelRecipientDAO(MessagePanelRecipientDAO messagePanelRecipientDAO) {
        this.messagePanelRecipientDAO = messagePanelRecipientDAO;
    }

    public RebScenarioDAO getRebScenarioDAO() {
        return rebScenarioDAO;
    }

    public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
        this.rebScenarioDAO = rebScenarioDAO;
    }

    @Override
    public Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String targetName) {
        // Fetches proxy and mapped users together with the person. The repeated rows these
        // collection joins produce are the same instance, which uniqueResult accepts.
        Query q = getSession().createQuery("from com.mitebex.apex.model.Person p "
                + " left join fetch p.proxyUsers ppu "
                + " left join fetch p.mappedUsers pmu "
                + " where p.lowerTargetName = :lowerTargetName "
                + " and p.organization.id = :orgId");
        q.setParameter("orgId", orgId);

        q.setString("lowerTargetName", targetName.toLowerCase());
        // The filter is active only during this lookup, like the other target-name lookups.
        getSession().enableFilter("ExcludeDeletedRecipients");

        try {
            return (Person) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        } finally {
            getSession().disableFilter("ExcludeDeletedRecipients");
        }
    }

    /**
     * Writes or removes a single setting of one place for a person. Non-positive ids and
     * place/setting pairs that PlaceSettingsUtil does not know are ignored silently.
     */
    @Override
    public void savePlaceSetting(long personId, String place, String setting, String value) {
        if (personId <= 0) {
            return;
        }

        if (PlaceSettingsUtil.getPlaceSettingEnumConstant(place, setting) == null) {
            return;
        }

        // Loads through getPlaceSettings, which may repair or delete stored rows before this
        // change is applied.
        Map<String, PersonPlaceSettings> personPlaceSettingMap = getPlaceSettings(personId);
        PersonPlaceSettings personPlaceSettings = personPlaceSettingMap.get(place);

        // A place with no stored row gets a new one.
        if (personPlaceSettings == null) {
            personPlaceSettings = new PersonPlaceSettings();
            personPlaceSettings.setPersonId(personId);
            personPlaceSettings.setPlace(place);
        }

        // A null or empty value removes the setting; the row is kept even if no setting remains.
        if (value == null || value.isEmpty()) {
            personPlaceSettings.getSettings().remove(setting);
        } else {
            personPlaceSettings.addSetting(setting, value);
        }

        getSession().saveOrUpdate(personPlaceSettings);
    }

    @Override
    public void savePlaceSetting(PersonPlaceSettings personPlaceSettings) {
        if (personPlaceSettings == null) {
            return;
        }

        // Saves the sanitized result, which may be a different object from the one passed in.
        PersonPlaceSettings sanitizedPersonPlaceSettings = PlaceSettingsUtil.sanitizePersonPlaceSetting(personPlaceSettings);

        getSession().saveOrUpdate(sanitizedPersonPlaceSettings);
    }

    @Override
    public void removePlaceSetting(PersonPlaceSettings personPlaceSettings) {
        // Deletes the given row through the session.
        getSession().delete(personPlaceSettings);
    }

    @Override
    public void removePlaceSettingByPerson(long personId) {
        // A bulk HQL delete runs directly in the database; PersonPlaceSettings already loaded in
        // the session are not updated.
        Query query = getSession().createQuery("delete from PersonPlaceSettings pps "
                + "where pps.personId = :personId");
        query.setParameter("personId", personId);

        query.executeUpdate();
    }

    @Override
    public Map<String, PersonPlaceSettings> getPlaceSettings(long personId) {
        // Returns the person's settings keyed by place. Reading also repairs data: rows that
        // sanitize to fewer settings are saved back, and rows that fail sanitizing are deleted and
        // left out.
        Query query = getSession().createQuery("select pps from " + PersonPlaceSettings.class.getName() + " pps "
                + "where pps.personId = :personId");
        query.setParameter("personId", personId);

        List<PersonPlaceSettings> placeSettings;

        try {
            placeSettings = HibernateCastUtil.list(query);
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        }

        Map<String, PersonPlaceSettings> personPlaceSettingsMap = new HashMap<>();

        for (PersonPlaceSettings place : placeSettings) {
            PersonPlaceSettings sanitizedPersonPlaceSettings;
            try {
                sanitizedPersonPlaceSettings = PlaceSettingsUtil.sanitizePersonPlaceSetting(place);

                // Only the counts are compared, so a sanitized row with the same number of
                // settings is not written back.
                if (place.getSettings().size() != sanitizedPersonPlaceSettings.getSettings().size()) {
                    savePlaceSetting(sanitizedPersonPlaceSettings);
                }
            } catch (AlarmPointInvalidDataException e) {
                removePlaceSetting(place);
                continue;
            }

            // If two rows share a place, the later one replaces the earlier in the map.
            personPlaceSettingsMap.put(place.getPlace(), sanitizedPersonPlaceSettings);
        }

        return personPlaceSettingsMap;
    }

    @Override
    public Integer countNumberOfPersons(long recipientId) {
        // retrieve_members is a database function that takes an array of recipient ids. A single
        // id is wrapped in a list and bound through the bigint-array user type, and only distinct,
        // non-deleted person members are counted.
        Query query = getSession().createSQLQuery("SELECT  COUNT(DISTINCT recipient_id) as total FROM retrieve_members(:recipientId) WHERE recipient_cat = 'PERSON' "
            + "AND person_deleted IS NOT TRUE");
        List<Long> ids = new ArrayList<>();
        ids.add(recipientId);
        Type custom = getSession().getTypeHelper().custom(HibernatePostgresArrayLongType.class);
        query.setParameter("recipientId", ids, custom);

        return ((Number) query.uniqueResult()).intValue();
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getPersonIdsForRecipient(long recipientId) {
        List<Long> personIdList = new ArrayList<>();

        // Checks first whether the id itself is a live person recipient; only otherwise is it
        // expanded.
        Query query = getSession().createSQLQuery("SELECT count(*) FROM recipients WHERE recipient_id=:recipientId AND recipient_cat='PERSON' AND deleted_id=-1");
        query.setParameter("recipientId", recipientId);
        int count = ((Number) query.uniqueResult()).intValue();

        if (count != 0) {
            // provided recipient id points at person
            personIdList.add(recipientId);
            return personIdList;
        }

        // Any other recipient is expanded through retrieve_members into its distinct person
        // members.
        query = getSession().createSQLQuery("SELECT  DISTINCT recipient_id FROM retrieve_members(:recipientId) WHERE recipient_cat = 'PERSON' AND person_deleted IS NOT TRUE");
        List<Long> ids = new ArrayList<>();
        ids.add(recipientId);
        Type custom = getSession().getTypeHelper().custom(HibernatePostgresArrayLongType.class);
        query.setParameter("recipientId", ids, custom);
        List<?> result = query.list();
        for (Object obj : result) {
            Number numVal = (Number)obj;
            personIdList.add(numVal.longValue());
        }

        return personIdList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean containsRecipientName(long parentRecipientId, String recipientName){
        boolean contain = false;
        // Non-positive parents or an empty name return false without a query; otherwise the name
        // must match exactly.
        if(parentRecipientId > 0 && !ValidationHelper.isEmpty(recipientName)){
            Query query = getSession().createSQLQuery("select count(distinct recipient_id) as total FROM retrieve_members(:parentRecipientId) WHERE " +
                                                        "name = :recipientName AND person_deleted IS NOT TRUE");
            List<Long> ids = new ArrayList<>();
            ids.add(parentRecipientId);
            Type custom = getSession().getTypeHelper().custom(HibernatePostgresArrayLongType.class);
            query.setParameter("parentRecipientId", ids, custom);
            query.setString("recipientName", recipientName);
            int result = ((Number)query.uniqueResult()).intValue();
            contain = result > 0;
        }
        return contain;
    }

    @Override
    public boolean containsRecipientId(List<Long> parentRecipientIds, Long recipientId) {
        boolean contain = false;
        // Null or empty parents, or a null id, return false without a query.
        if(parentRecipientIds != null && !parentRecipientIds.isEmpty() && recipientId != null){
            Query query = getSession().createSQLQuery("select count(distinct recipient_id) as total FROM retrieve_members(:parentRecipientIds) WHERE " +
                    "recipient_id = :recipientId AND person_deleted IS NOT TRUE");
            Type custom = getSession().getTypeHelper().custom(HibernatePostgresArrayLongType.class);
            query.setParameter("parentRecipientIds", parentRecipientIds, custom);
            query.setParameter("recipientId", recipientId);
            int result = ((Number)query.uniqueResult()).intValue();
            contain = result > 0;
        }
        return contain;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamId) throws AlarmPointUnsupportedDatabaseException {
        // Ids come from the database function retrieve_dynamic_team, with its other two arguments
        // passed as typed nulls.
        Query query = getSession().createSQLQuery("SELECT recipient_id FROM retrieve_dynamic_team(CAST(:id AS BIGINT), CAST(NULL AS BIGINT[]), CAST(NULL AS TEXT))");
        query.setParameter("id", dynamicTeamId);
        List<BigInteger> ids = HibernateCastUtil.list(query);

        Collection<GroupableRecipient> persons = new ArrayList<>();
        List<String> buffer = new ArrayList<>();

        // Persons are loaded 1000 ids at a time through getPersons; each chunk is ordered by
        // Person's natural ordering, and the chunks are appended in turn.
        for (BigInteger id : ids) {
            buffer.add(Long.toString(id.longValue()));
            if (buffer.size() >= LIST_LIMIT) {
                persons.addAll(getPersons(buffer));
                buffer = new ArrayList<>();
            }
        }
        // Loads the final partial chunk.
        if (buffer.size() > 0) {
            persons.addAll(getPersons(buffer));
        }

        return persons;

    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getSubscriptionNamesByOwnerId(Long personId) {
        // Names of the person's non-deleted subscriptions.
        Query query = getSession().createSQLQuery("select sb.name from subs sb where sb.owner_id = :personId and sb.deleted_id = -1");
        query.setParameter("personId", personId);
        return HibernateCastUtil.list(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds) {
        Map<Long, Map<String, List<String>>> subscriptionNamesByOwnerIds = new HashMap<>();
        if(personIds != null && !personIds.isEmpty()) {
            // The result is owner id → {owner name → subscription names}. The placeholder in the
            // SQL is replaced by an IN clause generated by HibernateQueryUtil, whose values are
            // then bound under 'personIds'.
            HibernateQueryUtil queryUtil = new HibernateQueryUtil();
            String queryString = "select pr.person_id, concat(concat(pr.first_name, ' '), pr.last_name) as person_name, sb.name from subs sb " +
            "join persons pr " +
            "on sb.owner_id = pr.person_id " +
            "where sb.deleted_id = -1" +
            "$PLACE_HOLDER_IN_PERSON_IDS$" +
            " order by lower(pr.first_name), lower(pr.last_name), lower(sb.name)";

            queryString = queryString.replace("$PLACE_HOLDER_IN_PERSON_IDS$", queryUtil.buildInClause("and", "sb.owner_id", "personIds",personIds));
            SQLQuery query = getSession().createSQLQuery(queryString);

            queryUtil.setInClauseParameters(query, "personIds", personIds);
            List<Object[]> queryResults = HibernateCastUtil.list(query);
            for (Object[] row : queryResults) {
                Long personId = ((Number)row[0]).longValue();
                String personName = (String)row[1];
                String subscriptionName = (String)row[2];

                // Rows are ordered by owner name and subscription name, so each list keeps that
                // order. The name key always exists for a known id because it comes from the same
                // person row.
                if (subscriptionNamesByOwnerIds.containsKey(personId)) {
                    Map<String, List<String>> subscriptionOwnerNames = subscriptionNamesByOwnerIds.get(personId);
                    subscriptionOwnerNames.get(personName).add(subscriptionName);
                }
                else {
                    List<String> subscriptionNames = new ArrayList<>();
                    Map<String, List<String>> subscriptionOwnerNames = new HashMap<>();
                    subscriptionNames.add(subscriptionName);
                    subscriptionOwnerNames.put(personName, subscriptionNames);

                    subscriptionNamesByOwnerIds.put(personId, subscriptionOwnerNames);
                }
            }
        }
        return subscriptionNamesByOwnerIds;
    }

    @Override
    public boolean isSupervisor(long supervisorId, long personId) {
        // A person is never reported as their own supervisor; otherwise a person_sups row must
        // exist.
        if (supervisorId != personId) {
            String sql =
                    "select count(1) from person_sups where person_id = :personId and sup_id = :supervisorId";
            SQLQuery query = getSession().createSQLQuery(sql);

            query.setParameter("personId", personId);
            query.setParameter("supervisorId", supervisorId);
            BigInteger count = (BigInteger) query.uniqueResult();
            return count.intValue() > 0;
        } else {
            return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getUndeletableSubscriptionNamesByOwnerId(Long personId) {
        // Names of the person's live subscriptions that have at least one recipient other than the
        // person and the person's own devices; GROUP BY reduces them to distinct names.
        Query query = getSession().createSQLQuery("select sb.name from subs sb " +
                "join sub_recipients sr " +
                "on sr.sub_id = sb.sub_id " +
                "join recipients r " +
                "on r.recipient_id = sr.recipient_id " +
                "left outer join dvc d " +
                "on sr.recipient_id = d.dvc_id " +
                "where sb.owner_id = :personId " +
                "and r.recipient_id != :personId " +
                "and (d.person_id is null or d.person_id != :personId) " +
                "and sb.deleted_id = -1 " +
                "group by sb.name " +
                "having count(*) >= 1");

        query.setParameter("personId", personId);

        return HibernateCastUtil.list(query);
    }

    @Override
    public boolean isLastSupervisor(Person person) {
        // Counts live groups that this person supervises and that no other live person also
        // supervises.
        String sql =
                "select count(s.grp_id) as count " + "\n" +
                        "from grp_sups s" + "\n" +
                        "      inner join recipients g on g.recipient_id = s.grp_id and g.deleted_id = -1 " + "\n" +
                        "where s.person_id = :id " + "\n" +
                        "  and not exists ( " + "\n" +
                        "    select * " + "\n" +
                        "    from grp_sups other_sup" + "\n" +
                        "      inner join recipients r on r.recipient_id = other_sup.person_id and r.deleted_id = -1 " + "\n" +
                        "    where other_sup.grp_id = s.grp_id and other_sup.person_id != s.person_id " + "\n" +
                        ")";

        SQLQuery query = getSession().createSQLQuery(sql);
        query.setParameter("id", person.getId());
        query.addScalar("count", new LongType());

        // True when at least one such group exists.
        Long count = (Long) query.uniqueResult();
        return count > 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getGroupNamesWhereOnlySupervisorIs(Person person) {

        // Target names of live groups that have the person as a supervisor and exactly one
        // supervisor row in total. Groups sharing a target name are counted together.
        String sql =
                "SELECT gr.target_name" + "\n" +
                        " FROM grp_sups s" + "\n" +
                        " JOIN recipients gr ON s.grp_id = gr.recipient_id" + "\n" +
                        " WHERE EXISTS (SELECT 1 FROM grp_sups igs WHERE s.grp_id = igs.grp_id AND igs.person_id = :id)" + "\n" +
                        " AND gr.deleted_id = -1" + "\n" +
                        " GROUP BY gr.target_name" + "\n" +
                        " HAVING count(s.grp_id) = 1";

        SQLQuery query = getSession().createSQLQuery(sql);
        query.setParameter("id", person.getId());

        return HibernateCastUtil.list(query);

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds) {
        // Null or empty input returns an empty list without a query.
        if(recipientIds == null || recipientIds.isEmpty()) {
            return new ArrayList<FillCountRecipient>();
        }

        SQLQuery query = getSession().createSQLQuery("select rp.recipient_id as recipientId, rp.target_name as targetName, rp.recipient_cat as recipientCategory " +
                                                     "from recipients rp where recipient_id in (:recipientIds)");
        // Declares that the query reads RECIPIENTS, so Hibernate flushes pending changes to that
        // table before running it.
        query.addSynchronizedQuerySpace("RECIPIENTS");
        query.addScalar("recipientId", StandardBasicTypes.LONG);
        query.addScalar("targetName", StandardBasicTypes.STRING);
        // The category column is converted by RecipientCategoryUserType.
        query.addScalar("recipientCategory", new CustomType(new RecipientCategoryUserType()));
        query.setParameterList("recipientIds", recipientIds);
        // aliasToBean sets recipientId, targetName and recipientCategory on a new
        // FillCountRecipient, so the aliases must match its property names.
        query.setResultTransformer(Transformers.aliasToBean(FillCountRecipient.class));

        return HibernateCastUtil.list(query);
    }

    @Override
    public List<GroupSummary> getGroupMembershipDetails(Person person) {
        //note: order by r.target_name_lower ASC allows to perform a final sort at a DB level instead of jvm level
        String sql =
                "SELECT DISTINCT(r.recipient_id), r.target_name, grp.descrion, r.target_name_lower" + "\n"+
                        "FROM tm_mbrships mbr LEFT JOIN tm ON (mbr.tm_id = tm.tm_id)" + "\n"+
                        "LEFT JOIN grp ON (tm.grp_id = grp.grp_id)" + "\n"+
                        "LEFT JOIN recipients r ON (grp.grp_id = r.recipient_id)" + "\n"+
                        "LEFT JOIN dvc d ON (d.person_id = r.recipient_id)" + "\n"+
                        "WHERE (mbr.recipient_id = :id AND r.deleted_id = -1) OR " + "\n"+
                        "mbr.recipient_id IN (SELECT dvc_id FROM dvc d WHERE d.person_id = :id AND d.deleted_id = -1)"+
                        "ORDER BY r.target_name_lower ASC";

        // Covers the groups of teams the person belongs to directly and, through the second
        // condition, of teams that contain one of the person's live devices. No space is needed
        // before ORDER BY because the text before it ends with a parenthesis.
        Query query = getSession().createSQLQuery(sql).setParameter("id", person.getId());
        List<?> queryResults = query.list();

        // Will be sorted by target name and returned in the correct order (according to the sql query)
        ArrayList<GroupSummary> retval = new ArrayList<GroupSummary>();
        for (Object o : queryResults)
        {
            Object[] a = (Object[]) o;

            // A null group description becomes an empty string; column 3 is selected only for the
            // ordering.
            String groupDescription = "";
            if (a[2] != null)
            {
                groupDescription = a[2].toString();
            }
            retval.add(new GroupSummary(new Id(a[0].toString()), a[1].toString(), groupDescription));
        }

        return retval;
    }

    @Override
    public int getGroupMembershipCount(Person person) {
        // Same membership rules as getGroupMembershipDetails, returning the number of distinct
        // groups.
        String sql =
                "SELECT COUNT(DISTINCT(r.recipient_id))" + "\n"+
                        "FROM tm_mbrships mbr LEFT JOIN tm ON (mbr.tm_id = tm.tm_id)" + "\n"+
                        "LEFT JOIN grp ON (tm.grp_id = grp.grp_id)" + "\n"+
                        "LEFT JOIN recipients r ON (grp.grp_id = r.recipient_id)" + "\n"+
                        "LEFT JOIN dvc d ON (d.person_id = r.recipient_id)" + "\n"+
                        "WHERE (mbr.recipient_id = :id AND r.deleted_id = -1) OR " + "\n"+
                        "mbr.recipient_id IN (SELECT dvc_id FROM dvc d WHERE d.person_id = :id AND d.deleted_id = -1)";

        Query query = getSession().createSQLQuery(sql).setParameter("id", person.getId());
        return ((Number) query.uniqueResult()).intValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isPersonRegisteredForTrial(Person person) {
        String sql =
                "SELECT count(p) FROM persons p \n" +
                " INNER JOIN registration_trial rt ON p.person_id = rt.person_id \n" +
                " WHERE p.person_id = :personId and rt.stage = 'ACCOUNT_CREATED' \n";
        SQLQuery query = getSession().createSQLQuery(sql);
        query.setParameter("personId", person.getId());
        int count = ((Number) query.uniqueResult()).intValue();

        //person is registered for trial if account is created
        return count >= 1;
    }

    @Override
    public Map<Long, PersonPermissionDetailsDTO> fetchPersonListPermissionDetails(Person person, List<Long> personIds) {
        // Returns, for each requested person id, whether the given person has view-or-edit and
        // delete grants on them and whether the given person supervises them. Ids are bound as a
        // VALUES list: [11, 12] yields 'from (values (:p0),(:p1)) as pids(pid)'.
        StringBuilder sql = new StringBuilder(2200);
        sql.append("select pid, ");
        sql.append(" exists(select 1 from persons_func spf ");
        // Grant ids 2 and 4 feed the view-or-edit flag and grant id 3 the delete flag; a grant
        // counts when a role of the given person targets a role of pid.
        sql.append("   inner join role_perm_grants spfg on spfg.src_role_id = spf.func_id and spfg.role_perm_id in (2,4) ");
        sql.append("   inner join persons_func pf on spfg.target_role_id = pf.func_id and pf.person_id = pid ");
        sql.append("   where spf.person_id = :personId) as ve_perm, ");
        sql.append(" exists(select 1 from persons_func spf ");
        sql.append("   inner join role_perm_grants spfg on spfg.src_role_id = spf.func_id and spfg.role_perm_id = 3 ");
        sql.append("   inner join persons_func pf on spfg.target_role_id = pf.func_id and pf.person_id = pid ");
        sql.append("   where spf.person_id = :personId) as del_perm, ");
        // sup is true when the given person is among pid's supervisors.
        sql.append(" exists(select 1 from person_sups sup where sup.person_id = pid and sup.sup_id = :personId) as sup ");
        sql.append("from (values ");
        for(int i = 0; i < personIds.size(); i++) {
            sql.append("(:p").append(i).append(")");
            if(i < personIds.size()-1) {
                sql.append(",");
            }
        }
        sql.append(") as pids(pid)");

        SQLQuery query = getSession().createSQLQuery(sql.toString());
        query.setParameter("personId", person.getId());

        for(int i = 0; i < personIds.size(); i++) {
            query.setParameter("p" + i, personIds.get(i));
        }

        Map<Long, PersonPermissionDetailsDTO> result = new HashMap<>();
        List<Object[]> rows = HibernateCastUtil.list(query);
        for(Object[] row : rows) {
            PersonPermissionDetailsDTO dto = new PersonPermissionDetailsDTO();
            dto.setHasViewOrEditPermission((Boolean) row[1]);
            dto.setHasDeletePermission((Boolean) row[2]);
            dto.setSupervisor((Boolean) row[3]);
            // pid comes back as a BigInteger and keys the result.
            result.put(((BigInteger) row[0]).longValue(), dto);
        }

        return result;
    }

    @Override
    public String getPersonPreferrendLanguageName(long personId)
    {
        String sql = 
            "SELECT l.name " +
            "FROM PERSONS p " +
            "INNER JOIN org_languages ol on p.org_language_id = ol.org_language_id " +
            "INNER JOIN languages l on ol.language_id = l.language_id " +
            "WHERE p.person_id = :personId";

        Query query = getSession().createSQLQuery(sql).setParameter("personId", personId);

        // Null when the person has no language row; more than one row would throw.
        return (String) query.uniqueResult();
    } 

    @SuppressWarnings("unchecked")
    @Override
    public boolean isPersonAbsent(Long personId, Instant when, Long groupId) {

        // Converts the instant once for the vacation activity checks.
        Date checkDateTime = Date.from(when);
        // Global vacations with no assigned replacement are checked first; any active one makes
        // the person absent.
        Query query = getSession().createQuery("from com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacementImpl WHERE replacement IS NULL AND vacationer.id = :personId")
                .setParameter("personId", personId);

        List<GlobalVacationReplacement> globalVacationReplacements = HibernateCastUtil.list(query);

        // Checks for Global Vacations.
        for(GlobalVacationReplacement vacation: globalVacationReplacements) {
            if (vacation.isActive(checkDateTime)) {
                return true;
            }
        }

        // Check for Coverage Vacations.

        if (groupId != null) {
            // With a group id, vacations on that coverage with no replacement are checked as well.
            Query query1 = getSession().createQuery("from com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacementImpl WHERE replacement IS NULL AND vacationer.id = :personId AND coverage.id = :groupId")
                    .setParameter("personId", personId)
                    .setParameter("groupId", groupId);

            List<CoverageVacationReplacement> coverageVacationReplacements = HibernateCastUtil.list(query1);

            for(CoverageVacationReplacement vacation: coverageVacationReplacements) {
                if (vacation.isActive(checkDateTime)) {
                    return true;
                }
            }
        }

        // No active vacation without a replacement was found.
        return false;
    }

    /**
     * Page holder returned by getPageOfPersons. It is a non-static inner class, so each instance
     * keeps a reference to the enclosing DAO.
     */
    private class PersonsPageImpl implements PersonsPage {
        private List<Person> persons;
        private int numberOfPages;
        private int total;
        private int nextRecordNumber;
        private long totalBypassPermissionCheck;

        @Override
        public List<Person> getPersons() {
            // Never returns null: an unset list is replaced by an empty one, which later additions
            // go into.
            if(persons == null) {
                persons = new ArrayList<>();
            }
            return persons;
        }

        @Override
        public void setPersons(List<Person> persons) {
            this.persons = persons;
        }

        public void addPersons(Collection<Person> persons)
        {
            getPersons().addAll(persons);
        }

        @Override
        public int getNumberOfPages() {
            return numberOfPages;
        }

        @Override
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        @Override
        public int getTotal() {
            return total;
        }

        @Override
        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Despite the field name it holds the next page number; negative values are reported as 0.
         */
        public int getNextPageNumber() {
            if (nextRecordNumber < 0) {
                return 0;
            }
            
            return nextRecordNumber;
        }

        public void setNextPageNumber(int nextRecordNumber) {
            // Values below 0 are stored as 0.
            if (nextRecordNumber > -1) {
                this.nextRecordNumber = nextRecordNumber;
            } else {
                this.nextRecordNumber = 0;
            }
        }

        @Override
        public long getTotalBypassPermissionCheck() {
            return totalBypassPermissionCheck;
        }

        @Override
        public void setTotalBypassPermissionCheck(long totalBypassPermissionCheck) {
            this.totalBypassPermissionCheck = totalBypassPermissionCheck;
        }
    }

}
