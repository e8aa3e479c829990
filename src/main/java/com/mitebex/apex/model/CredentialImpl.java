/*
 * Base of persisted credentials, holding the owner, the last change time and an optional legacy
 * salt. setLastChangeTime and setCredentialSalt raise a modified flag, and clearModified lowers
 * it. Subclasses raise the flag through the protected setModified.
 */
package com.mitebex.apex.model;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * What every credential holds; setters of the kinds mark the credential modified.
 */
public abstract class CredentialImpl extends AlarmPointModelObject implements Credential {
    private static final long serialVersionUID = 1L;

    private Person person;
    private Date lastChangeTime;
    private String credentialSalt;
    /**
     * Transient, so a deserialized credential starts unmodified; the constructors and setPerson
     * also leave it false.
     */
    private transient boolean modified;

    public CredentialImpl() {
    }

    public CredentialImpl(Person person) {
        this.person = person;
    }

    @Override
    public Person getPerson() {
        return person;
    }

    @Override
    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public Date getLastChangeTime() {
        return lastChangeTime;
    }

    @Override
    public void setLastChangeTime(Date lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
        setModified(true);
    }

    @Override
    public byte[] getSaltBytes() {
        // Decodes on every call, so each call returns a new array. A null salt gives null rather
        // than an empty array.
        return credentialSalt == null ? null : Base64.decodeBase64(credentialSalt);
    }

    @Override
    public String getCredentialSalt() {
        return credentialSalt;
    }

    @Override
    public void setCredentialSalt(String credentialSalt) {
        this.credentialSalt = credentialSalt;
        setModified(true);
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    protected void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return CredentialImpl.class;
    }
}
