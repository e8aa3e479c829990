/*
 * Phone credential holding a login name and the PIN in two hashed forms: the legacy salted hash
 * and a bcrypt one. Each setter also calls setModified(true) after storing its value.
 */
package com.mitebex.apex.model;

/**
 * A phone login and its hashed PIN.
 */
public class PhoneCredentialImpl extends CredentialImpl implements PhoneCredential {
    private static final long serialVersionUID = 1L;

    private String name;
    private String credential;
    /**
     * This is the bcrypt form of the PIN, kept beside the legacy hash in credential. The two have
     * separate setters, so setting one leaves the other as it was.
     */
    private String bcryptCred;

    public PhoneCredentialImpl() {
    }

    public PhoneCredentialImpl(Person person) {
        super(person);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        setModified(true);
    }

    @Override
    public String getCredential() {
        return credential;
    }

    @Override
    public void setCredential(String credential) {
        this.credential = credential;
        setModified(true);
    }

    @Override
    public String getBcryptCred() {
        return bcryptCred;
    }

    @Override
    public void setBcryptCred(String bcryptCred) {
        this.bcryptCred = bcryptCred;
        setModified(true);
    }
}
