package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.Person;

import java.util.Set;

/**
 * Looks up the roles (administrative groups) of the organization an import job runs in.
 */
public interface ImportRoleDAO {

    /** The names of the organization's roles. */
    Set<String> getAdministrativeGroups();

    /** The names of the roles the person may give to others. */
    Set<String> getAdministrativeGroupsUserCanAssign(Person person);

    /** The name of the company administrator role. */
    String getCompanyAdminRoleName();

    /** The number of active company administrators of the organization. */
    int getCompanyAdminCount();

    /** The number of active super administrators of the organization. */
    int getSuperAdminCount();
}
