package com.mitebex.apex.access;

import java.util.HashSet;
import java.util.Set;

/**
 * A function of an organization ("COMPANY", "SUPER" ...), as the administrative groups carry it, with
 * the permissions it gives.
 */
public class RoleImpl implements Role {

    private long id;
    private String name;
    private Set<Permission> permissions = new HashSet<Permission>();

    /**
     * hasSystemRole compares this name case-sensitively, and a null name never matches.
     */
    @Override
    public String getName() {
        return name;
    }
}
