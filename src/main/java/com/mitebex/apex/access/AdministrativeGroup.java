package com.mitebex.apex.access;

import java.util.Collection;
import java.util.Set;

/**
 * A role persons hold: the system roles it carries and what its members may do to members of
 * other groups.
 */
public interface AdministrativeGroup extends Comparable<AdministrativeGroup> {
    /**
     * DefaultAdministrativeGroupImpl orders groups by name, then id.
     */
    long getId();

    String getName();

    boolean isCompanyAdmin();

    boolean isSuperAdmin();

    boolean isStakeholder();

    /** Whether the group carries the system role of that name (such as "COMPANY" or "SUPER"). */
    boolean hasSystemRole(String roleName);

    /** The groups whose members this group's members may act on with the named permission. */
    Collection<AdministrativeGroup> getAdminGroupsWithPermission(String permissionName);

    /**
     * In DefaultAdministrativeGroupImpl, true when target is among the groups granted that
     * permission, matched through the target's equals and hashCode.
     */
    boolean hasAdminGroupPermission(AdministrativeGroup target, AdministrativeGroupPermission permission);

    boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup target);

    /** Whether the permission covers a person holding the given groups. */
    boolean hasUseAdminGroupPermission(Set<AdministrativeGroup> targetGroups);

    /**
     * In DefaultAdministrativeGroupImpl, these set forms are true when any one target group is
     * covered; an empty set gives false.
     */
    boolean hasViewAdminGroupPermission(Set<AdministrativeGroup> targetGroups);

    boolean hasEditAdminGroupPermission(Set<AdministrativeGroup> targetGroups);

    boolean hasDeleteAdminGroupPermission(Set<AdministrativeGroup> targetGroups);
}
