/*
 * Answers permission questions for a person by running HQL through the injected generic DAO, which
 * must be set before either query runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.services.view.AccessService;

import java.util.List;

/**
 * The permissions of persons, read through the generic DAO: a person holds the permissions of the
 * functions (roles) of the person's administrative groups.
 */
public class AccessServiceImpl extends AlarmPointObject implements AccessService {

	/**
	 * Join path from the person through the person's administrative groups and their roles to the
	 * permissions; each caller prepends its own select, and one appends a further condition.
	 */
	private static final String PERSON_PERMISSIONS =
			"from PersonImpl p join p.administrativeGroups ag join ag.roles r join r.permissions perm"
			+ " where p.id = :personId";

	private GenericDAOImpl genericDAO;

	@Override
	public boolean hasPermissionsForPerson(long personId, String permissionName) {
		Object count = genericDAO.findFirstBy("select count(perm) " + PERSON_PERMISSIONS + " and perm.name = :permissionName",
				"personId", personId, "permissionName", permissionName);
		// Any matching row grants the permission; the count is read through Number before it is
		// compared.
		return ((Number) count).longValue() > 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Permission> getAllPermissionsForUser(long personId) {
		// distinct drops a permission reached through several groups or roles.
		return genericDAO.findBy("select distinct perm " + PERSON_PERMISSIONS, "personId", personId);
	}

	public void setGenericDAO(GenericDAOImpl genericDAO) {
		this.genericDAO = genericDAO;
	}
}
