package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.OrganizationStatus;

/**
 * An {@link OrganizationStatus} stored by its name.
 */
public class OrganizationStatusUserType extends EnumNameUserType<OrganizationStatus> {

    public OrganizationStatusUserType() {
        // Binds the base class to OrganizationStatus, which is read and written by its name.
        super(OrganizationStatus.class);
    }
}
