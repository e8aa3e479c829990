package com.mitebex.apex.model.location;

/**
 * Which person attribute an organization's SAML name identifier carries. {@code USER_ID} means the
 * person's user id (target name); any other setting means the web login.
 */
public enum SAMLIdentifierType {
    /**
     * The sole constant; any other setting selects the web login.
     */
    USER_ID
}
