package com.mitebex.apex.access;

/**
 * A permission one administrative group holds over the members of another (the target group).
 */
public class AdminGroupPermissionGrant {

    /**
     * DefaultAdministrativeGroupImpl skips grants whose permission is null when it looks up
     * permitted groups.
     */
    private AdministrativeGroup targetAdminGroup;
    private Permission permission;

    public AdministrativeGroup getTargetAdminGroup() {
        return targetAdminGroup;
    }

    public Permission getPermission() {
        return permission;
    }
}
