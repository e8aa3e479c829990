/*
 * Answers an administrative group's access questions from two in-memory sets: its roles, searched
 * by name for system roles, and its permission grants, filtered by permission name to find the
 * groups it may act on. permissionName maps each enum permission to its stored name. Every group
 * check goes through getAdminGroupsWithPermission, so each call rebuilds the set of target groups
 * from the grants. Groups sort by name, then id.
 */
package com.mitebex.apex.access;

import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An organization's administrative group (role): the system roles it carries ("COMPANY",
 * "SUPER" ...) and the permissions its members hold over the members of other groups.
 */
public class DefaultAdministrativeGroupImpl implements AdministrativeGroup {

    /**
     * Matched ignoring case, so a group named "Stakeholder" also counts.
     */
    private static final String STAKEHOLDER = "STAKEHOLDER";

    private long id;
    private String name;
    private Organization organization;
    private Set<Role> roles = new HashSet<Role>();
    private Set<AdminGroupPermissionGrant> permissionGrants = new HashSet<AdminGroupPermissionGrant>();

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isCompanyAdmin() {
        return hasSystemRole("COMPANY");
    }

    @Override
    public boolean isSuperAdmin() {
        return hasSystemRole("SUPER");
    }

    /** The stakeholder group is known by its name. */
    @Override
    public boolean isStakeholder() {
        return STAKEHOLDER.equalsIgnoreCase(name);
    }

    @Override
    public boolean hasSystemRole(String roleName) {
        for (Role role : roles) {
            // Role names are compared exactly, with case, unlike the stakeholder name; a role with
            // a null name never matches.
            if (role.getName() != null && role.getName().equals(roleName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<AdministrativeGroup> getAdminGroupsWithPermission(String permissionName) {
        Set<AdministrativeGroup> groups = new HashSet<AdministrativeGroup>();
        for (AdminGroupPermissionGrant grant : permissionGrants) {
            // Grants are matched by exact permission name, and grants with no permission are
            // skipped; several grants naming the same target group collapse into one entry of the
            // set.
            if (grant.getPermission() != null && grant.getPermission().getName().equals(permissionName)) {
                groups.add(grant.getTargetAdminGroup());
            }
        }
        return groups;
    }

    @Override
    public boolean hasAdminGroupPermission(AdministrativeGroup target, AdministrativeGroupPermission permission) {
        // For VIEW, the target must be among the groups granted "View Person"; set membership uses
        // the groups' equals and hashCode.
        return getAdminGroupsWithPermission(permissionName(permission)).contains(target);
    }

    @Override
    public boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup target) {
        return hasAdminGroupPermission(target, AdministrativeGroupPermission.MANAGE_SUBSCRIPTIONS);
    }

    @Override
    public boolean hasUseAdminGroupPermission(Set<AdministrativeGroup> targetGroups) {
        return hasPermissionOverAny(targetGroups, AdministrativeGroupPermission.USE);
    }

    @Override
    public boolean hasViewAdminGroupPermission(Set<AdministrativeGroup> targetGroups) {
        return hasPermissionOverAny(targetGroups, AdministrativeGroupPermission.VIEW);
    }

    @Override
    public boolean hasEditAdminGroupPermission(Set<AdministrativeGroup> targetGroups) {
        return hasPermissionOverAny(targetGroups, AdministrativeGroupPermission.EDIT);
    }

    @Override
    public boolean hasDeleteAdminGroupPermission(Set<AdministrativeGroup> targetGroups) {
        return hasPermissionOverAny(targetGroups, AdministrativeGroupPermission.DELETE);
    }

    /** Groups are ordered by name, then id. */
    @Override
    public int compareTo(AdministrativeGroup other) {
        // String.valueOf turns a null name into "null", so a nameless group sorts as if it were
        // named "null" rather than throwing.
        int byName = String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
        return byName != 0 ? byName : Long.compare(getId(), other.getId());
    }

    private boolean hasPermissionOverAny(Set<AdministrativeGroup> targetGroups, AdministrativeGroupPermission permission) {
        Collection<AdministrativeGroup> granted = getAdminGroupsWithPermission(permissionName(permission));
        // Returns true as soon as one target group is among the granted ones; an empty set of
        // targets gives false.
        for (AdministrativeGroup target : targetGroups) {
            if (granted.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /** The stored name of a permission over persons, as the queries name them ("Use Person" ...). */
    private static String permissionName(AdministrativeGroupPermission permission) {
        switch (permission) {
            case USE:
                return "Use Person";
            case VIEW:
                return "View Person";
            case EDIT:
                return "Edit Person";
            case DELETE:
                return "Delete Person";
            // MANAGE_SUBSCRIPTIONS reaches this default, as would any enum constant without its
            // own case above.
            default:
                return "Manage Subscriptions";
        }
    }
}
