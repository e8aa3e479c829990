package com.mitebex.apex.model.location;

/**
 * An LDAP server an organization checks web logins against.
 */
public interface OrgLDAP extends Comparable<OrgLDAP> {
    long getId();

    Organization getOrganization();

    /** Whether a server is configured. */
    boolean hasLDAP();

    /**
     * Whether the server accepts the login and password.
     *
     * @throws com.mitebex.apex.exceptions.AlarmPointNetworkException when the server cannot be reached
     */
    boolean validateLDAP(String organizationName, String login, String password);
}
