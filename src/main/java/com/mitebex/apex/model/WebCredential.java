/*
 * Declares a web login credential: a name with a separate lowercase form, a deprecated credential
 * string alongside a bcrypt one, an organization, a CredentialType and three type predicates.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

public interface WebCredential extends Credential {
    String getName();

    void setName(String name);

    /** The organization in which the web login is unique. */
    void setOrganization(Organization organization);

    String getNameLower();

    void setNameLower(String nameLower);

    @Deprecated
    String getCredential();

    @Deprecated
    void setCredential(String credential);

    String getBcryptCred();

    void setBcryptCred(String credential);

    CredentialType getType();

    void setType(CredentialType type);

    boolean isNative();

    boolean isLDAP();

    boolean isSSO();
}
