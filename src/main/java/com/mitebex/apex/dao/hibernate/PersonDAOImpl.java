package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.dao.PersonDAO;

/**
 * Person lookups, counts and purges built on the recipient search DAO. The HQL strings name Person
 * or PersonImpl entities, and the SQL strings name tables.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO  {

	private static final int LIST_LIMIT = 1000;

	/**
	 * Caps how many values go into one IN list, so larger id or name lists must be split into
	 * chunks of at most 999. For example, 2,500 ids become three queries of 999, 999 and 502.
	 */
	private static final int MAX_IN_CLAUSE_SIZE = 999;

	/**
	 * Initial capacity for StringBuilders used to assemble queries.
	 */
	private static final int BUFFER_SIZE = 128;

	/**
	 * Filter name; it must match the filter defined in the mapping.
	 */
	private static final String EXCLUDE_DELETED_RECIPIENTS_FILTER = "ExcludeDeletedRecipients";

	private static final String QUERY_FIND_PERSONS = "from com.mitebex.apex.model.Person p ";

	private static final String QUERY_FIND_USERS_NOT_IN_ORG =
		"select p from com.mitebex.apex.model.Person p " +
		" where p.organization != :org ";

	/**
	 * A person with the role on several groups appears once because of distinct.
	 */
	private static final String QUERY_FIND_BY_ROLE =
		"select distinct p from com.mitebex.apex.model.Person p " +
		", com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		"where ag in elements(p.administrativeGroups) " +
		"and :role in elements(ag.roles) ";
	
	/**
	 * Counts people in the organization who hold the given administrative group and belong to
	 * exactly one group. The correlated subquery re-joins the same person and keeps them only when
	 * the join yields a single row, so someone also holding another group is not counted.
	 */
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

	/**
	 * Counts people holding a group that carries both named roles. Both subqueries test the same
	 * group alias, so the two roles must sit on one group; holding them on two separate groups
	 * does not match. A person is counted once per such group.
	 */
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

	/**
	 * :lowerTargetName must be passed already lowercased. No organization filter is applied, so
	 * the same name may match persons in several organizations.
	 */
	private static final String QUERY_FIND_BY_TARGET_NAME =
		"from com.mitebex.apex.model.Person p where p.lowerTargetName = :lowerTargetName ";
	
	private static final String QUERY_FIND_BY_TARGET_NAME_IN_ORG =
		"from com.mitebex.apex.model.Person p " +
		"where p.lowerTargetName = :lowerTargetName " +
		"  and p.organization = :organization ";
	
	/**
	 * The only target-name lookup here that compares the exact-case name instead of
	 * lowerTargetName.
	 */
	private static final String QUERY_FIND_BY_TARGET_NAME_IN_ORG_CASE_SENSITIVE =
		"from com.mitebex.apex.model.Person p " +
		"where p.targetName = :name " +
		"  and p.organization.id = :orgId ";

	private static final String QUERY_FIND_BY_TARGET_NAME_WITH_ORG =
			"from com.mitebex.apex.model.Person p " +
			"where p.lowerTargetName = :lowerTargetName " +
			"  and p.organization.id = :orgId ";
	
	/**
	 * Keep :match at or below MAX_IN_CLAUSE_SIZE ids.
	 */
	private static final String QUERY_FIND_BY_ID = "from PersonImpl where id in (:match)";

	private static final String QUERY_FIND_BY_EXTERNAL_KEY =
			"select distinct p from PersonImpl p " +
			"  left join fetch p.webCredential wc " +
			" left join fetch p.phoneCredential pc" +
			" where p.externalKey = :externalKey and p.organization.id = :orgId ";

	/**
	 * Public names shared with callers; renaming them changes the outside contract.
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
	
	/**
	 * Fetch joins on two collections can return the same person once per combination of rows, so
	 * callers may see duplicates.
	 */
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

	/**
	 * Has no where clause, so the count covers every person the active filters allow.
	 */
	private static final String QUERY_COUNT_ACTIVE_SYSTEM_PERSONS = 			
			"select count(p) from com.mitebex.apex.model.Person p ";
	
	/**
	 * Distinct collapses persons who belong to several of the listed groups.
	 */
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

	/**
	 * Native SQL. Only recipients with deleted_id -1 are returned, which is the live value the
	 * purge statements treat as not deleted.
	 */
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
	
	   /**
	    * Returns the group memberships of every device in :ids; the list is subject to the same IN
	    * size limit.
	    */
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

	/**
	 * Phone login names are compared exactly, unlike web logins.
	 */
	private static final String QUERY_CHECK_IF_PHONE_LOGIN_EXISTS =
		" select count(p) from com.mitebex.apex.model.Person p " +
		"where p.phoneCredential.name = :phoneLogin " +
		"  and p.organization = :company " +
		" and p.id != :personId ";

	/**
	 * The stored name is uppercased, so :webLogin must be passed in uppercase or nothing matches.
	 * :personId excludes the person being edited.
	 */
	private static final String QUERY_CHECK_IF_WEB_LOGIN_EXISTS =
		" select count(p) from com.mitebex.apex.model.Person p " +
		"where upper(p.webCredential.name) = :webLogin " +
		"  and p.organization.id = :orgId " +
		" and p.id != :personId ";

	/**
	 * :match values must be uppercase. The names come back lowercased.
	 */
	private static final String QUERY_CHECK_IF_WEB_LOGINS_EXIST =
			" select lower(p.webCredential.name) from com.mitebex.apex.model.Person p " +
			" where upper(p.webCredential.name) IN (:match) " +
			" and p.organization.id = :orgId ";

	/**
	 * The target name is lowercased in the query, so the caller's case does not matter. Device
	 * recipients are ignored, and :id excludes the recipient itself.
	 */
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

	/**
	 * The field name is matched with like, so wildcards in :fieldName also match. Operator
	 * handling is the same as in LIKE_OPERATOR_CRITERIA.
	 */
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

	/**
	 * Counts other people with the role and the given status, leaving out :personId.
	 */
	private static final String QUERY_COUNT_ACTIVE_ADMIN =
			"select count(p) from com.mitebex.apex.model.Person p " +
			",   com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
			"where ag in elements(p.administrativeGroups) " +
			"  and :role in elements(ag.roles) " +
			"  and p.id != :personId " +
			"  and p.status = :status ";

	/**
	 * Counts live persons in one organization, excluding anyone holding a role that grants the
	 * SUPER or COMPANY function in that same organization.
	 */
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

	/**
	 * Same exclusion as QUERY_COUNT_ACTIVE_PERSON_BY_ORG, but grouped to give one count per
	 * organization. Organizations with no qualifying persons are absent from the result rather
	 * than zero.
	 */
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

	/**
	 * Bulk HQL delete; it skips session cascades and does not update PersonPlaceSettings objects
	 * already loaded.
	 */
	private static final String QUERY_DELETE_PERSON_PLACE_SETTINGS_BY_PERSONID =
        	"delete from PersonPlaceSettings pps where pps.personId = :personId";

	private static final String QUERY_PERSON_PlACE_SETTINGS_BY_PERSONID =
                "select pps from com.mitebex.apex.model.PersonPlaceSettings pps where pps.personId = :personId";

	/**
	 * The criteria fragments begin with "and", so they can only follow a query that already has a
	 * where clause. Each must be followed by LIKE_OPERATOR_CRITERIA.
	 */
	private static final String FIRST_NAME_CRITERIA = " and lower(p.firstName) ";

	private static final String LAST_NAME_CRITERIA = "  and lower(p.lastName) ";

	private static final String USER_ID_CRITERIA = "  and p.lowerTargetName ";

	private static final String SITE_CRITERIA = "  and lower(p.currentSite.name) ";

	private static final String LANGUAGE_CRITERIA = "  and lower(p.preferredLanguage.language.name) ";

	private static final String TIMEZONE_CRITERIA = "  and lower(p.preferredTimezone.timeZone.name) ";

	/**
	 * Appended after one of the *_CRITERIA fragments, and needs :operator and :fieldValue bound.
	 * Any other operator value leaves the case null, so the like matches nothing. For example,
	 * CONTAINS with "ann" becomes like '%ann%'.
	 */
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

	/**
	 * Compares against lowerTargetName, so :match values must already be lowercase. The returned
	 * targetName keeps its original case.
	 */
	private static final String QUERY_PERSON_TARGET_NAME_IN_LIST =
		"select r.targetName from RecipientImpl r " +
		"where r.category='PERSON' and r.organization = :org " +
		"and r.lowerTargetName in (:match)";

	private static final String QUERY_PERSON_IN_LIST =
		"from PersonImpl p " +
		"where p.organization = :org and p.lowerTargetName in (:match)";

	/**
	 * Distinct is required because the fetch joins repeat each person once per device and group
	 * row. Pass no more than MAX_IN_CLAUSE_SIZE names in :match, already lowercased.
	 */
	private static final String QUERY_PERSON_WITH_ROLES_AND_DEVICES_IN_LIST =
		"select distinct p from PersonImpl p " +
		"left join fetch p.ownedDevices d " +
		"left join fetch d.deviceTimeframe " +
		"left join fetch p.administrativeGroups " +
		"left join fetch p.phoneCredential " +
		"left join fetch p.webCredential " +
		"where p.organization = :org and p.lowerTargetName in (:match)";

	/**
	 * The first three purge statements clear child rows of persons whose recipient row is marked
	 * deleted (deleted_id other than -1), has no live persons row, and was last updated on or
	 * before :date. They must run before the persons delete so the child rows no longer point at
	 * it.
	 */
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

	/**
	 * Removes PERSON recipient rows left with no persons row at all, with no date or deleted
	 * check. It only does the intended job after the persons rows have been purged.
	 */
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

	/**
	 * The person_deleted IS NOT TRUE check also keeps rows where the flag is null.
	 */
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

	/**
	 * A non-zero count means the recipient is a member of the given parent.
	 */
	private static final String QUERY_NUM_GROUP_TEAM_CONTAIN_RECIPIENT_ID =
		"select count(distinct recipient_id) as total " +
		"FROM retrieve_members(:parentRecipientIds) " +
		"WHERE recipient_id = :recipientId AND person_deleted IS NOT TRUE";

	/**
	 * The casts fix the argument types so the function overload can be resolved.
	 */
	private static final String QUERY_PERSONS_IN_DT =
		"SELECT recipient_id FROM retrieve_dynamic_team(CAST(:id AS BIGINT), CAST(NULL AS BIGINT[]), CAST(NULL AS TEXT))";

	private static final String QUERY_SUBSCRIPTION_NAMES_BY_OWNER =
		"select sb.name from subs sb " +
		"where sb.owner_id = :personId and sb.deleted_id = -1";

	/**
	 * Lists the owner's subscriptions that target some recipient other than the owner or a device
	 * the owner owns. A device with no owner counts as "other". The having clause adds no
	 * filtering beyond the group by.
	 */
	private static final String QUERY_SUBSCRIPTION_NAMES_WITH_TARGET_OTHER_THAN_OWNER =
		"select sb.name from subs sb " +
		"join sub_recipients sr on sr.sub_id = sb.sub_id " +
		"join recipients r on r.recipient_id = sr.recipient_id " +
		"left outer join dvc d on sr.recipient_id = d.dvc_id " +
		"where sb.owner_id = :personId and r.recipient_id != :personId " +
		"and (d.person_id is null or d.person_id != :personId) " +
		"and sb.deleted_id = -1 " +
		"group by sb.name having count(*) >= 1";

	/**
	 * Marker inside QUERY_SUBSCRIPTION_NAMES_BY_OWNERS that is replaced by a person-id condition
	 * before the query runs. Leaving it in place makes the SQL invalid. The replacement must start
	 * with its own leading space and "and", because the marker follows "-1" directly.
	 */
	private static final String PLACE_HOLDER_IN_PERSON_IDS = "$PLACE_HOLDER_IN_PERSON_IDS$";

	/**
	 * Person name is first and last name joined by a single space. Rows are ordered
	 * case-insensitively by first name, then last name, then subscription name.
	 */
	private static final String QUERY_SUBSCRIPTION_NAMES_BY_OWNERS =
		"select pr.person_id, concat(concat(pr.first_name, ' '), pr.last_name) as person_name, sb.name " +
		"from subs sb join persons pr on sb.owner_id = pr.person_id " +
		"where sb.deleted_id = -1" + PLACE_HOLDER_IN_PERSON_IDS +
		" order by lower(pr.first_name), lower(pr.last_name), lower(sb.name)";

}
