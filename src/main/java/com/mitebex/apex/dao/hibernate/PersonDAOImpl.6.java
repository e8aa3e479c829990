package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Pages people for a viewer, narrowing the list to those the viewer may see. It also reports a
 * second total counted without the viewer's permission filters.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {

    private final LogProxy logProxy = new LogProxy(getClass());
    private SubscriptionDAO subscriptionDAO;
    private ScenarioDAO scenarioDAO;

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
        final int pageNumber = paginationSettings.getCurrentPageNumber();
        final int pageSize = paginationSettings.getDisplayListSize();
        final Comparator<Object> comparator = paginationSettings.getComparator();
        final String sortDirectionLabel = paginationSettings.getSortDirectionLabel();

        PersonsPageImpl page = new PersonsPageImpl();

        // Compute the first record number from the page number.
        int firstRecord = (pageNumber - 1) * pageSize;

        // Define the basic hibernate query string.

        HibernateQueryUtil hibernateQueryUtil =
                getHibernateUtil(organization, searchCriteria, memberOfGroupCriteria,
                        customFieldCriteria);
        hibernateQueryUtil.setIncludeSelect(true);
        hibernateQueryUtil.setSelectDistinct(true);
        
        // This second query gets the same search, status and exclusion filters but none of the
        // viewer's permission clauses. Its count becomes the bypass total, which is reported even
        // when the main query is skipped.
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
        // Seeded with the caller's role so that group alone restricts the listing. A named
        // permission can add more groups later.
        Collection<AdministrativeGroup> permissionRoles =
            new HashSet<AdministrativeGroup>(128);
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
            hibernateQueryUtil.and("person.status ='" + Status.ACTIVE + "'");
            hibernateQueryUtilBypassPermission.and("person.status ='" + Status.ACTIVE + "'");
        }

        // Does the target user have any supervisees?

        boolean hasSupervisees = hasSupervisees(targetUser);
        Map<String, List<Long>> listMap = new HashMap<String, List<Long>>();

        // Add a filter on the person ids excluded from the page.

        if (excludedIds != null && excludedIds.size() > 0) {
            // The excluded ids are split into chunks of at most 1000, each bound as its own named
            // list. For example, 2500 ids become exc0 and exc1 with 1000 each and exc2 with 500.
            int maxInClauseSize = 1000;
            List<Long> idList = new ArrayList<Long>(maxInClauseSize);
            int count = 0;
            for (String excludedId : excludedIds) {

                // If we are exceeding the max id list limit for in clause (1000)
                // then add the current list and reset it.
                idList.add(Long.valueOf(excludedId));
                // When a chunk is full it is flushed to both queries under the same parameter
                // name, because listMap holds a single list per name.
                if (idList.size() == maxInClauseSize) {
                    addExcludedIdList(hibernateQueryUtil, idList, count, listMap);
                    addExcludedIdList(hibernateQueryUtilBypassPermission, idList, count, listMap);
                    // A fresh list is needed here; clearing the old one would empty the list
                    // already stored in listMap.
                    idList = new ArrayList<Long>(maxInClauseSize);
                    count++;
                }
            }
            // Add the remaining ids to the query.
            addExcludedIdList(hibernateQueryUtil, idList, count, listMap);
            // If the id count is an exact multiple of 1000, this final list is empty and
            // addExcludedIdList adds nothing.
            addExcludedIdList(hibernateQueryUtilBypassPermission, idList, count, listMap);

        }

        // Get the number of records.

        Query countQuery = hibernateQueryUtil.getCountQuery();
        Query countQueryBypassPermission = hibernateQueryUtilBypassPermission.getCountQuery();

        // The exclusion lists must be bound on both count queries before they run. Each query gets
        // a plain array of Long values.
        for (Map.Entry<String, List<Long>> entry : listMap.entrySet()) {
        	countQuery.setParameterList(entry.getKey(), entry.getValue().toArray());
        	countQueryBypassPermission.setParameterList(entry.getKey(), 
        			entry.getValue().toArray());
        }

        // Binds the permission parameters that applyTargetUserPermissions wrote into the main
        // query. The bypass count has no such clauses, so it needs none of these bindings.
        applyTargetUserPermissionsToQuery(countQuery, targetUser, hasSupervisees,
                targetAdminRoles, permissionRoles, loadForProxy, hibernateQueryUtil);
               
        // Always run, so the bypass total is filled in even when the viewer can see nobody.
        Long sizeBypassPermission = (Long)(countQueryBypassPermission.uniqueResult());
        
        // Run the count query.
        int size = 0 ;
        
        // When this is false, the page keeps an empty total of 0 and its persons and page counts
        // are never set.
        if(shouldExecuteQuery(targetUser, loadForProxy, 
        		targetAdminRoles, hasSupervisees)) {
        	size = ((Long)(countQuery.uniqueResult())).intValue();
            // Clamping keeps a page number past the end from asking for an offset beyond the
            // result count.
            if (firstRecord > size) {
                firstRecord = size;
            }
        
        
            List<String> columnsToOrder = new ArrayList<String>();
            if (comparator != null) {		
    			// Comparators are matched by class, not by instance. Any comparator other than the
    			// three known ones falls back to last name and then first name.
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
        
            // The main query is built separately from the count query, so the exclusion lists and
            // permission parameters must be bound again here.
            for (Map.Entry<String, List<Long>> entry : listMap.entrySet()) {
            	query.setParameterList(entry.getKey(), entry.getValue().toArray());
            }
        
            applyTargetUserPermissionsToQuery(query, targetUser, hasSupervisees,
                    targetAdminRoles, permissionRoles, loadForProxy, hibernateQueryUtil);
            // Set the page size and number of the first element of the page
                   
            if (pageSize > 0) {
        	    query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
        	    query.setFirstResult(firstRecord);
            } 

            List<Person> persons = getPersons(query, pageSize);

            page.setPersons(persons);
            if (pageSize > 0) {
        	    // Rounds up. For example, 51 people with a page size of 25 gives 2 full pages plus
        	    // 1, so 3 pages.
        	    int numberOfPages = size / pageSize;
        	    if (size % pageSize > 0) numberOfPages++;
        	    page.setNumberOfPages(numberOfPages);
            } else {
        	    page.setNumberOfPages(1);
            }
            // Set without checking against the number of pages, so the last page still reports a
            // next page.
            page.setNextPageNumber(pageNumber + 1);
        
        }
        page.setTotal(size);
        page.setTotalBypassPermissionCheck(sizeBypassPermission);
        
        return page;
    }

    private void addExcludedIdList(HibernateQueryUtil hibernateQueryUtil, List<Long> idList, int count, Map<String, List<Long>> listMap) {
        if (!idList.isEmpty()) {
            // The index keeps the parameter names unique across chunks: exc0, exc1 and so on. It
            // must match the name stored in listMap, because the lists are bound later by these
            // names.
            String paramName = "exc" + count;
            hibernateQueryUtil.addClause(" and id not in (:" +
                    paramName + ") ", false);
            listMap.put(paramName, idList);
        }
    }
    
    /**
     * Decides whether the main count and page queries can return anything for this viewer.
     */
    private boolean shouldExecuteQuery(Person targetUser, 
    		boolean loadForProxy, 
        	Collection<AdministrativeGroup> targetAdminRoles,
        	boolean hasSupervisees ) {
    	
    	boolean targetUserNull = targetUser == null;
    	// Run the query only without a target user, for a target user with a special role,
    	// administrative groups or supervisees, or when loading for a proxy; otherwise
    	// there can be no matches.
    	boolean targetUserHasSpecialRole = !targetUserNull &&
    		 (targetUser.isCompanyAdmin() || targetUser.isSuperAdmin() || targetUser
                .isSupportUser());
    	boolean targetHasAdminRolesOrSupervisedUsers =
    		!targetUserNull && (!targetAdminRoles.isEmpty() || hasSupervisees);
   		// With a viewer who is not special, not proxying and has neither admin groups nor
   		// supervisees, no clause can match, so the query is skipped.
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
    	List<Person> persons = new ArrayList<Person>( pageSize );
    	
    	// The distinct select and any order-by columns can make each row an array. The person is
    	// then always the first element.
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

        // A null viewer gets no viewer-based filtering. Only the permission-group filter at the
        // end may still apply.
        if (targetUser != null) {
            // Company admins, super admins, support users and proxy loads see everyone at this
            // level, so no view restriction is added. The same test is repeated in
            // applyTargetUserPermissionsToQuery and the two must stay in step, or a named
            // parameter will be left unbound.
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

                // Collects every group the viewer holds View, Use or Edit Person rights over.
                // People in those groups become visible.
                Query query = getSession().createQuery(hql).setParameter(
                        "targetUser", targetUser);

                List<AdministrativeGroup> groups = HibernateCastUtil.list(query);

                targetAdminRoles.addAll(groups);
                
                boolean hasSupervisees = hasSupervisees(targetUser);

                // If there are no administrative roles to match, can take
                // shortcut and just check person.
                if (!targetAdminRoles.isEmpty()) {

                    // With supervisees, a person is visible either through a matching group or by
                    // being supervised by the viewer. The OR sits inside the single clause passed
                    // to and().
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
                        // With no groups and no supervisees, nothing is added, and
                        // shouldExecuteQuery skips the query instead.
                        ql.and(" exists ( " +
                                "from " + "com.mitebex.apex.model.Person" + " as p1 " +
                                " where p1 = :targetUser and person in elements(p1.personsSupervised) )");
                    }

                }
            }

            // The && operators bind tighter than ||. This reads as: no role given, OR a non-super,
            // non-support viewer filtering by a role named "Super Admin".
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

            // The permission groups are only looked up for a non-null viewer. They come from the
            // viewer's organization, matched by the permission's name.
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

                Query query = getSession().createQuery(groupByPermQuery)
                        .setString("permission", permission).setParameter(
                                "orgId", Long.valueOf(orgId));
                
                permissionRoles.addAll(HibernateCastUtil.list(query));
            }
        }
        
        // Filter on the permission-qualified administrative groups.
        if (!permissionRoles.isEmpty()) {
            // A person must belong to at least one of the permission groups, in addition to any
            // viewer restriction above.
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
            // These conditions must match those in applyTargetUserPermissions exactly. targetUser
            // is bound only when the supervisee clause that names it was added.
            if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin() && !targetUser.isSupportUser() && !loadForProxy) {

                if (hasSupervisees) {
                    query.setParameter("targetUser", targetUser);
                }

                if (!targetAdminRoles.isEmpty()) {
                    ql.setInClauseParameters(query, "targetRoles", targetAdminRoles);
                }

            }
        }
        if (!permissionRoles.isEmpty()) {
            ql.setInClauseParameters(query, "permissionRoles", permissionRoles);
        }
    }

    /**
     * Matches the target name without regard to case. With a null organization, the search runs
     * across all organizations. uniqueResult throws if more than one person matches.
     */
    @Override
    public Person getPersonByTargetName(Organization organization, String targetName) {
    	String query = organization == null ? 
    			"from " + "com.mitebex.apex.model.Person" + " p where p.lowerTargetName = :lowerTargetName " :
    			"from " + "com.mitebex.apex.model.Person" 
                        + " p where p.lowerTargetName = :lowerTargetName "
        		+ "  and p.organization = :organization ";
    	
        Query q = getSession().createQuery(query);

        // The filter hides deleted recipients during this lookup only. The finally block turns it
        // off again, even when the query fails.
        getSession().enableFilter("ExcludeDeletedRecipients");
        q.setString("lowerTargetName", targetName.toLowerCase());
        if(organization != null) {
           q.setParameter("organization", organization);
        }
        
        try {
        	return (Person) q.uniqueResult();

        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        } finally {
            getSession().disableFilter("ExcludeDeletedRecipients");
        }
    }
    
    @Override
    public Person getPersonByWebLoginId(Organization organization, String webLogin) {
    	Query query = getSession().createQuery("from " + "com.mitebex.apex.model.Person" 
                + " p  where p.webCredential.nameLower = :name "
        		+ " and p.organization.id = :orgId " );
    	
       // The login name is compared in lower case against the stored lower-case login.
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

		// An empty target name is rejected before any query runs.
		if (StringUtility.isEmptyString(targetName)) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(
					LogMessages.INVALID_TARGET_NAME));
		}
		
		Query q = null;
		// Deleted recipients are filtered out while this check runs. Recipients with a device name
		// are skipped. The given person's own id is excluded, so renaming a person to the same
		// name does not count as taken.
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

        // The query fetches at most one row, so this only tests whether any match exists.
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

	    // Both the field name and the value are compared without regard to case. The field name is
	    // used as a LIKE pattern, so % or _ in it act as wildcards.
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
		// The operator is bound by its name, which must be one of the four strings in the CASE.
		query.setString("operator", operator.getName());
		
		
		return HibernateCastUtil.list(query);
	}
	
	@Override
	public Collection<Person> findPersonWithMatchingField(
			PersonFieldType fieldType, Organization organization,
			String fieldValue, PredicateOperatorType operator) {
	    
		String queryString;

		// Every branch builds the same CASE pattern as the custom-field search, applied to a
		// different column. Wildcards typed into the value still take effect.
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
			// Only the six handled field types are supported; any other type is rejected here.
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
	
    /**
     * Counts the active people in a group holding the given role, leaving out personId. For
     * example, a result of 0 means that person is the only active one holding the role.
     */
    @Override
    public int getActiveAdminCount(OrgRole orgRole, long personId) {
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
}
