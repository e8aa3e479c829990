package com.mitebex.apex.model;

/**
 * A phone login: a numeric login and PIN.
 */
public interface PhoneCredential extends Credential {
    String getName();

    void setName(String name);

    /** The legacy salted hash of the PIN. */
    String getCredential();

    void setCredential(String credential);

    /**
     * Kept beside the legacy hash from getCredential, with its own setter.
     */
    String getBcryptCred();

    void setBcryptCred(String bcryptCred);
}
