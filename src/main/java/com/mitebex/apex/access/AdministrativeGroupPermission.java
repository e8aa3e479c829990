package com.mitebex.apex.access;

/**
 * What members of one administrative group may do to persons of another.
 */
public enum AdministrativeGroupPermission {
    /**
     * Each constant maps to a stored permission name, such as "View Person", in
     * DefaultAdministrativeGroupImpl.
     */
    USE, VIEW, EDIT, DELETE, MANAGE_SUBSCRIPTIONS
}
