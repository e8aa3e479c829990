package com.mitebex.apex.model;

import java.util.Date;

/**
 * A login of a person, with when it last changed and whether it changed since it was loaded.
 */
public interface Credential {
    Person getPerson();

    void setPerson(Person person);

    Date getLastChangeTime();

    void setLastChangeTime(Date lastChangeTime);

    /** The salt of a legacy salted hash; null once the credential holds a bcrypt hash. */
    String getCredentialSalt();

    void setCredentialSalt(String credentialSalt);

    /** The legacy salt decoded from its Base64 text; null when there is none. */
    byte[] getSaltBytes();

    /**
     * Set by the change-tracking setters and reset only through clearModified.
     */
    boolean isModified();

    /**
     * Resets the flag without touching any stored values.
     */
    void clearModified();
}
