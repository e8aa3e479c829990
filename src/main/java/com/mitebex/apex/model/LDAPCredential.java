package com.mitebex.apex.model;

import com.mitebex.apex.model.location.OrgLDAP;

/**
 * A web login checked by an LDAP server: the person's own one, or else any of the organization's.
 */
public interface LDAPCredential extends WebCredential {
    /**
     * The organization LDAP server this login is checked against.
     */
    OrgLDAP getOrgLDAP();

    void setOrgLDAP(OrgLDAP orgLDAP);
}
