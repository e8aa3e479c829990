package com.mitebex.apex.access;

/**
 * A function of an organization ("COMPANY", "SUPER" ...), as the administrative groups carry it.
 */
public class RoleImpl implements Role {

    private long id;
    private String name;

    @Override
    public String getName() {
        return name;
    }
}
