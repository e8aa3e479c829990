package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.TeamDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.SiteStatus;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.scheduling.ScheduledMessagingService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.content.ContentRecipient;
import com.quabelor.reb.services.scenario.RebScenarioDAO;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.hibernate.Query;

public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO 
{	
	private GroupDAO groupDao;
	private TeamDAO teamDao;
	private CustomDAO customDao;
	private ScheduledMessagingService scheduledMessagingService;

	private RebScenarioDAO rebScenarioDAO;
	
	/**
	 * Collects group ids from direct memberships, from memberships held through the person's owned
	 * devices, and from nested memberships. The Set removes a group reached by more than one path,
	 * so each id appears once, in no set order.
	 */
	public List<Long> getDirectAndNestedMemberGroupIds(Person p)
    {
    	Set<Long> groupIds = getMemberGroups(p).stream().map(Team::getOwner).map(ContentRecipient::getId).collect(Collectors.toSet());
    	groupIds.addAll(getMemberGroupsByDevice(p).stream().map(Team::getOwner).map(ContentRecipient::getId).collect(Collectors.toSet()));
    	groupIds.addAll(getNestedMemberGroupIds(p));
    	return new ArrayList<>(groupIds);
    }

	@Override
	public List<Team> getMemberGroupsByDevice(Person p)
	{
		// With no owned devices no query runs, because an empty "in ()" list is not bound. An
		// empty list is returned instead.
		final List<Long> deviceIds = p.getOwnedDeviceIds();

		final List<Team> groups = new ArrayList<>();
		if (!deviceIds.isEmpty())
		{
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
		String f = "from com.mitebex.apex.model.time.Group as cov " + "where :person in elements(cov.supervisors)";
		return findByNamedParam(f, "person", p);
	}

	/**
	 * A null person yields an empty list, not a query that binds null.
	 */
	public List<DynamicTeam> getSupervisedDynamicTeams(Person p)
	{
		if (p == null)
		{
			return new LinkedList<>();
		}
		String b = "from com.mitebex.apex.model.DynamicTeam as team " + "where :person in elements(team.supervisors)";
		return findByNamedParam(b, "person", p);
	}
	 
	public List<PersonView> getSupervisedPersons(Person p)
	{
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
		return findByNamedParam(b, "person", p.getId());
	}
    
	/**
	 * Soft delete: the person row is kept and only marked deleted at the end. The person is saved
	 * first so it is persistent for the cleanup calls below. Subscriptions, scenarios, scheduled
	 * messages and message panel links are removed while the person is still unmarked. A null
	 * person is rejected before anything is changed.
	 */
	public void deletePerson( Person person)
    {
    	if (person == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PERS_REMOVE));
        }
        
        saveOrUpdate(person);
        
        // Remove subscriptions involving this person
        getSubscriptionDAO().removeSubscriptionsForRecipient(person);
        getSubscriptionDAO().removeRecipientFromSubscriptions(person);
        getSubscriptionDAO().removeManagerFromSubscriptions(person);
        
        // remove person from scenarios and responses       
        getScenarioDAO().removeRecipientFromScenario(person);
        getScenarioDAO().removePermissions(person);

        // Remove scheduled messaging service entries
        getScheduledMessagingService().deleteScheduledMessage(person);

        // Delete person from any message panel associations
        getMessagePanelRecipientDAO().deleteMessagePanelRecipient(person.getId());
        
        // The REB scenario DAO is optional; when it is not injected, that cleanup is skipped.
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

        // The deleted flag is only set on the entity; it is written when the session flushes.
        person.setIsDeleted( true );


    }
    
	/**
     * This method will fetch a partial list of all the persons by
     * their last name.  The lastname parameter will be converted
     * to a lower case and check if the lastname starts with the
     * value provided.  A list of persons from the filtering will
     * be returned.
     * 
     * @param org1 is the organization in which to filter persons from
     * @param lastName The lastname string that we need filter on
     * @return A list of persons that match the filter criteria.
     */
	@SuppressWarnings("unchecked")
	public List<Person> filterPersonsByLastName( Organization org1, String lastName)
    {
		final String query = "from PersonImpl where org = :org and lower(lastName) like :lastName";
		// The prefix match uses the lower-cased name plus '%', so "Smi" finds "smith" and
		// "SMITHERS". A null lastName throws NullPointerException.
		final Query query1 = getSession().createQuery( query ).setParameter("org", org1).setString("lastName", lastName.toLowerCase() + "%");		
		return HibernateCastUtil.list( query1 );
    } // filterPersonsByLastName()
	
	/**
	 * Finds persons outside the caller's own organization whose target name, first name or last
	 * name contains every space-separated part of term. Each part adds its own AND group, so "ann
	 * lee" needs both "ann" and "lee" to match some field. The matching ignores case. A limit of
	 * zero or below means no limit.
	 */
	@SuppressWarnings("unchecked")
	public List<RecipientDescription> filterPersonsAvailableForMapping(Person person, String term, int limit)
	{	
		String[] termParts = term.split(" ");
		StringBuilder queryString = new StringBuilder();
		queryString.append("select p from com.mitebex.apex.model.Person p ");
		queryString.append(" where p.organization != :org ");
		// The parameter names term0, term1 and so on must match between this loop and the binding
		// loop below. Two spaces in a row produce an empty part, which matches every name with
		// '%%'.
		for(int i = 0; i < termParts.length; i++)
		{
			queryString.append("and (p.lowerTargetName like lower(concat(concat('%', :term").append(i).append("), '%')) ");
			queryString.append("or upper(p.firstName) like upper(concat(concat('%', :term").append(i).append("), '%')) ");
			queryString.append("or upper(p.lastName) like upper(concat(concat('%', :term").append(i).append("), '%'))) ");
		}
		Query query = getSession().createQuery(queryString.toString());
		
		query.setParameter("org", person.getOrganization());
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
			// The label reads "Full Name (targetName) - Org Name".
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
    	if (orgRole == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        
    	return (List<Person>)this.findByNamedParam(
                "select distinct p " +
                "from com.mitebex.apex.model.Person p , com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
                "where ag in elements(p.administrativeGroups) " + 
                        "and :role in elements(ag.roles) ", "role", orgRole );
    } // findPersonsByRole()
    
	/**
	 * The ids must be decimal strings; a non-numeric one throws NumberFormatException before any
	 * query runs. The TreeSet removes duplicates and orders the result by Person's natural
	 * ordering.
	 */
	public Collection<Person> getPersons(Collection<String> personIds)
	{
		Collection<Person> result = new TreeSet<Person>();
		List<Long> ids = new ArrayList<Long>();
		for (String idStr : personIds)
		{
			long id = Long.parseLong(idStr);
			ids.add(id);
		}
		if (ids.size() > 0)
		{
			result.addAll(this.getPersonsByIds(ids));
		}
		return result;
	}
	
	public List<Person> getPersonsByIds(List<Long> personIds)
	{
		List<Person> persons = new ArrayList<Person>();
		// Null or empty input returns an empty list and skips the query.
		if (personIds != null && personIds.size() > 0)
		{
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
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			queryUtil.setHibernateSession(getSession());
			// Only persons at ACTIVE sites whose deletedId is -1 are returned. The credentials are
			// fetched in the same query, and "distinct" removes the duplicate rows the joins can
			// produce.
			String queryStr = "select distinct p from com.mitebex.apex.model.Person p "
					+ " left join fetch p.webCredential "
					+ " left join fetch p.phoneCredential "
					+ " where p.currentSite.status = :status "
					+ " and p.deletedId = -1 "
					+ queryUtil.buildInClause("and", "p.currentSite.id", "ids", siteIds);
			queryUtil.setQueryString(queryStr);
			Query query = queryUtil.getQuery();
			query.setParameter("status", SiteStatus.ACTIVE);
			queryUtil.setInClauseParameters(query, "ids", siteIds);
			persons = HibernateCastUtil.list(query);
		}
		return persons;
	}
	
	/**
	 * The names are matched against lowerTargetName, so callers must pass them already
	 * lower-cased. The returned names keep their stored case.
	 */
	public Set<String> getPersonTargetNamesInList(Organization organization, Set<String> targetNames)
	{
		Set<String> results = new TreeSet<String>();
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
		// The fetch joins load devices, device timeframes, groups and credentials in one query for
		// bulk use. "distinct" and the TreeSet remove the duplicate person rows caused by the
		// joins and by batching.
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
		// Up to 1000 names go in one round trip. Larger sets need a fixed order, so they are
		// copied to a List that subList can slice.
		if (sizeOfParameter <= 1000)
		{
			q.setParameterList("match", targetNames);
			results.addAll(HibernateCastUtil.list(q));
		}
		else
		{
			List<String> parameterValues = new ArrayList<String>(targetNames);
			int start = 0;
			int end = 1000;
			// For 2500 names the chunks are [0,1000), [1000,2000) and [2000,2500). After the
			// second pass end becomes 3000, so it is clamped to 2500 before the last subList,
			// which would otherwise throw IndexOutOfBoundsException.
			while (start < sizeOfParameter)
			{
				List<String> chunk = parameterValues.subList(start, end);
				q.setParameterList("match", chunk);
				results.addAll(HibernateCastUtil.list(q));
				start += 1000;
				end += 1000;
				if (end > sizeOfParameter)
				{
					end = sizeOfParameter;
				}
			}
		}
	}
	
	/**
	 * A null site is rejected instead of being bound as a null parameter.
	 */
	public Collection<Person> getPersonsInSite(Site site)
	{
		if (site == null)
		{
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SITE));
		}
		return findByNamedParam("from com.mitebex.apex.model.Person p where p.currentSite = :site ", "site", site);
	}
    
		public Group getCoverage(long coverageId) 
		{
			return getGroupDao().getCoverage(coverageId);
		}
		
		public Team getGroup(long groupId) 
		{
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
	
	/**
	 * Favourite ids that do not parse as numbers throw NumberFormatException. When the owning
	 * person is not found, nothing is changed.
	 */
	public void addFavouritePersons(String personId, Collection<String> favoritePersonIds)
	{ 
		Person person = this.getPerson( Long.parseLong( personId));
		if (person != null)
		{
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
        	Group fav = this.getCoverage( Long.parseLong( favoriteCoverageId));
            person.addFavouriteCoverage(fav);
            this.saveOrUpdatePerson( person);
        }
    }

    /**
     * Always returns a collection, never null. It is empty when the person or their favourites are
     * missing.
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
            // The TreeSet removes names that compare equal before they are added to the person.
            Collection<Attribute> attrs = new TreeSet<Attribute>();
            for(String name : attributes)
            {
            	Attribute attr = new AttributeImpl();
            	attr.setName(name);
            	attrs.add(attr);
            }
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
	 * Counts other persons in the organization who already use this phone login. The person with
	 * personId is left out, so saving a person with an unchanged login does not count as a clash.
	 * The login is compared exactly as given.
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
		// The web login compare ignores case: both the stored name and the argument are
		// upper-cased, so "JSmith" clashes with "jsmith".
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
		// Logins are upper-cased to match the upper() in the query. The matches come back
		// lower-cased, so callers must compare them in lower case.
		Set<String> upperLogins = new HashSet<>();
		for(String login : webLogins)
		{
			upperLogins.add(login.toUpperCase());
		}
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
		queryInBatches(query, matches, upperLogins);
		return matches;
	}
	
	/**
	 * This method is used to get the total active person count
	 * in system.
	 */
	public int getSystemActivePersonCount()
	{
		// Counts every Person the session returns; no status condition is added here.
		final Query query = getSession().createQuery( "select count(p) from com.mitebex.apex.model.Person p " );
		return ((Long)query.uniqueResult()).intValue();
	}
	
	/**
	 * This method should get the person by target name, and return the 
	 * person's id as a string value 
	 */
	public String getPersonIdByTargetName(Organization org, String targetName) 
	{
		// Returns the id as text, or null when no person has that target name in the organization.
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
		
		// A null or empty group collection returns an empty set, because an empty "in" list cannot
		// be bound.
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
	public Collection<Person> findPersonsByPermission(Organization org1, String permission)
	{
		Collection<Person> result = new TreeSet<Person>();
		
		// An empty or null permission name returns an empty set without querying. Persons reach
		// the permission through group, then role, then permission, and the TreeSet removes
		// repeats.
		if(!StringUtility.isEmptyString(permission))
		{	
			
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
					.setParameter("org", org1)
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
		// Only whether a row exists matters, so one row is enough.
		q.setMaxResults(1);
		return q.list().size() > 0;
	}


	@Override
	public PersonsPage getPageOfPersons(Person targetUser, Organization org, SearchCriteria criteria,
			SearchCriteria customFieldCriteria, PaginationSettings paginationSettings)
	{
		// Uses the defaults of the full overload for the extra filters and flags.
		return getPageOfPersons(targetUser, org, criteria, customFieldCriteria, null, null, null, true, null, paginationSettings, false);
	}
}
