/*
 * Holds one organization's LDAP settings and checks a login against them. validateLDAP rejects
 * empty input and builds the primary URL, plus a second URL when a secondary host is set. It hands
 * each URL in turn to bindAsUser. bindAsUser takes the user's DN from the template or from
 * searchUserDN, then binds as that DN; connect builds every JNDI context. A wrong password ends
 * the check at once, while a server that cannot be reached moves on to the next URL and, after the
 * last, becomes an AlarmPointNetworkException.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.utility.StringUtility;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * An LDAP server of an organization, with an optional secondary host tried when the primary
 * cannot be reached. A login is checked by binding as the user: the user's distinguished name is
 * the domain template with {@value #TOKEN} replaced by the login or, when a base DN is set, the
 * entry that the user search filter (with {@value #TOKEN}) finds under it, searched as the query
 * bind DN (anonymously when none is set).
 */
public class OrgLDAPImpl extends AlarmPointModelObject implements OrgLDAP {
    private static final long serialVersionUID = 1L;

    /**
     * Replaced by the login in both the domain template and the user search filter; template
     * "uid=%TMPL%,ou=people" with login "jdoe" gives "uid=jdoe,ou=people".
     */
    static final String TOKEN = "%TMPL%";

    private String name;
    private Organization organization;
    private String host;
    /**
     * 389 is the standard LDAP port and applies until a port is set; the secondary port defaults
     * the same way.
     */
    private int port = 389;
    private String secondaryHost;
    private int secondaryPort = 389;
    private String domainTemplate;
    private String baseDN;
    private String userSearchFilter;
    private String queryBindDN;
    private String queryBindPassword;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSecondaryHost() {
        return secondaryHost;
    }

    public void setSecondaryHost(String secondaryHost) {
        this.secondaryHost = secondaryHost;
    }

    public int getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(int secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    public String getDomainTemplate() {
        return domainTemplate;
    }

    public void setDomainTemplate(String domainTemplate) {
        this.domainTemplate = domainTemplate;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    public String getUserSearchFilter() {
        return userSearchFilter;
    }

    public void setUserSearchFilter(String userSearchFilter) {
        this.userSearchFilter = userSearchFilter;
    }

    public String getQueryBindDN() {
        return queryBindDN;
    }

    public void setQueryBindDN(String queryBindDN) {
        this.queryBindDN = queryBindDN;
    }

    public String getQueryBindPassword() {
        return queryBindPassword;
    }

    public void setQueryBindPassword(String queryBindPassword) {
        this.queryBindPassword = queryBindPassword;
    }

    @Override
    public boolean hasLDAP() {
        // Only a primary host counts; a secondary host alone leaves validateLDAP refusing every
        // login.
        return !StringUtility.isEmptyString(host);
    }

    /**
     * Binds as the user on the primary host, or on the secondary one when the primary cannot be
     * reached. An empty login or password is refused without asking the server.
     *
     * @throws AlarmPointNetworkException when no host can be reached
     */
    @Override
    public boolean validateLDAP(String organizationName, String login, String password) {
        if (StringUtility.isEmptyString(login)) {
            logInfo(LogMessages.LDAP_EMPTY_USERNAME);
            return false;
        }
        // An LDAP simple bind with a DN and an empty password is an unauthenticated bind that
        // servers may accept, so an empty password must not reach the server.
        if (StringUtility.isEmptyString(password)) {
            logInfo(LogMessages.LDAP_EMPTY_PASSWORD);
            return false;
        }
        if (!hasLDAP()) {
            logInfo(LogMessages.LDAP_EMPTY_HOST);
            return false;
        }
        List<String> urls = new ArrayList<String>();
        urls.add("ldap://" + host + ":" + port);
        logInfo(LogMessages.LDAP_PRIMARY_ATTEMPT, organizationName, login, host);
        if (!StringUtility.isEmptyString(secondaryHost)) {
            urls.add("ldap://" + secondaryHost + ":" + secondaryPort);
        }
        // Keeps the last connection failure; being non-null also marks the current attempt as a
        // retry on the secondary.
        NamingException unreachable = null;
        for (String url : urls) {
            try {
                if (unreachable != null) {
                    logInfo(LogMessages.LDAP_SECONDARY_ATTEMPT, organizationName, login, secondaryHost);
                }
                return bindAsUser(url, login, password);
            } catch (AuthenticationException e) {
                logInfo(LogMessages.LDAP_INVALID_LOGIN_WITH_MESSAGE, login, url, e.getMessage());
                return false;
            } catch (NamingException e) {
                logWarn(LogMessages.LDAP_PRIMARY_FAILED, organizationName, login, url);
                unreachable = e;
            }
        }
        // Reached only when every URL failed with a non-authentication NamingException, so
        // unreachable is set; the list always holds the primary URL.
        throw new AlarmPointNetworkException(logString(LogMessages.LDAP_CONNECTION_ERROR, login, host, port,
                unreachable.getMessage(), unreachable.getExplanation(), String.valueOf(unreachable.getRootCause())),
                unreachable);
    }

    /** Whether the user's bind succeeds; false when the search finds no such user. */
    private boolean bindAsUser(String url, String login, String password) throws NamingException {
        String userDN;
        // The search is used only when both base DN and filter are set; otherwise the DN comes
        // from the template, or is the bare login when no template is set.
        if (StringUtility.isEmptyString(baseDN) || StringUtility.isEmptyString(userSearchFilter)) {
            logDebug(LogMessages.LDAP_SIMPLE_DN);
            userDN = domainTemplate == null ? login : domainTemplate.replace(TOKEN, login);
        } else {
            logDebug(LogMessages.LDAP_SEARCH_DN, login);
            userDN = searchUserDN(url, login);
            if (userDN == null) {
                logInfo(LogMessages.LDAP_USER_SEARCH_FAILED, login);
                return false;
            }
        }
        logDebug(LogMessages.LDAP_USER_BIND, userDN);
        // Creating the context performs the bind, so reaching the next line means the password was
        // accepted and the context can be closed at once; a rejected password throws
        // AuthenticationException up to validateLDAP.
        connect(url, userDN, password).close();
        return true;
    }

    private String searchUserDN(String url, String login) throws NamingException {
        // Searches as the query bind DN, or anonymously when it is empty; this context is closed
        // before the user bind opens its own.
        DirContext context = connect(url, queryBindDN, queryBindPassword);
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // The token becomes JNDI's first filter argument, so "(uid=%TMPL%)" turns into
            // "(uid={0})" and the login is passed separately; JNDI escapes argument values, so '*'
            // or ')' in a login match literally.
            String filter = userSearchFilter.replace(TOKEN, "{0}");
            NamingEnumeration<SearchResult> results = context.search(baseDN, filter, new Object[] {login}, controls);
            try {
                // No match yields null, which bindAsUser reports as a failed login; when several
                // entries match, only the first returned is used.
                if (!results.hasMore()) {
                    return null;
                }
                // getNameInNamespace gives the full DN rather than one relative to the base DN,
                // which is what the user bind needs.
                String found = results.next().getNameInNamespace();
                logDebug(LogMessages.LDAP_FOUND_DN, found);
                return found;
            } finally {
                results.close();
            }
        } finally {
            context.close();
        }
    }

    private static DirContext connect(String url, String bindDN, String password) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        // The connect timeout is in milliseconds, so an unreachable host fails within five seconds
        // and the next URL can be tried.
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        // An empty bind DN binds anonymously and ignores the password.
        if (StringUtility.isEmptyString(bindDN)) {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, bindDN);
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return new InitialDirContext(env);
    }

    @Override
    public int compareTo(OrgLDAP other) {
        // Any other OrgLDAP implementation compares as if its name were null; String.valueOf turns
        // a null name into the text "null", compared ignoring case.
        String otherName = other instanceof OrgLDAPImpl ? ((OrgLDAPImpl) other).getName() : null;
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(otherName));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgLDAPImpl.class;
    }
}
