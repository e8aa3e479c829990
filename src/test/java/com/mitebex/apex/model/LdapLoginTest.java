/*
 * Starts an in-memory UnboundID directory holding one user with a password, then checks LDAP
 * logins of a person whose web credential is LDAP-based. Servers are configured either on the
 * person's organization or on the person alone, and a port with nothing listening on it makes a
 * server unreachable. The directory and that port are static state set up once before all tests
 * and shut down after all.
 */
package com.mitebex.apex.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.Organization;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LdapLoginTest {

    static InMemoryDirectoryServer server;
    /**
     * A port that was bound and released at once, so connections to it are expected to be refused.
     */
    static int closedPort;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener pick a free port, which getListenPort reports later.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        server.add("dn: uid=jdoe,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe",
                "cn: Jane Doe", "sn: Doe", "userPassword: secret");
        server.startListening();
        // try-with-resources closes the socket, leaving its port free and with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
    }

    @AfterAll
    static void stopDirectory() {
        server.shutDown(true);
    }

    static OrgLDAPImpl ldap(String name, int port) {
        OrgLDAPImpl ldap = new OrgLDAPImpl();
        ldap.setName(name);
        ldap.setHost("127.0.0.1");
        ldap.setPort(port);
        // The tests expect %TMPL% to stand for the login name, so jdoe maps to the user entry
        // added above.
        ldap.setDomainTemplate("uid=%TMPL%,ou=people,dc=example,dc=com");
        return ldap;
    }

    static PersonImpl ldapUser(OrgLDAP... ldaps) {
        Organization organization = new Organization();
        // The organization's servers are kept in a TreeSet, so OrgLDAPImpl has to be comparable.
        organization.setLdaps(new TreeSet<>(Arrays.asList(ldaps)));
        PersonImpl person = new PersonImpl();
        person.setOrganization(organization);
        // The credential is built around the person and set back on it, linking the two both ways.
        person.setWebCredential(new LDAPCredentialImpl(person));
        return person;
    }

    @Test
    void aLoginIsCheckedByTheFirstReachableServerOfTheOrganization() {
        OrgLDAPImpl down = ldap("a-down", closedPort);
        // Its primary address is the closed port as well; only the secondary host and port reach
        // the directory, so a successful login needs the secondary address to be tried.
        OrgLDAPImpl searching = ldap("b-up", closedPort);
        searching.setSecondaryHost("127.0.0.1");
        searching.setSecondaryPort(server.getListenPort());
        // Base DN and search filter are set on this server only, with %TMPL% in the filter
        // standing for the login name.
        searching.setBaseDN("dc=example,dc=com");
        searching.setUserSearchFilter("(uid=%TMPL%)");
        PersonImpl person = ldapUser(down, searching);

        assertTrue(person.validateLDAP("jdoe", "secret"));
        assertFalse(person.validateLDAP("jdoe", "wrong"));
        assertFalse(person.validateLDAP("nobody", "secret"));
        // An existing user with an empty password must still be rejected.
        assertFalse(person.validateLDAP("jdoe", ""));
    }

    @Test
    void aPersonsOwnServerIsUsedAndAnUnreachableOneIsReported() {
        PersonImpl person = ldapUser(ldap("down", closedPort));
        // With only an unreachable organization server the failure is raised as a network
        // exception rather than returned as false.
        assertThrows(AlarmPointNetworkException.class, () -> person.validateLDAP("jdoe", "secret"));

        // A server set on the person is used instead of the organization's unreachable one, so the
        // same login now succeeds.
        person.setLDAPDomain(ldap("own", server.getListenPort()));
        assertTrue(person.validateLDAP("jdoe", "secret"));
    }
}
