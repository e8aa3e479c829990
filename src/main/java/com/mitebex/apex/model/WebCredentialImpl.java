/*
 * Holds a web login's name and lowercase name, legacy and bcrypt credential strings, an
 * organization and an update stamp on top of CredentialImpl. Each setter except setWebUpdated and
 * setType calls setModified(true), and setName also refreshes the lowercase name. The type
 * predicates call getType, which this class does not define.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

public abstract class WebCredentialImpl extends CredentialImpl implements WebCredential, AuditableModelObject {
    private static final long serialVersionUID = -5400604269754039720L;
    private String name;
    private String nameLower;
    private String credential;
    /**
     * Only read and written through its own getter and setter, which never mark the object
     * modified.
     */
    private Long webUpdated;
    private String bcryptCred;
    /** The organization in which the web login is unique. */
    private Organization organization;

    public WebCredentialImpl() {
    }

    public WebCredentialImpl(Person person) {
        super(person);
    }

    /**
     * A null source leaves every field at its default. Otherwise the constructor copies name,
     * lowercase name, both credential strings, last change time and person, but not organization
     * or webUpdated. The source's nameLower is applied after setName, so it replaces the value
     * setName just derived, and the copy ends flagged modified.
     */
    public WebCredentialImpl(WebCredential sourceWebCredential) {
        if (sourceWebCredential != null) {
            setName(sourceWebCredential.getName());
            setNameLower(sourceWebCredential.getNameLower());
            setCredential(sourceWebCredential.getCredential());
            setBcryptCred(sourceWebCredential.getBcryptCred());
            setLastChangeTime(sourceWebCredential.getLastChangeTime());
            setPerson(sourceWebCredential.getPerson());
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The length check runs before any assignment. The lowercase copy then follows each change:
     * JSmith gives jsmith, and a null name gives a null copy. toLowerCase() with no argument uses
     * the JVM default locale.
     */
    public void setName(String name) {
        checkLength("Name", name, null, 100);
        this.name = name;
        nameLower = (name == null) ? null : name.toLowerCase();
        setModified(true);
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
        setModified(true);
    }

    public String getNameLower() {
        return nameLower;
    }

    /**
     * Stored as given without being checked against name, and a later setName overwrites it.
     */
    public void setNameLower(String nameLower) {
        this.nameLower = nameLower;
        setModified(true);
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
        setModified(true);
    }

    public String getBcryptCred() {
        return bcryptCred;
    }

    public void setBcryptCred(String bcryptCred) {
        this.bcryptCred = bcryptCred;
        setModified(true);
    }

    public void setType(CredentialType type) {
    }

    /**
     * getType() must not return null here, because equals is called on its result.
     */
    public boolean isNative() {
        return getType().equals(CredentialType.NATIVE);
    }

    public boolean isLDAP() {
        return getType().equals(CredentialType.LDAP);
    }

    public boolean isSSO() {
        return getType().equals(CredentialType.SSO);
    }

    public Long getWebUpdated() {
        return webUpdated;
    }

    /**
     * Unlike the other setters, this one does not call setModified.
     */
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }
}
