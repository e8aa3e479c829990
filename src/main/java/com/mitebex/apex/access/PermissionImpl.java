package com.mitebex.apex.access;

/**
 * A named permission: one that an organization's functions (roles) carry, or one that an
 * administrative group is granted over the members of another group ("View Person" ...).
 */
public class PermissionImpl implements Permission {

    private long id;
    private String name;

    /**
     * Grants are matched by this name, exactly and case-sensitively.
     */
    @Override
    public String getName() {
        return name;
    }
}
