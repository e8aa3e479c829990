package com.mitebex.apex.model;

/**
 * How a web login is checked: by the stored password, by the organization's LDAP servers, or by
 * single sign-on.
 */
public enum CredentialType {
    /**
     * Ordinals follow declaration order, so new values added at the end keep existing ordinals.
     */
    NATIVE, LDAP, SSO
}
