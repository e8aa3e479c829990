package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.hibernate.types.HibernatePostgresArrayLongType;
import com.mitebex.apex.dao.hibernate.types.RecipientCategoryUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.validation.ValidationHelper;
import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.LongType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {
    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getPersonIdsForRecipient(long recipientId) {
        List<Long> personIdList = new ArrayList<>();

        // A direct match on a live PERSON row means the id is already a person, so the membership
        // expansion below is skipped.
        Query query = getSession().createSQLQuery("SELECT count(*) FROM recipients WHERE recipient_id=:recipientId AND recipient_cat='PERSON' AND deleted_id=-1");
        query.setParameter("recipientId", recipientId);
        int count = ((Number) query.uniqueResult()).intValue();

        if (count != 0) {
            // provided recipient id points at person
            personIdList.add(recipientId);
            return personIdList;
        }

        // The id is passed to retrieve_members as a one-element array bound with the Postgres
        // array type. DISTINCT keeps a person reached through several paths from being listed
        // twice.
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
        // Non-positive ids and empty names skip the query and return false.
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
        // A null or empty parent list, or a null id, returns false without querying.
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
        // Only the team id is given; the array and text arguments are passed as typed NULLs so the
        // function call resolves with explicit argument types.
        Query query = getSession().createSQLQuery("SELECT recipient_id FROM retrieve_dynamic_team(CAST(:id AS BIGINT), CAST(NULL AS BIGINT[]), CAST(NULL AS TEXT))");
        query.setParameter("id", dynamicTeamId);
        List<BigInteger> ids = HibernateCastUtil.list(query);

        Collection<GroupableRecipient> persons = new ArrayList<>();
        List<String> buffer = new ArrayList<>();

        // Ids are sent to getPersons in batches of at most 1000, so 2500 ids give three calls of
        // 1000, 1000 and 500.
        for (BigInteger id : ids) {
            buffer.add(Long.toString(id.longValue()));
            if (buffer.size() >= 1000) {
                persons.addAll(getPersons(buffer));
                buffer = new ArrayList<>();
            }
        }
        // Sends the leftover batch when the count is not a multiple of 1000; with no ids at all,
        // getPersons is never called.
        if (buffer.size() > 0) {
            persons.addAll(getPersons(buffer));
        }

        return persons;

    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getSubscriptionNamesByOwnerId(Long personId) {
        Query query = getSession().createSQLQuery("select sb.name from subs sb where sb.owner_id = :personId and sb.deleted_id = -1");
        query.setParameter("personId", personId);
        return HibernateCastUtil.list(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds) {
        Map<Long, Map<String, List<String>>> subscriptionNamesByOwnerIds = new HashMap<>();
        if(personIds != null && !personIds.isEmpty()) {
            HibernateQueryUtil queryUtil = new HibernateQueryUtil();
            String queryString = "select pr.person_id, concat(concat(pr.first_name, ' '), pr.last_name) as person_name, sb.name from subs sb " +
            "join persons pr " +
            "on sb.owner_id = pr.person_id " +
            "where sb.deleted_id = -1" +
            "$PLACE_HOLDER_IN_PERSON_IDS$" +
            " order by lower(pr.first_name), lower(pr.last_name), lower(sb.name)";

            // The placeholder is swapped for an IN clause that begins with "and", so it must
            // directly follow the where condition. setParameterList below must use the same
            // "personIds" name.
            queryString = queryString.replace("$PLACE_HOLDER_IN_PERSON_IDS$", queryUtil.buildInClause("and", "sb.owner_id", "personIds",personIds));
            SQLQuery query = getSession().createSQLQuery(queryString);

            queryUtil.setInClauseParameters(query, "personIds", personIds);
            List<Object[]> queryResults = HibernateCastUtil.list(query);
            for (Object[] row : queryResults) {
                Long personId = ((Number)row[0]).longValue();
                String personName = (String)row[1];
                String subscriptionName = (String)row[2];

                // Each owner id maps to a single name key, since the name comes from the same
                // persons row. Rows arrive sorted by first name, last name and subscription name,
                // but HashMap does not keep that order.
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
        // A person is never treated as their own supervisor, so no query is run when the two ids
        // are equal.
        if (supervisorId != personId) {
            String sql =
                    "select count(1) from person_sups where person_id = :personId and sup_id = :supervisorId";
            SQLQuery query = getSession().createSQLQuery(sql);

            query.setParameter("personId", personId);
            query.setParameter("supervisorId", supervisorId);
            // count(1) is read as BigInteger, which matches how the Postgres bigint count is
            // mapped here.
            BigInteger count = (BigInteger) query.uniqueResult();
            return count.intValue() > 0;
        } else {
            return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getUndeletableSubscriptionNamesByOwnerId(Long personId) {
        // This lists subscriptions owned by the person that also have a recipient other than the
        // person or one of the person's own devices. The left join leaves d.person_id null for
        // recipients that are not devices.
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
        // Counts live groups whose only remaining live supervisor is this person. Any other
        // supervisor in grp_sups whose recipient row is deleted does not count.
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
        // Declaring the scalar as LongType makes the cast to Long valid no matter which numeric
        // type the driver returns.
        query.addScalar("count", new LongType());

        Long count = (Long) query.uniqueResult();
        return count > 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getGroupNamesWhereOnlySupervisorIs(Person person) {

        // Groups with exactly one grp_sups row are kept, which means that one supervisor is this
        // person. Grouping is by name, so two live groups that share a target name are counted
        // together.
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
        if(recipientIds == null || recipientIds.isEmpty()) {
            return new ArrayList<FillCountRecipient>();
        }

        SQLQuery query = getSession().createSQLQuery("select rp.recipient_id as recipientId, rp.target_name as targetName, rp.recipient_cat as recipientCategory " +
                                                     "from recipients rp where recipient_id in (:recipientIds)");
        // Registering the RECIPIENTS query space lets Hibernate flush pending recipient changes
        // before this native query runs and invalidate cached results when that table changes.
        query.addSynchronizedQuerySpace("RECIPIENTS");
        query.addScalar("recipientId", StandardBasicTypes.LONG);
        query.addScalar("targetName", StandardBasicTypes.STRING);
        // The category column is mapped through the custom user type so aliasToBean can fill the
        // bean's category property with the right type.
        query.addScalar("recipientCategory", new CustomType(new RecipientCategoryUserType()));
        query.setParameterList("recipientIds", recipientIds);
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

        Query query = getSession().createSQLQuery(sql).setParameter("id", person.getId());
        List<?> queryResults = query.list();

        // Will be sorted by target name and returned in the correct order (according to the sql query)
        ArrayList<GroupSummary> retval = new ArrayList<GroupSummary>();
        for (Object o : queryResults)
        {
            Object[] a = (Object[]) o;

            String groupDescription = "";
            // A null description becomes an empty string, while the id and name are expected to be
            // non-null.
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
        // The joins and filters must match getGroupMembershipDetails so that this count agrees
        // with the size of that list.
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
        StringBuilder sql = new StringBuilder(2200);
        sql.append("select pid, ");
        sql.append(" exists(select 1 from persons_func spf ");
        sql.append("   inner join role_perm_grants spfg on spfg.src_role_id = spf.func_id and spfg.role_perm_id in (2,4) ");
        sql.append("   inner join persons_func pf on spfg.target_role_id = pf.func_id and pf.person_id = pid ");
        sql.append("   where spf.person_id = :personId) as ve_perm, ");
        // The three columns are per listed id: view-or-edit comes from role permission grants 2 or
        // 4, delete from grant 3, and sup is true when the requesting person is a supervisor of
        // that id.
        sql.append(" exists(select 1 from persons_func spf ");
        sql.append("   inner join role_perm_grants spfg on spfg.src_role_id = spf.func_id and spfg.role_perm_id = 3 ");
        sql.append("   inner join persons_func pf on spfg.target_role_id = pf.func_id and pf.person_id = pid ");
        sql.append("   where spf.person_id = :personId) as del_perm, ");
        sql.append(" exists(select 1 from person_sups sup where sup.person_id = pid and sup.sup_id = :personId) as sup ");
        // The ids are turned into an inline VALUES table with one bind parameter each, so for
        // three ids this appends "(:p0),(:p1),(:p2)". An empty list would leave "values ()", which
        // is not valid SQL, so callers must pass at least one id.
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

        // Parameter names must match the ":p" + index placeholders built above, in the same order.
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
            // Ids that occur twice in the list produce two rows, and the later row overwrites the
            // earlier one in the map.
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

        // Returns null when the person has no matching language row; more than one row makes
        // uniqueResult throw.
        return (String) query.uniqueResult();
    } 

    @SuppressWarnings("unchecked")
    @Override
    public boolean isPersonAbsent(Long personId, Instant when, Long groupId) {

        // Only vacations with no replacement assigned mean the person is absent. Global ones are
        // checked first and return as soon as one is active at this moment.
        Date checkDateTime = Date.from(when);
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

        return false;
    }

    /**
     * Holds one page of persons together with its totals and the position of the next record.
     */
    private class PersonsPageImpl implements PersonsPage {
        private List<Person> persons;
        private int numberOfPages;
        private int total;
        private int nextRecordNumber;
        private long totalBypassPermissionCheck;

        @Override
        public List<Person> getPersons() {
            // The list is created on first access, so callers never get null and addPersons can
            // append straight away.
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

        public int getNextPageNumber() {
            if (nextRecordNumber < 0) {
                return 0;
            }
            
            return nextRecordNumber;
        }

        /**
         * Negative values are stored as 0, which means reading back always gives a value of 0 or
         * more. The getter also clamps to 0.
         */
        public void setNextPageNumber(int nextRecordNumber) {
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
