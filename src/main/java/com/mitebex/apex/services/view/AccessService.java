/*
 * Declares two permission queries keyed by person id: a check of one named permission, and the
 * full list.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.Permission;
import java.util.List;

/**
 * Answers which permissions persons hold.
 */
public interface AccessService {
    boolean hasPermissionsForPerson(long personId, String permissionName);

    List<Permission> getAllPermissionsForUser(long personId);
}
