/*
 * Web credential of type LDAP that also holds the organization's LDAP server it is checked
 * against; the copy constructor passes the source to the superclass and does not itself set an
 * LDAP server here.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.OrgLDAP;

/**
 * A web login checked by an LDAP server.
 */
public class LDAPCredentialImpl extends WebCredentialImpl implements LDAPCredential {
    private static final long serialVersionUID = 1L;

    private OrgLDAP orgLDAP;

    public LDAPCredentialImpl() {
    }

    public LDAPCredentialImpl(Person person) {
        super(person);
    }

    public LDAPCredentialImpl(WebCredential source) {
        super(source);
    }

    @Override
    public CredentialType getType() {
        return CredentialType.LDAP;
    }

    @Override
    public OrgLDAP getOrgLDAP() {
        return orgLDAP;
    }

    @Override
    public void setOrgLDAP(OrgLDAP orgLDAP) {
        this.orgLDAP = orgLDAP;
        // Besides storing the server, this marks the credential modified through the superclass.
        setModified(true);
    }
}
