package com.mitebex.apex.model;

import com.mitebex.apex.model.location.Organization;

import org.apache.commons.codec.binary.Base64;

/**
 * A web service user of an organization, found by its name there. Its password is kept as the
 * web credentials keep theirs: a bcrypt hash, or for older passwords the legacy hash with its
 * Base64 salt.
 */
public class WebServiceUserImpl extends AlarmPointModelObject implements WebServiceUser {
    private static final long serialVersionUID = 1L;

    private String name;
    private Organization organization;
    private String credential;
    private String credentialSalt;
    /**
     * The bcrypt hash; the legacy hash and its salt are the two fields above.
     */
    private String bcryptCred;

    public String getCredential() {
        return credential;
    }

    public byte[] getSaltBytes() {
        // Null without a stored salt; otherwise the Base64 text is decoded to fresh bytes on each
        // call.
        return credentialSalt == null ? null : Base64.decodeBase64(credentialSalt);
    }

    public String getBcryptCred() {
        return bcryptCred;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return WebServiceUserImpl.class;
    }
}
