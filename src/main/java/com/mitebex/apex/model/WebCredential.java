package com.mitebex.apex.model;

/**
 * A person's web login credential, with a lower-cased name kept alongside the name.
 */
public interface WebCredential extends Credential {
    String getName();

    void setName(String name);

    String getNameLower();

    void setNameLower(String nameLower);

    /**
     * Deprecated plain credential accessors; the bcrypt pair follows.
     */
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
