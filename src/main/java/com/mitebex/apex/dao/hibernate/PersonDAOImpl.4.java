package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointBadCredentialsException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationImpl;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PhoneCredential;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.OrgPasswordPolicy;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.foundation.security.PasswordUtil;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.AggregationUtil;
import com.quabelor.reb.helper.NullUtil;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.LongType;

public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO
{

	@Override
	public Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userIds)
	{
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

        SQLQuery q = this.getSession().createSQLQuery(sql);
        q.setParameterList("userids", userIds);
        q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        List<Map<Object, String>> results = HibernateCastUtil.list(q);
		return pivotEavRows(results, "person_id", "name", "address", Arrays.asList("Status", "Valid"));
	}

	@Override
	public Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userIds)
	{
		String hql = "select pn.id as person_id, cf.name as name, cvm.value as value " +
	                "from com.mitebex.apex.model.Person as pn " +
	                "inner join pn.customValueMap cvm " +
	                "inner join cvm.customField cf " +
	                "where pn.id in ( :userIds ) ";
		Query q = this.getSession().createQuery(hql);
		q.setParameterList("userIds", userIds);
		q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		List<Map<Object, String>> results = HibernateCastUtil.list(q);
		return AggregationUtil.pivotEavRows(results, "person_id", "name", "value");
	}

	@Override
	public Map<String, String> loadExportUserSupervisorData(List<Long> userIds)
	{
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
		Collection<Person> result = new TreeSet<Person>();
		if(customAttribute != null)
		{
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
		if(p == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERS_PERSIST));
		saveOrUpdate(p);
	}
	
	@Override
	public Person attachPerson(Person p)
	{
		if(p == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERS_PERSIST));
		saveOrUpdate(p);
		return p;
	}

	@Override
	public void persistPerson(Person p)
	{
		flush();
		clear();
	}
	
	@Override
	public void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement globalVacation)
	{
		if(globalVacation == null)
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_VOCA_PERSIST));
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
		preFilterLogin(user, password);
		Query query = getSession().createQuery(
				"from com.mitebex.apex.model.Person p " +
				" where p.phoneCredential.name = :user " +
				" and p.organization.id = :orgId ");
		query.setString("user", user);
		query.setLong("orgId", orgId);
		Person p = (Person) query.uniqueResult();
		if(p == null)
			/*
			 * User not there.
			 */
			return null;
		PhoneCredential credential = p.getPhoneCredential();
		String oldEncryptedPassword = StringUtility.encrypt(password, credential.getSaltBytes());
		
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

    @Override
    public Authentication authenticatePasswordResetUser(String user, Long orgId) {

        Authentication auth = new AuthenticationImpl();
        auth.setAttemptedUsername(user);

        Person p;
        try {
            Query query = getSession().createQuery(
                    "from com.mitebex.apex.model.Person p " +
                            " where p.webCredential.nameLower = :name " +
                            " and p.organization.id = :orgId ");
            query.setParameter("name", user.toLowerCase());
            query.setParameter("orgId", orgId );
            p = (Person) query.uniqueResult();
        } catch (HibernateException he)
        {
            throw new AlarmPointDatabaseException(he);
        }

        // Successful authentication.
        auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);
        updateUserLockOut(auth, p);
        p.setAuthenticated(true);
        auth.setAuthenticatedPerson(p);
        auth.setAuthenticatedPersonId(p.getId());

        return auth;
    }

	@Override
	public Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId)
	{
		return authenticateWebUser(user, passwordUnencrypted, orgId, -1);
	}

	@Override
	public Authentication authenticateWebUser(String user, String passwordUnencrypted, long orgId, int timeout)
	{
		Authentication auth = new AuthenticationImpl();
		auth.setAttemptedUsername(user);
		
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

		auth.setAuthenticationResult(AuthenticationResultType.SUCCESSFUL);

		WebCredential webCredential = null;
		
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
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.INVALID_SSO));
		}
		else
		{
		    
		    //
            // Get the previous value of the lockout counter.  If moving from a non-zero to zero value, set the
            // lockout reset result to true.
			int prevCount = p.getLockOutCounter();
	       resetUserLockOut(auth, p);
            if ( p.getLockOutCounter() == 0 && prevCount > 0 )
            {
                auth.setLockOutReset( true );
            }

			String oldEncryptedPassword = StringUtility.encrypt(passwordUnencrypted, webCredential.getSaltBytes());

			if (! PasswordUtil.checkBCryptPassword(passwordUnencrypted, webCredential.getBcryptCred()) &&
					! StringUtils.equals(oldEncryptedPassword,webCredential.getCredential()))
			{
				auth.setAuthenticationResult(AuthenticationResultType.UNSUCCESSFUL);
				updateUserLockOut(auth, p);
				if (isUserLockedOut(p))
					auth.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
			}
	        else {
	            if (isUserLockedOut(p)) {
	                auth.setAuthenticationResult(AuthenticationResultType.USER_LOCKED_OUT);
	            }
	        }
		}

		if (auth.getAuthenticationResult().isSuccessful())
		{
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
        OrgPasswordPolicy policy = org.getPasswordPolicy();

        // A policy value of "reset after zero minutes" means that failures never reset, so no need to reset them
        if ( policy.getLockoutReset() == 0 ) return;

        // Setup a cutoff point for resetting failed login attempts: start right now in UTC and then subtract
        // the specified number of minutes from it.
        Calendar lockoutReset = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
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
        query.setString( "userName", auth.getAttemptedUsername() );
        query.setParameter( "org", org );
        query.setCalendar( "resetTime", lockoutReset );

        // Execute the query and if there are no failures recorded in that reset window since the
        // last success, go ahead and reset the failure count for this user.
        List<SecurityAudit> failedLogins = HibernateCastUtil.list(query);
        if (failedLogins.size() == 0) {
            person.setLockOutCounter( 0 );
            saveOrUpdatePerson( person );
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteOauthTokens(long personId) {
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
			lockoutCount++;
			person.setLockOutCounter( lockoutCount );

			if ( lockoutCount >= policy.getLockoutThreshold() )
			{
				person.updateLockOutTime();
			}
			saveOrUpdatePerson(person);
        }
        // For a successful authentication, reset the lock out indicators and update the user
        else {

            person.resetLockedOut();
            saveOrUpdatePerson( person );
        }
	}

	@Override
	public Authentication authenticateSSOWebUser(String user, String authenticated, String authorized, long orgId)
	{
		Authentication auth = new AuthenticationImpl();
		auth.setAttemptedUsername(user);

		if(StringUtility.isEmptyString(user) || StringUtility.isEmptyString(authenticated) || StringUtility.isEmptyString(authorized))
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.INVALID_SSO_EMPTY));
		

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
		if(user == null || password == null)
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.NULL_CRED));
		if(user.length() < 1 || password.length() < 1)
			throw new AlarmPointBadCredentialsException(getLogProxy().format(LogMessages.EMPTY_CRED));
	}

	@Override
	public List<Team> getMemberGroups(Person p)
	{
		NullUtil.assertNotNull(p, "personToQuery");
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
}
