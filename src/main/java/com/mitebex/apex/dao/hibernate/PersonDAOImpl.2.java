package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;
import com.mitebex.foundation.log.LogProxy;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;
import com.quabelor.reb.services.properties.PropertyDAO;
import com.quabelor.reb.services.scenario.RebScenarioDAO;
import com.quabelor.reb.services.user.UserSortingUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.ResultTransformer;

public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO
{
    private static final String QUERY_RECIPIENTS_FOR_FILL_COUNT_BY_RECIPIENT_IDS =
            "select rp.recipient_id as recipientId, rp.target_name as targetName, rp.recipient_cat as recipientCategory from recipients rp " +
                    "where recipient_id in (:recipientIds)";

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

    protected static ConcurrentHashMap<String, Integer> superAdminCount = new ConcurrentHashMap<String, Integer>();
    private final LogProxy logProxy = new LogProxy(this.getClass());

    private GroupDAO groupDao;
    private TeamDAO teamDao;
    private CustomDAO customDao;
    private SubscriptionDAO subscriptionDAO;
    private ScenarioDAO scenarioDAO;
    private ScheduledMessagingService scheduledMessagingService;
    private PropertyDAO propertyDAO;
    private MessagePanelRecipientDAO messagePanelRecipientDAO;
    private RebScenarioDAO rebScenarioDAO;

    private static final ResultTransformer currentLoggedInUserTransformer = new ResultTransformer() {
        private static final long serialVersionUID = 1395345128126456034L;

        @Override
        public Object transformTuple(Object[] values, String[] aliases) {
            // The organization UUID column may be null, in which case the logged-in user is built
            // without one; the id and uuid columns are required.
            UUID orgUuid = null;
            if (values[2] != null) {
                orgUuid = UUID.fromString(values[2].toString());
            }
            return new CurrentLoggedInUser(
                    Long.valueOf(values[0].toString()), UUID.fromString(values[1].toString()), orgUuid
            );
        }

        @SuppressWarnings("rawtypes")
        @Override
        public List<CurrentLoggedInUser> transformList(List collection) {
            // Rows are already converted by transformTuple, so the list is returned unchanged.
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
        Map<String, Map<String, String>> pivotedRows = new HashMap<String, Map<String, String>>();

        for (Map<Object, String> row : rowsList) {
            Object rawId = row.get(transposedEntities);
            // Rows with no entity id or no attribute name are skipped because they cannot be
            // placed in the pivot.
            if (rawId == null || rawId.toString().isEmpty()) {
                continue;
            }
            String id = rawId.toString();

            String k = row.get(fieldEntriesSecondary);
            if (k == null || k.isEmpty()) {
                continue;
            }
            String v = row.get(fieldEntriesMeasurement);

            // Each entity's map gathers every row sharing its id, and a later row with the same
            // attribute name overwrites the earlier value.
            Map<String, String> entity = pivotedRows.get(id);
            if (entity == null) {
                entity = new HashMap<String, String>();
            }

            entity.put(k, v);

            // Copied columns are keyed by the attribute name, a space, and the column name with
            // underscores turned into spaces; attribute "Phone" and column "last_used" give key
            // "Phone last used".
            for (String col : attributeValCopies) {
                entity.put(
                        k + " " + col.replace('_', ' '),
                        row.get(col)
                );
            }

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

    @Override
    public Person getPerson(long personId) {
        Person person = get(PersonImpl.class, personId);
        if (person == null){
            throw new AlarmPointUserDoesNotExistException(getLogProxy().format(LogMessages.INVALID_PERS));
        }
        return person;
    }

    @Override
    public Person getPersonByExternalKey(long orgId, String externalKey) {
        // in this method we do "fetch eagerly" on webCredentials and phoneCredentials
        return (Person) findFirstBy("select distinct p from PersonImpl p " +
                "  left join fetch p.webCredential wc " +
                " left join fetch p.phoneCredential pc" +
                " where p.externalKey = :externalKey and p.organization.id = :orgId ", "externalKey", externalKey, "orgId", orgId);
    }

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

    @Override
    public void deleteWebCredentialFromPerson(Person person) {
        // The person is reloaded so the credential detached here belongs to the session copy, not
        // the caller's instance.
        Person oldUser = this.getPerson(person.getId());
        WebCredential oldCredential = oldUser.getWebCredential();
        oldUser.setWebCredential(null);
        // The person is saved without the credential before the credential is deleted, so nothing
        // still references it when it is removed; flush pushes both changes at once.
        saveOrUpdate(oldUser);
        if(oldCredential != null) {
            delete(oldCredential);
        }
        flush();
    }

    @Override
    public int countWithMatchingTerm(Person person, String term) {
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        // Splitting on single spaces means consecutive spaces yield empty parts, and an empty part
        // matches everything via '%' || '' || '%'.
        String[] termParts = escapedTerm.split(" ");
        String hql =
                "select count(*) " + buildFindWithMatchingTermHqlQuery(termParts, person);

        Query q = getSession().createQuery(hql);

        q.setParameter("org", person.getOrganization());

        // The admin test here must stay identical to the one in buildFindWithMatchingTermHqlQuery,
        // since the parameters set depend on which clauses that builder added.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin())
        {
            q.setParameter("loggedInUserId", person.getId());
            q.setParameter("requiredPermission", "Use Person");
        }

        for(int i = 0; i < termParts.length; i++) {
            q.setString("term" + i, termParts[i]);
        }

        // Count results are summed over the iterator rather than taken from a single row, so
        // grouped or multi-row counts still total correctly.
        int count = 0;
        Iterator<Number> it = HibernateCastUtil.iterate(q);
        while(it.hasNext()) {
            count += it.next().intValue();
        }

        return count;
    }

    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit, OrderByType orderByType) {
        return findWithMatchingTerm(person,term,Collections.singletonList("Use Person"), limit,orderByType);
    }
    
    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit) {
        return findWithMatchingTerm(person,term,Collections.singletonList("Use Person"), limit,OrderByType.NATURAL);
    }
    
    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term,List<String> requiredInterRolePerms, int limit, OrderByType orderByType)
    {
        return findWithMatchingTermAndPermissions(person, term, requiredInterRolePerms, limit, null, orderByType);
    }

    @Override
    public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person person, String term, int limit, String permission, OrderByType orderByType)
    {
        ArrayList<String> permissions = null;
        if(StringUtils.isNotBlank(permission)) {
            permissions = new ArrayList<String>(Collections.singletonList(permission));
        }

        return findWithMatchingTermAndPermissions(person, term, null, limit, permissions, orderByType, true);
    }

    @Override
    public List<PersonDTO> findWithMatchingTermAndPermissions(Person person, String term, List<String> requiredInterRolePerms, int limit, List<String> permissions, OrderByType orderByType) {
        return findWithMatchingTermAndPermissions(person, term, requiredInterRolePerms, limit, permissions, orderByType, false);
    }
    
    private List<PersonDTO> findWithMatchingTermAndPermissions(Person person, String term,List<String> requiredInterRolePerms, int limit, List<String> permissions, OrderByType orderByType ,boolean onlySelfAndSupervisees) {

        // A null or empty list would leave the IN clause with nothing to bind, so the default "Use
        // Person" permission is used instead.
        if (requiredInterRolePerms == null || requiredInterRolePerms.isEmpty()) {
            requiredInterRolePerms = Collections.singletonList("Use Person");
        }

        // Wildcard characters in user input are escaped before splitting, so a typed % or _
        // matches literally rather than acting as a pattern.
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        String[] termParts = escapedTerm.split(" ");
        String hql = getSession().getNamedQuery("QUERY_TYPEAHEAD_USER").getQueryString();

        // Company and super admins skip every visibility clause and see all people in the
        // organization; the same admin test must guard the parameter binding below or unused
        // parameters are set.
        if(!person.isCompanyAdmin() && !person.isSuperAdmin()) {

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
            String isUserISupervise = ":loggedInUserId IN "
                    + "  (SELECT ps.sup_id "
                    + "  FROM person_sups ps "
                    + "  WHERE p.person_id=ps.person_id "
                    + "  )";

            // Self-and-supervisees mode drops the role-permission check entirely, so
            // requiredInterRolePerms is never bound in that branch; the binding below must follow
            // the same condition.
            if(onlySelfAndSupervisees) {
                hql = hql + " AND (" + isMyself + " OR " + isUserISupervise + ") ";
            } else {
                hql = hql + " AND (" + hasRequiredRolePermission + " OR " + isUserISupervise + ") ";
            }
        }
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

        String orderBy = " ORDER BY ";
        // Both CASE chains start from FALSE so each term can be appended with a uniform OR; with
        // no terms the expression stays false and ranks every row equally.
        String exactMatchTerms = "CASE WHEN (FALSE ";
        String leftPrefixTerms = "CASE WHEN (FALSE ";

        // Each space-separated word must match at least one of target name, first name or last
        // name; for "ann smi" a person needs "ann" and "smi" each matched somewhere.
        for(int i = 0; i < termParts.length; i++)
        {
            hql = hql +
                    "             and (r.target_name_lower like lower((('%' ||:term"+ i + ")||'%')) "+
                    "          or upper(p.first_name) like upper((('%'||:term"+ i + ")||'%')) "+
                    "          or upper(p.last_name) like upper((('%' ||:term"+ i + ")||'%')))";

            exactMatchTerms += "OR r.target_name_lower = lower(:term" + i + ") "
                    + "OR upper(p.first_name) = upper(:term" + i + ") "
                    + "OR upper(p.last_name) = upper(:term" + i + ") ";
            leftPrefixTerms += "OR r.target_name_lower LIKE lower(:term" + i + ") || '%' "
                    + "OR upper(p.first_name) LIKE upper(:term" + i +") || '%' "
                    + "OR upper(p.last_name) LIKE upper(:term" + i + ") || '%' ";
        }

        exactMatchTerms += ") THEN 1 ELSE 0 END DESC";
        leftPrefixTerms += ") THEN 1 ELSE 0 END DESC";

        // Relevancy puts exact matches first, then prefix matches, then everything else, with
        // person_name breaking ties inside each band.
        if (orderByType == OrderByType.RELEVANCY) {
            orderBy += exactMatchTerms + ", " + leftPrefixTerms + ", person_name ";
        } else {
            orderBy += " person_name ";
        }

        SQLQuery q = getSession().createSQLQuery(hql + orderBy);

        if(limit > 0) {
            q.setMaxResults(limit);
        }

        q.setParameter("orgId", person.getOrgId());

        if(!person.isCompanyAdmin() && !person.isSuperAdmin())
        {
            q.setParameter("loggedInUserId", person.getId());

            // Only the role-permission clause uses :requiredInterRolePerms; binding it when that
            // clause is absent would fail because the query has no such parameter.
            if(!onlySelfAndSupervisees)
                q.setParameterList("requiredInterRolePerms",requiredInterRolePerms );
        }

        if(permissions != null && !permissions.isEmpty()) {
            q.setParameterList("permissions", permissions);
        }

        for(int i = 0; i < termParts.length; i++)
        {
            q.setString("term" + i, termParts[i]);
        }

        List<PersonDTO> persons = new ArrayList<PersonDTO>();
        List<Object[]> results = HibernateCastUtil.list(q);
        for (Object[] result : results) {
            Long id;

            // The id column's numeric type depends on the database driver, so both BigDecimal and
            // BigInteger are accepted; any other type fails the cast.
            if(result[0] instanceof BigDecimal)
                id =((BigDecimal) result[0]).longValue();
            else
                id =((BigInteger) result[0]).longValue();
            String userId       = (String) result[2];
            String firstName    = (String) result[3];
            String lastName     = (String) result[4];
            String status       = result[5].toString();
            String site         = (String) result[6];
            String timeZoneName = (String) result[7];
            String languageName = (String) result[8];

            persons.add(new PersonDTO.Builder().withId(id).withUserId(userId).withFirstName(firstName).withLastName(lastName).withStatus(status).withSite(site).withTimeZoneName(timeZoneName).withLanguageName(languageName).build());
        }

        return persons;
    }

    private String buildFindWithMatchingTermHqlQuery(String[] termParts, Person person) {
        String hql =
                "from com.mitebex.apex.model.Person as p " +
                        "left join p.currentSite as site " +
                        "left join p.preferredTimezone as zone " +
                        "left join zone.timeZone as tz " +
                        "left join p.preferredLanguage as plang " +
                        "left join plang.language as lang " +
                        "where p.organization = :org ";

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
            // The escape clause names backslash as the LIKE escape character, matching the
            // escaping done by escapeDBWildcardCharacters.
            hql +=	"and (" +
                    "p.lowerTargetName like lower(concat(concat('%', :term" + i + "), '%')) escape '" + "\\" + "' or " +
                    "upper(p.firstName) like upper(concat(concat('%', :term" + i + "), '%'))  escape '" + "\\" + "' or " +
                    "upper(p.lastName) like upper(concat(concat('%', :term" + i + "), '%'))  escape '" + "\\" + "')  ";
        }
        return hql;
    }

    @Override
    public int countUsers(Person person, UsersFilter filter, boolean populateTzLang) {
        Map<String, Object> queryParameterMap = new HashMap<String, Object>();

        // When a supervisor id is given, the count is scoped as that supervisor rather than the
        // caller, replacing the person argument for the rest of the method.
        if (filter.getSupervisorId() != null) {
            person = getPerson(filter.getSupervisorId());
        }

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

    @Override
    public int findUserPerformanceReportCount(Person person, UserPerformanceReportFilter filter) {
        Map<String, Object> queryParameterMap = new HashMap<String, Object>();
        if (filter.getSupervisorId() != null) {
            person = getPerson(filter.getSupervisorId());
        }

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

    private void addQueryParameters(Query q, Map<String,Object> queryParameterMap) {
        for (Map.Entry<String, Object> e : queryParameterMap.entrySet()) {
            // Dates are bound with the UTC timestamp type so filter boundaries are compared in UTC
            // regardless of the server's default time zone.
            if (e.getValue() instanceof Date) {
                q.setParameter(e.getKey(), e.getValue(), TimestampUTCUserType.INSTANCE);
            } else {
                q.setParameter(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public BufferedResults<PersonDTO> findUsers(int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person, UsersFilter filter, boolean populateLang) {

        if (filter.getSupervisorId() != null)
        {
            person = getPerson(filter.getSupervisorId());
        }

        // The total is counted first so an empty result returns early without running the paged
        // query; the same person substitution is applied again inside countUsers, giving the same
        // scope.
        int totalSize = countUsers(person, filter, populateLang);

        if (totalSize == 0) {
            return new BufferedResults<PersonDTO>();
        }

        Map<String, Object> queryParameterMap = new HashMap<String, Object>();

        StringBuilder hql = new StringBuilder("select pn.uuid, pn.id,  concat(concat(pn.firstName, ' '), pn.lastName) as col_0_0_, " +
                " pn.targetName as TARGET_NAME, " + //target_name
                " pn.firstName as FIRST_NAME, pn.lastName as LAST_NAME, " + //first and last names
                " st.name as SITE_NAME, pn.lastLogin as LAST_LOGIN," +
                " tz.name as TIME_ZONE_NAME, tz.ID as PERSON_TZ, sttz.ID as SITE_TZ," +
                " pn.externallyOwned," +
                " pn.status ");

        if (populateLang) {
            hql.append(", lang.name AS LANG_NAME");
            hql.append(" ");
        }

        hql.append(buildFindUsersHqlQuery(person, filter, queryParameterMap, populateLang));

        if (sortingField != null) {
            hql.append(UserSortingUtil.buildOrderByClause(sortingField, sortAscending));
        }

        Query q = getSession().createQuery(hql.toString());

        // Zero or negative startIndex and bufferSize mean no offset and no page limit
        // respectively.
        if (startIndex > 0) {
            q.setFirstResult(startIndex);
        }

        if (bufferSize > 0) {
            q.setMaxResults(bufferSize);
        }

        addQueryParameters(q, queryParameterMap);

        List<PersonDTO> personDTOs = new ArrayList<PersonDTO>();
        List<Object[]> results = HibernateCastUtil.list(q);
        // Column positions follow the select list built above; index 2 is the concatenated display
        // name and is skipped, and index 13 exists only when populateLang added the language
        // column.
        for (Object[] result : results) {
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
            // Unboxing throws if externallyOwned is null, so that column must always be set for
            // persons.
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

            if (lastLogin != null) {
                // A new formatter is created per row because SimpleDateFormat keeps mutable state
                // and its zone is changed for each person.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                TimeZone timezone;
                // Last login is shown in the person's own time zone, falling back to the site's
                // zone when the person has none.
                if (personTimeZoneID == null) {
                    timezone = TimeZone.getTimeZone(siteTimeZoneID);
                } else {
                    timezone = TimeZone.getTimeZone(personTimeZoneID);
                }
                dateFormat.setTimeZone(timezone);
                builder.withLastLogin(dateFormat.format(lastLogin));
            }

            if (populateLang) {
                String languageName = (String) result[13];
                builder.withLanguageName(languageName);
            }

            PersonDTO personDTO = builder.build();
            personDTOs.add(personDTO);
        }

        BufferedResults<PersonDTO> bufferedResults = new BufferedResults<PersonDTO>();
        bufferedResults.setStartIndex(startIndex);
        bufferedResults.setBufferSize(bufferSize);
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(personDTOs);

        return bufferedResults;
    }

}
