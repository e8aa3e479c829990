package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.hibernate.types.HibernatePostgresArrayLongType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PlaceSettingsUtil;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.SiteStatus;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.DateUtil;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;
import com.quabelor.reb.services.scenario.RebScenarioDAO;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;

public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {

    protected static ConcurrentHashMap<String, Integer> superAdminCount = new ConcurrentHashMap<>();
    private MessagePanelRecipientDAO messagePanelRecipientDAO;
    private RebScenarioDAO rebScenarioDAO;

    @Override
    public boolean usedBySingleRoleUser(long roleId, long orgId) {
        // Counts people in the org who hold this role and belong to exactly one administrative
        // group. The correlated subquery groups p's memberships and keeps p only when that count
        // is 1.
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
        // A null or zero count means no single-role user depends on the role.
        return result != null && result >= 1L;
    }

    @Override
    public boolean containsUserInSearch(Person targetPerson, Organization organization, SearchCriteria criteria, SearchCriteria customFieldCriteria) {
        HibernateQueryUtil hibernateQueryUtil = getHibernateUtil(organization, criteria, null, customFieldCriteria);
        hibernateQueryUtil.setIncludeSelect(true);
        hibernateQueryUtil.setSelectDistinct(true);

        // Only active persons count as contained in the search.
        hibernateQueryUtil.and("person.status ='" + Status.ACTIVE + "'");
        hibernateQueryUtil.and("person.id = " + targetPerson.getId());

        Query countQuery = hibernateQueryUtil.getCountQuery();
        // The query selects distinct persons and is further restricted to one person id, so the
        // count can only be 0 or 1.
        Integer size = ((Long) countQuery.uniqueResult()).intValue();
        return size == 1;
    }

    @Override
    public int getNumberOfMergedAccountUsers() {
        // Counts persons whose administrative group holds both the SUPER and COMPANY roles, as two
        // separate subqueries on the same group. The count is taken per joined group row, so a
        // person with several such groups is counted more than once.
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
        // Pending session changes are flushed first because the native SQL below does not see
        // unflushed entity state.
        this.getSession().flush();
        // Active persons in the org who hold neither a SUPER nor a COMPANY function. org_func must
        // belong to the same org as the role, and the recipient to the same org as the role.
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
        query.addScalar("personCount", new LongType());

        int orgCount = ((Long) query.uniqueResult()).intValue();

        return orgCount ;
    }

    private int getSuperAdminCount() {
        String tenant = this.getSession().getTenantIdentifier();
        if (tenant == null) {
            tenant = "";
        }

        // The count is cached per tenant for the life of the JVM, so the query runs once per
        // tenant and later changes to super-admin membership are not reflected. A null tenant
        // identifier is stored under the empty-string key.
        return superAdminCount.computeIfAbsent(tenant, s -> {
            // Only org 1 is counted, and only persons holding the SUPER function in that org.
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
        // Flushes the session so the native count sees pending inserts and deletes.
        this.getSession().flush();
        // Same exclusion as getActivePersonCountByOrg, grouped per org. Orgs with no matching
        // persons are absent from the map rather than mapped to zero.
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
            // Native count and id columns come back as BigInteger here, unlike the HQL counts,
            // which return Long.
            Long orgId = ((BigInteger) row[0]).longValue();
            Long count = ((BigInteger) row[1]).longValue();
            counts.put(orgId, count);
        }
        return counts;
    }

    @Override
    public Person getPersonByTargetNameInOrg(String targetName, long orgId) {
        Session s = this.getSession();
        Query q = s.createQuery(
                "from com.mitebex.apex.model.Person p where p.lowerTargetName = :lowerTargetName "
                        + "  and p.organization.id = :orgId ");
        // The filter hides deleted recipients for this lookup only. It is disabled in finally so
        // the shared session is not left filtered after an exception.
        s.enableFilter("ExcludeDeletedRecipients");
        // The match is case-insensitive: the stored lowerTargetName is compared with the
        // lowercased input. A null targetName throws NullPointerException here.
        q.setString("lowerTargetName", targetName.toLowerCase());
        q.setParameter("orgId", orgId);

        try {
            // uniqueResult fails if more than one row matches. That HibernateException is wrapped
            // as AlarmPointDatabaseException.
            return (Person) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        } finally {
            s.disableFilter("ExcludeDeletedRecipients");
        }
    }

    @Override
    public Person getPersonByTargetNameInOrgCS(String targetName, long orgId) {
        // Exact-case variant. It matches targetName as given, returns the first match, and applies
        // no deleted-recipient filter.
        return (Person) this.findFirstBy(
                "from com.mitebex.apex.model.Person p where p.targetName = :name "
                        + "  and p.organization.id = :orgId ", "name", targetName, "orgId", orgId);
    }

    @Override
    public Authentication authenticateSudoLogin(String sudoUsername, String targetUsername, long orgId, long targetOrgId) {

        // No password is checked. Success requires only that both usernames resolve to non-deleted
        // persons in their respective orgs.
        Authentication auth = new AuthenticationImpl();
        auth.setAttemptedUsername(targetUsername);
        auth.setSudoUsername(sudoUsername);

        Person sudoUser = getPersonByTargetNameInOrg(sudoUsername, orgId);

        if (sudoUser == null) {
            auth.setAuthenticationMessage("Username not present in the system.");
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
            return auth;
        }

        // The target is looked up in targetOrgId, which may differ from the sudo user's org.
        Person targetUser = getPersonByTargetNameInOrg(targetUsername, targetOrgId);

        if (targetUser == null) {
            auth.setAuthenticationMessage("Username not present in the system.");
            auth.setAuthenticationResult(AuthenticationResultType.UNKNOW_USER);
            return auth;
        }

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

        // The cutoff is the current GMT time minus retentionPeriod, so retentionPeriod is in
        // milliseconds. For example, 86400000 keeps persons updated within the last day.
        Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);

        // Favorites belonging to purgeable persons are removed first. The LEFT JOIN with
        // PERSONS.PERSON_ID IS NULL selects deleted PERSON recipients that have no live PERSONS
        // row.
        String sqlString =
                "DELETE FROM PERSON_FAVORITES WHERE PERSON_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        SQLQuery query1 = getSession().createSQLQuery(sqlString);

        query1.setParameter("date", date);
        query1.executeUpdate();

        // Supervisor links to purgeable persons are removed before the PERSONS rows themselves.
        sqlString =
                "DELETE FROM PERSON_SUPS WHERE SUP_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        SQLQuery query2 = getSession().createSQLQuery(sqlString);

        query2.setParameter("date", date);
        query2.executeUpdate();

        sqlString =
                "DELETE FROM TMP_RPMT WHERE TMPER_ID IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID AND PERSONS.deleted_id = -1) "
                        + "   WHERE r.DELETED_ID != -1 AND RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL AND r.WHEN_UPDATED <= :date )";

        // Prepared but never executed
        SQLQuery query31 = getSession().createSQLQuery(sqlString);
        query31.setParameter("date", date);

        // A PERSONS row is deleted only when none of the listed tables still refers to the
        // recipient. Each LEFT JOIN followed by IS NULL acts as an "is not referenced" check, so a
        // person still referenced anywhere is kept until a later run.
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

        SQLQuery query41 = getSession().createSQLQuery(sqlString);

        query41.setParameter("date", date);
        // The returned count covers only PERSONS rows removed here, not favorites, supervisor
        // links or recipient rows.
        int updateResult = query41.executeUpdate();

        // This delete runs without the date filter. It removes every PERSON recipient row that no
        // longer has a PERSONS row, including rows left by earlier runs. It must run after the
        // PERSONS delete so that the rows just removed there become orphans here.
        sqlString =
                "DELETE FROM RECIPIENTS WHERE recipient_id IN (SELECT R.RECIPIENT_ID FROM RECIPIENTS R "
                        + "   LEFT JOIN PERSONS ON (R.RECIPIENT_ID = PERSONS.PERSON_ID) WHERE RECIPIENT_CAT = 'PERSON' AND PERSONS.PERSON_ID IS NULL)";

        SQLQuery query51 = getSession().createSQLQuery(sqlString);

        query51.executeUpdate();

        return updateResult;
    }

    @Override
    public List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds) {

        HibernateQueryUtil queryUtil = new HibernateQueryUtil();
        queryUtil.setHibernateSession(getSession());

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

        // An empty result gives an empty map, and sites with no persons are omitted.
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
        // The proxy and mapped user collections are fetch-joined so they can be used after the
        // session closes. Fetch joins can repeat the root row, which uniqueResult rejects unless
        // the rows are the same instance.
        Query q = getSession().createQuery("from com.mitebex.apex.model.Person p "
                + " left join fetch p.proxyUsers ppu "
                + " left join fetch p.mappedUsers pmu "
                + " where p.lowerTargetName = :lowerTargetName "
                + " and p.organization.id = :orgId");
        q.setParameter("orgId", orgId);

        q.setString("lowerTargetName", targetName.toLowerCase());
        // The filter is enabled after the query is built but before it runs, which is when
        // Hibernate applies session filters.
        getSession().enableFilter("ExcludeDeletedRecipients");

        try {
            return (Person) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        } finally {
            getSession().disableFilter("ExcludeDeletedRecipients");
        }
    }

    @Override
    public void savePlaceSetting(long personId, String place, String setting, String value) {
        // Non-positive ids and unknown place/setting pairs are ignored silently rather than
        // rejected.
        if (personId <= 0) {
            return;
        }

        if (PlaceSettingsUtil.getPlaceSettingEnumConstant(place, setting) == null) {
            return;
        }

        // Loads through getPlaceSettings, so stored entries are sanitized, and possibly rewritten
        // or deleted, before this setting is changed.
        Map<String, PersonPlaceSettings> personPlaceSettingMap = getPlaceSettings(personId);
        PersonPlaceSettings personPlaceSettings = personPlaceSettingMap.get(place);

        if (personPlaceSettings == null) {
            personPlaceSettings = new PersonPlaceSettings();
            personPlaceSettings.setPersonId(personId);
            personPlaceSettings.setPlace(place);
        }

        // A null or empty value removes the setting rather than storing an empty string.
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

        // The sanitized object is saved, not the caller's original.
        PersonPlaceSettings sanitizedPersonPlaceSettings = PlaceSettingsUtil.sanitizePersonPlaceSetting(personPlaceSettings);

        getSession().saveOrUpdate(sanitizedPersonPlaceSettings);
    }

    @Override
    public void removePlaceSetting(PersonPlaceSettings personPlaceSettings) {
        getSession().delete(personPlaceSettings);
    }

    @Override
    public void removePlaceSettingByPerson(long personId) {
        Query query = getSession().createQuery("delete from PersonPlaceSettings pps "
                + "where pps.personId = :personId");
        query.setParameter("personId", personId);

        query.executeUpdate();
    }

    @Override
    public Map<String, PersonPlaceSettings> getPlaceSettings(long personId) {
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

        // Each stored place is sanitized. If sanitizing dropped entries, the trimmed version is
        // written back. If the place is invalid as a whole, the row is deleted and left out of the
        // result. Reading can therefore modify the database.
        for (PersonPlaceSettings place : placeSettings) {
            PersonPlaceSettings sanitizedPersonPlaceSettings;
            try {
                sanitizedPersonPlaceSettings = PlaceSettingsUtil.sanitizePersonPlaceSetting(place);

                if (place.getSettings().size() != sanitizedPersonPlaceSettings.getSettings().size()) {
                    savePlaceSetting(sanitizedPersonPlaceSettings);
                }
            } catch (AlarmPointInvalidDataException e) {
                removePlaceSetting(place);
                continue;
            }

            // Keyed by place, so duplicate rows for one place keep only the last one read.
            personPlaceSettingsMap.put(place.getPlace(), sanitizedPersonPlaceSettings);
        }

        return personPlaceSettingsMap;
    }

    @Override
    public Integer countNumberOfPersons(long recipientId) {
        // retrieve_members is called with a one-element array, since the parameter is bound with
        // the Postgres long-array type. The DISTINCT makes a person reached through several paths
        // count once.
        Query query = getSession().createSQLQuery("SELECT  COUNT(DISTINCT recipient_id) as total FROM retrieve_members(:recipientId) WHERE recipient_cat = 'PERSON' "
            + "AND person_deleted IS NOT TRUE");
        List<Long> ids = new ArrayList<>();
        ids.add(recipientId);
        Type custom = getSession().getTypeHelper().custom(HibernatePostgresArrayLongType.class);
        query.setParameter("recipientId", ids, custom);

        // Cast through Number because the native COUNT type depends on the driver.
        return ((Number) query.uniqueResult()).intValue();
    }

}
