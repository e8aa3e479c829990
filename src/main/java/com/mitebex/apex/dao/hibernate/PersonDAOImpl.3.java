package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.dao.hibernate.util.PropertyValueDAOUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.PerformanceReportSortableField;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.UserAttribute;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.properties.PropertyDAO;
import com.quabelor.reb.services.report.PerformanceReportSortingUtil;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

/**
 * Hibernate implementation of PersonDAO with implementation for methods specific to the Person entity.
 */
public class PersonDAOImpl extends RecipientSearchDAOImpl implements PersonDAO {
	@Override
	public UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String, String>> basicUsersData,
			Person requestingUser, boolean isPhoneExtensionsEnabled) {
		List<Long> userIds = new ArrayList<Long>();
		for (Map<String, String> m : basicUsersData) {
			userIds.add(Long.valueOf(m.get("personId")));
		}

		String status;
		Person person;
		WebCredential credential;
		int count = 0;
		List<Long> idList = new ArrayList<Long>(999);
		List<Long> usersWithViewDevicePermissions = new ArrayList<Long>(999);
		Map<String, String> supervisorData = new HashMap<String, String>();
		Map<String, String> roleData = new HashMap<String, String>();
		Map<String, String> stakeholderData = new HashMap<String, String>();
		Map<String, String> externallyOwnedStatusData = new HashMap<String, String>();
		Map<String, String> passwordStatusData = new HashMap<String, String>();
		Map<String, Map<String, String>> deviceData = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> customFieldData = new HashMap<String, Map<String, String>>();

		for (Long userId : userIds) {
			idList.add(userId);
			person = getPerson(userId);

			if (requestingUser.isAuthorizedToSeeDeviceDetailsOf(person)) {
				usersWithViewDevicePermissions.add(userId);
			}

			externallyOwnedStatusData.put(String.valueOf(userId),
					String.valueOf(person.isExternallyOwned()));

			credential = person.getWebCredential();
			if (credential != null) {
				if (person.hasCredentialExpired()) {
					status = "Expired";
				} else {
					status = "Current";
				}
			} else {
				status = "Unset";
			}
			passwordStatusData.put(String.valueOf(userId), status);

			count++;

			// Load the related data in batches of 999 users, plus the final partial batch
			if (idList.size() == 999 || userIds.size() == count) {
				supervisorData.putAll(loadExportUserSupervisorData(idList));
				roleData.putAll(loadExportUserRoleData(idList));
				stakeholderData.putAll(loadExportUserStakeholderData(idList));

				// Device data is only loaded for users the requester may see device details of.
				// This list is never cleared between batches, so it keeps growing and already
				// loaded ids are queried again.
				if (!usersWithViewDevicePermissions.isEmpty()) {
					deviceData.putAll(loadExportUserDeviceData(usersWithViewDevicePermissions));
				}

				customFieldData.putAll(loadExportUserCustomFieldsData(idList));
				idList.clear();
			}
		}

		// This runs after all batches are loaded, so every lookup sees the full maps. A user with
		// no supervisor, role or devices gets null for that column.
		for (Map<String, String> m : basicUsersData) {
			String userId = m.get("personId");
			m.put("User Supervisor", supervisorData.get(userId));
			m.put("Role", roleData.get(userId));
			m.put("Stakeholder", stakeholderData.get(userId));
			m.put("Externally Owned Status", externallyOwnedStatusData.get(userId));
			m.put("Password Status", passwordStatusData.get(userId));

			dto.addUser(m, deviceData.get(userId), customFieldData.get(userId), isPhoneExtensionsEnabled);
		}

		return dto;
	}

	private String buildFindUsersHqlQuery(Person person, UsersFilter filter,
			Map<String, Object> queryParameterMap, boolean populateTzLang) {
		StringBuilder from = new StringBuilder(300);
		StringBuilder where = new StringBuilder(400);

		where.append("where pn.organization = :org ");
		from.append("from com.mitebex.apex.model.Person as ");

		// A supervisor filter lists the people the requester supervises, and the supervisors
		// filter lists the requester's own supervisors. Both are limited to the requester's own
		// links, so the view-permission clause is only added in the plain case.
		if (filter.getSupervisorId() != null) {
			from.append("ps inner join ps.personsSupervised as pn ");
			where.append(" and ps.id = :personId ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
		} else if (filter.isUserSupervisors()) {
			from.append("ps inner join ps.supervisors as pn ");
			where.append(" and ps.id = :personId ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
		} else {
			from.append("pn ");
			where.append(buildFindUsersSearchHql(filter, queryParameterMap));
			where.append(buildViewUserPermissionHqlQuery(person, queryParameterMap));
		}

		queryParameterMap.put("personId", person.getId());
		queryParameterMap.put("org", person.getOrganization());

		// The site and timezone joins are left joins, so users with no site or preferred timezone
		// are still returned.
		from.append("left join pn.currentSite as st left join st.timezone as stzone left join stzone.timeZone as sttz left join pn.preferredTimezone as zone left join zone.timeZone as tz ");
		where.append(buildPersonPropertyValueHql(filter, queryParameterMap));

		if (populateTzLang) {
			from.append("left join pn.preferredLanguage as plang left join plang.language as lang ");
		}

		if (filter.isInactiveUsers()) {
			where.append("and pn.status = 'INACTIVE' ");
		}

		if (filter.isUnsupervisedUsers()) {
			where.append("and pn.supervisors IS EMPTY ");
		}

		if (filter.isUsersWithoutDevices()) {
			where.append("and pn.ownedDevices IS EMPTY ");
		}

		if (filter.isUsersWithUntestedDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus != 'TESTED') ");
		}

		if (filter.isUsersWithUntestedDefaultDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus != 'TESTED' and dvc.emergencyDevice = 'Y') ");
		}

		if (filter.isUsersWithAssignedReplacements()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.vacationReplacements.VacationReplacementImpl as rep where rep.vacationer = pn.id and rep.replacementPeriod.startDate < getutcdate() and rep.replacementPeriod.endDate > getutcdate()) ");
		}

		if (filter.isUsersWithInvalidDevices()) {
			where.append("and exists (select 1 from com.mitebex.apex.model.Device as dvc where dvc.owner = pn.id and dvc.testStatus = 'INVALID') ");
		}

		return from.append(where).toString();
	}

	private String buildFindUserPerformanceReportHqlQuery(Person person, UserPerformanceReportFilter filter,
			Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");

		// When filtering by supervisor, only rows from that supervisor's direct reports are kept,
		// and the view-permission clause is not applied.
		if (filter.getSupervisorId() != null) {
			hql.append("FROM com.mitebex.apex.model.PersonImpl AS pn"
					+ ", com.mitebex.apex.model.RecipientResponseStat AS rrs ");
			hql.append("INNER JOIN pn.supervisors AS sups ");
			hql.append("LEFT JOIN pn.currentSite AS st ");
			hql.append("where pn.organization = :org ");
			hql.append("AND rrs.recipient.id = pn.id ");
			hql.append(buildFindUsersSearchHql(filter, queryParameterMap));
			hql.append(buildPerformanceReportFilter(filter, queryParameterMap));
			hql.append("AND sups.id = :personId");

			queryParameterMap.put("org", person.getOrganization());
			queryParameterMap.put("personId", person.getId());
		} else {
			hql.append("from com.mitebex.apex.model.RecipientResponseStat as rrs ");
			hql.append("inner join rrs.recipient as pn ");
			hql.append("left join pn.currentSite as st ");
			hql.append("where pn.organization = :org ")
					.append(buildFindUsersSearchHql(filter, queryParameterMap));
			hql.append(buildPerformanceReportFilter(filter, queryParameterMap));
			hql.append(buildViewUserPermissionHqlQuery(person, queryParameterMap));

			queryParameterMap.put("org", person.getOrganization());
		}

		return hql.toString();
	}

	private String buildFindUsersSearchHql(UsersFilter filter, Map<String, Object> queryParameterMap) {
		Map<UserAttribute, String> searchTerms = filter.getUserSearchTerms();
		StringBuilder hql = new StringBuilder("");
		// Parameter names st1, st2, ... are numbered in UserAttribute order, and only for
		// non-empty terms, so two terms never share a placeholder.
		int termIndex = 1;

		for (UserAttribute suggestion : UserAttribute.values()) {
			if (suggestion.isSearchable() && searchTerms.get(suggestion) != null
					&& !searchTerms.get(suggestion).isEmpty()) {
				switch (suggestion) {
				case USERNAME:
					hql.append(" and lower(pn.targetName) LIKE '%' || :st").append(termIndex).append(" || '%' ");
					queryParameterMap.put("st" + termIndex, searchTerms.get(suggestion).toLowerCase());
					termIndex++;
					break;
				case FIRST_NAME:
					// First and last names are escaped with backslash so %, _ and \ typed by the
					// user match literally. Username and site terms are only lower-cased, so
					// wildcards in them still act as wildcards.
					hql.append(" and lower(pn.firstName) LIKE '%' || :st").append(termIndex).append(" || '%' ESCAPE '\\'");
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

	private String escapeLikeExpressionQueryParameter(String param) {
		if (param == null) {
			return null;
		}
		// Backslashes are doubled before wildcards are escaped. Doing it the other way round would
		// double the escape characters that were just added.
		param = param.toLowerCase().replace("\\", "\\\\");
		return HibernateQueryUtil.escapeDBWildcardCharacters(param);
	}

	private String buildPersonPropertyValueHql(UsersFilter filter, Map<String, Object> queryParameterMap) {
		return PropertyValueDAOUtil.buildPropertyValueSubQueries(propertyDAO, filter.getProperties(), queryParameterMap);
	}

	private String buildPerformanceReportFilter(UserPerformanceReportFilter filter,
			Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");

		if (filter.getReportDateRange() != null) {
			if (filter.getReportDateRange().getStartDate() != null) {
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

	private String buildViewUserPermissionHqlQuery(Person person, Map<String, Object> queryParameterMap) {
		StringBuilder hql = new StringBuilder("");
		hql.append(" and ((:personId in elements(pn.supervisors)) ");
		hql.append("      or  (pn.id = :personId) ");
		hql.append("      or  (pn.organization = :org  ");
		queryParameterMap.put("org", person.getOrganization());
		queryParameterMap.put("personId", person.getId());

		// A non-super-admin never sees super admins through the organization branch. The ids come
		// from the database as Numbers and are inlined as plain digits, not bound as parameters.
		if (!person.isSuperAdmin()) {
			Collection<Long> superAdminIds = findSuperAdminIds(person.getOrganization());
			if (!superAdminIds.isEmpty()) {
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

		// Company admins and super admins skip the group restriction and see the whole
		// organization.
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
					// Each group id gets its own numbered parameter (gr0, gr1, ...), so it cannot
					// collide with the st-numbered search parameters.
					hql.append(" :gr").append(i).append(" ");
					queryParameterMap.put("gr" + i, group.getId());
					i++;
				}
				hql.append(")) ");
			} else {
				// A restricted user with no View Person or Edit Person grant sees no one through
				// the organization branch, but still sees themselves and the people they
				// supervise.
				hql.append(" and 1 = 0 ");
			}
		}
		// This closes both the opening "and ((" and the organization clause, so every branch above
		// must leave its parentheses balanced.
		hql.append(")) ");

		return hql.toString();
	}

	@Override
	public BufferedResults<com.quabelor.reb.client.reporting.PerformanceReportDTO> generateUserPerformanceReport(
			int startIndex, int bufferSize, SortableField sortingField, boolean sortAscending, Person person,
			UserPerformanceReportFilter filter) {
		// With a supervisor filter, the report is built as that supervisor, so :personId and the
		// organization come from the supervisor, not the caller.
		if (filter.getSupervisorId() != null) {
			person = getPerson(filter.getSupervisorId());
		}
		int totalSize = findUserPerformanceReportCount(person, filter);
		// Returning early avoids an IN query with an empty id list in getPerformanceReportNames.
		if (totalSize == 0) {
			return new BufferedResults<com.quabelor.reb.client.reporting.PerformanceReportDTO>();
		}

		Map<String, Object> queryParameterMap = new HashMap<String, Object>();
		StringBuilder hql = new StringBuilder("SELECT pn.id ");
		hql.append(buildPerformanceReportHqlQuery());
		hql.append(buildFindUserPerformanceReportHqlQuery(person, filter, queryParameterMap));
		hql.append(" GROUP BY pn.id ");

		// Name sorting orders by first and last name, so those columns must also be in GROUP BY.
		if (PerformanceReportSortableField.PERSON_NAME.equals(sortingField)) {
			hql.append(", pn.firstName, pn.lastName ");
		}

		if (sortingField != null) {
			hql.append(PerformanceReportSortingUtil.buildOrderByClause(sortingField, sortAscending));
		}

		Query q = getSession().createQuery(hql.toString());
		// Zero or negative values leave the query unpaged, so startIndex 0 with bufferSize 0
		// returns every row.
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

			// Name fields are filled in by a second query. The numeric positions follow the column
			// order built by buildPerformanceReportHqlQuery.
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
			reportRowByPersonId.put(personId, dto);
		}

		results = getPerformanceReportNames(personIds);
		for (Object[] result : results) {
			Long personId = (Long) result[0];
			// Every id here came from the first query, so the row exists. A person that has been
			// deleted in between would not be returned by this query, and that row keeps a null
			// PersonDTO.
			PerformanceReportDTO dto = reportRowByPersonId.get(personId);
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
		Query q = getSession().createQuery("SELECT id, firstName, lastName, lowerTargetName, currentSite.name, status from PersonImpl where id in (:ids)");
		q.setParameterList("ids", personIds);
		return HibernateCastUtil.list(q);
	}

	@Override
	public CurrentLoggedInUser getPersonLoginData(Long personId) {
		SQLQuery sqlQuery = getSession().createSQLQuery(
				"SELECT DISTINCT recipient_id AS userId, uuid, cast(org_uuid as text) FROM recipients WHERE "
				+ "recipient_id = :recipient_id AND recipient_cat='PERSON' AND deleted_id=-1");
		sqlQuery.setParameter("recipient_id", personId);
		sqlQuery.setResultTransformer(currentLoggedInUserTransformer);

		List<CurrentLoggedInUser> list = sqlQuery.list();
		// Exactly one row must match; zero rows or duplicates for the same id are both reported as
		// a missing user rather than returning the first match.
		if (list.size() != 1) {
			throw new InvalidParameterException(String.format(
					"User not found (recipient_id=%s, found_list_size=%s)",
					personId, list.size()));
		}
		return list.get(0);
	}

	@Override
	public String buildPerformanceReportHqlQuery() {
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
		// The time differences are converted to minutes, so 90 seconds gives 1.5. If no row has a
		// response, sum(0) turns the null into 0.
		return " , coalesce(EXTRACT(EPOCH FROM avg(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as avgTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM max(rrs.responseReceived - rrs.firstScheduled)) / 60.0, sum(0)) as maxTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM avg(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0,"
					 + " sum(0)) as avgFTTR "
				+ " , coalesce(EXTRACT(EPOCH FROM max(rrs.firstResponseReceived - rrs.firstResponseScheduled)) / 60.0,"
					 + " sum(0)) as maxFTTR ";
	}

	private Collection<Long> findSuperAdminIds(Organization organization) {
		String sql = "SELECT pf.person_id FROM persons_func pf "
				+ "INNER JOIN role r on pf.func_id = r.role_id "
				+ "INNER JOIN role_func rf ON r.role_id = rf.role_id "
				+ "INNER JOIN org_func orgf ON rf.org_func_id = orgf.org_func_id "
				+ "WHERE orgf.name = :roleName "
				+ "  AND r.org_id = :orgId ";

		SQLQuery sqlq = getSession().createSQLQuery(sql);
		// Only people who hold a role with the SUPER function inside the given organization are
		// returned.
		sqlq.setString("roleName", "SUPER");
		sqlq.setParameter("orgId", organization.getId());

		Collection<Long> ids = new ArrayList<Long>();
		for (Object row : sqlq.list()) {
			ids.add(((Number) row).longValue());
		}
		return ids;
	}

	private PropertyDAO propertyDAO;
}
