/*
 * Answers the role checks of one user upload import, bound to the session factory and the
 * organization id given at construction. Each method runs one HQL query through findBy or
 * findFirstBy. Name lists come back as TreeSets, sorted and without duplicates, and counts come
 * back as numbers turned into int.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.services.userimport.ImportRoleDAO;

import java.util.Set;
import java.util.TreeSet;

import org.hibernate.SessionFactory;

/**
 * The roles (administrative groups) of one organization as the user upload import checks them. A
 * person may give the roles whose persons the person's own roles may edit ("Edit Person"); the
 * company and super administrators are the active persons of a role that carries the COMPANY or
 * SUPER function.
 */
public class ImportRoleDAOImpl extends GenericDAOImpl implements ImportRoleDAO {

    private static final String QUERY_ROLE_NAMES =
            "select g.name from com.mitebex.apex.access.DefaultAdministrativeGroupImpl g where g.organization.id = :orgId";

    /**
     * Walks from the person to the person's roles, then to their grants of the Edit Person
     * permission, and selects the names of the roles those grants target.
     */
    private static final String QUERY_ROLE_NAMES_PERSON_CAN_ASSIGN = "select permissionGrant.targetAdminGroup.name from PersonImpl p"
            + " join p.administrativeGroups g join g.permissionGrants permissionGrant"
            + " where p.id = :personId and permissionGrant.permission.name = :permission";

    /**
     * Ordered by id, so when several roles carry the function, getCompanyAdminRoleName takes the
     * one with the lowest id.
     */
    private static final String QUERY_ROLE_NAMES_WITH_FUNCTION = "select g.name"
            + " from com.mitebex.apex.access.DefaultAdministrativeGroupImpl g join g.roles orgFunction"
            + " where g.organization.id = :orgId and orgFunction.name = :function order by g.id";

    /**
     * count(distinct p) keeps a person with two roles that carry the function from being counted
     * twice.
     */
    private static final String QUERY_COUNT_ACTIVE_PERSONS_WITH_FUNCTION = "select count(distinct p) from PersonImpl p"
            + " join p.administrativeGroups g join g.roles orgFunction"
            + " where p.organization.id = :orgId and orgFunction.name = :function and p.status = :status and p.deletedId = -1";

    private static final String EDIT_PERSON = "Edit Person";
    private static final String COMPANY = "COMPANY";
    private static final String SUPER = "SUPER";

    private final long organizationId;

    public ImportRoleDAOImpl(SessionFactory sessionFactory, long organizationId) {
        setSessionFactory(sessionFactory);
        this.organizationId = organizationId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getAdministrativeGroups() {
        // Every role name of the organization, in the natural order of strings.
        return new TreeSet<>(findBy(QUERY_ROLE_NAMES, "orgId", organizationId));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getAdministrativeGroupsUserCanAssign(Person person) {
        // The TreeSet also drops repeated names when several of the person's roles grant the same
        // target role.
        return new TreeSet<>(findBy(QUERY_ROLE_NAMES_PERSON_CAN_ASSIGN, "personId", person.getId(), "permission", EDIT_PERSON));
    }

    @Override
    public String getCompanyAdminRoleName() {
        // Null when no role of the organization carries COMPANY.
        return (String) findFirstBy(QUERY_ROLE_NAMES_WITH_FUNCTION, "orgId", organizationId, "function", COMPANY);
    }

    @Override
    public int getCompanyAdminCount() {
        return countActivePersonsWithFunction(COMPANY);
    }

    @Override
    public int getSuperAdminCount() {
        return countActivePersonsWithFunction(SUPER);
    }

    private int countActivePersonsWithFunction(String function) {
        // A count query always returns one row; intValue narrows the long count to int.
        return ((Number) findFirstBy(QUERY_COUNT_ACTIVE_PERSONS_WITH_FUNCTION, "orgId", organizationId,
                "function", function, "status", Status.ACTIVE)).intValue();
    }
}
