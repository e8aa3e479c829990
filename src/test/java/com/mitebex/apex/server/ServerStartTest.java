/*
 * Checks the server's organization lookups, web login, lock-out, user quota and password reset
 * against the database through ServerContext. storeAnOrganization stores a single shared
 * organization once, with a user quota of 1, a lock-out threshold of 3 and the person ann, and
 * several tests read or change it. After the lock-out test, ann is locked out, and after the quota
 * test, bob is an active person. Tests that need other settings, such as turning auditing off or
 * using a platform language, store an organization of their own.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.exceptions.AlarmPointQuotaException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.AuthenticationResultType;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.PasswordResetRequestResult;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.AuthenticationService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.domain.recipient.DeviceStatus;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server context on PostgreSQL: an organization and its persons stored and read through the
 * context's services, a web login, and the user quota.
 */
class ServerStartTest {

    private static OrganizationService organizationService;
    private static PersonService personService;
    /**
     * The shared organization; its quota, lockout threshold and person ann are what the login and
     * quota tests rely on.
     */
    private static Organization org;

    @BeforeAll
    static void storeAnOrganization() {
        organizationService = ServerContext.bean("organizationService", OrganizationService.class);
        personService = ServerContext.bean("personService", PersonService.class);

        // The user quota of 1 is the value read back later and the limit the quota test runs into.
        org = ServerContext.storeOrganization("Acme", 1);
        // Three failed logins lock a person out (the policy has no setter for it).
        ServerContext.jdbc().update("update org_password_policies set lockout_threshold = 3"
                + " where org_password_policy_id = (select org_password_policy_id from orgs where org_id = ?)", org.getId());

        // ann's web login is "ann" with password Secret-1, the pair the login tests use.
        personService.saveOrUpdateNoValidateUniqueCreds(newPerson(org, "ann", "Secret-1"));
    }

    /**
     * Returns an unsaved person whose target name, first name and web login are all the given
     * login, placed at the organization's first site; callers save it themselves.
     */
    private static PersonImpl newPerson(Organization organization, String login, String password) {
        PersonImpl person = new PersonImpl();
        person.setOrganization(organization);
        person.setTargetName(login);
        person.setFirstName(login);
        person.setLastName("Tester");
        person.setCurrentSite(organization.getSites().first());
        person.initializeWebCredential();
        person.setWebLogin(login);
        person.setWebPassword(password);
        return person;
    }

    @Test
    void anOrganizationIsFoundByNameWithItsLanguagesTimeZonesSitesAndQuotas() {
        // Looking up the upper-cased name still finds the organization, so name lookup ignores
        // case here.
        Organization found = organizationService.getOrganizationByName(org.getName().toUpperCase());
        assertEquals(org.getId(), found.getId());
        assertEquals(org.getId(), organizationService.getOrgIdByName(org.getName()));
        // single also asserts that exactly one language exists, and the same holds for the time
        // zone and site checks below.
        assertEquals("en", single(organizationService.getLanguagesInOrg(found)).getCode());
        assertEquals("America/Los_Angeles", single(organizationService.getTimeZonesInOrg(found)).getTimeZone().getID());
        assertEquals("Head office", single(organizationService.getSitesInOrg(found)).getName());
        // The quota is read from a freshly fetched organization, not from the stored instance.
        assertEquals(1, organizationService.getOrganization(org.getId()).getQuota(QuotaType.MAX_USERS).getQuotaValue());
        // An unknown name throws instead of returning null.
        assertThrows(AlarmPointNotFoundException.class, () -> organizationService.getOrganizationByName("no such company"));
    }

    @Test
    void aPersonLogsInWithTheRightPasswordAndWrongOnesCountTowardTheLockOut() {
        AuthenticationService authentication = ServerContext.bean("authenticationService", AuthenticationService.class);

        // The login "ANN" succeeds, so login matching ignores case. The authentication message is
        // passed as the failure text for the assertion.
        Authentication right = authentication.authenticateWebLogin("ANN", "Secret-1", org.getName());
        assertTrue(right.getAuthenticationResult().isSuccessful(), right.getAuthenticationMessage());
        assertEquals("ann", right.getAuthenticatedPerson().getTargetName());

        // The first wrong password leaves the result UNSUCCESSFUL and raises ann's
        // lock_out_counter column to 1.
        Authentication wrong = authentication.authenticateWebLogin("ann", "wrong", org.getName());
        assertEquals(AuthenticationResultType.UNSUCCESSFUL, wrong.getAuthenticationResult());
        assertEquals(1, lockOutCounter("ann"));
        authentication.authenticateWebLogin("ann", "wrong", org.getName());
        // The third wrong password reaches the threshold of 3, so the result becomes
        // USER_LOCKED_OUT. With the earlier success and the locked-out attempt that follows, that
        // makes five logins, which is the audit count expected below.
        Authentication third = authentication.authenticateWebLogin("ann", "wrong", org.getName());
        assertEquals(AuthenticationResultType.USER_LOCKED_OUT, third.getAuthenticationResult());
        // Locked out, the right password no longer lets the person in.
        assertFalse(authentication.authenticateWebLogin("ann", "Secret-1", org.getName()).getAuthenticationResult().isSuccessful());
        // Every attempt is audited against the organization.
        assertEquals(5, ServerContext.jdbc().queryForObject(
                "select count(*) from security_audits where org_id = ?", Integer.class, org.getId()));
    }

    @Test
    void anUnknownCompanyAtLoginIsAnsweredAndAudited() {
        // An unknown company is audited under org_id 1. The count is compared before and after the
        // call because that organization's rows are not specific to this test.
        String audits = "select count(*) from security_audits where org_id = 1";
        int before = ServerContext.jdbc().queryForObject(audits, Integer.class);
        Authentication login = ServerContext.bean("authenticationService", AuthenticationService.class)
                .authenticateWebLogin("ann", "Secret-1", "No Such Co");
        assertEquals(AuthenticationResultType.UNSUCCESSFUL, login.getAuthenticationResult());
        // The message is checked only by its prefix.
        assertTrue(login.getAuthenticationMessage().startsWith("Company does not exist."), login.getAuthenticationMessage());
        assertEquals(before + 1, ServerContext.jdbc().queryForObject(audits, Integer.class));
    }

    /** A login without a password, as after a password reset, screens the person also where auditing is off. */
    @Test
    void aLoginWithoutPasswordRefusesAnInactivePersonAndAnUnknownOne() {
        // A separate organization, so switching its auditing off leaves the shared one untouched.
        Organization quiet = ServerContext.storeOrganization("Quiet", 10);
        ServerContext.jdbc().update("update orgs set audit_enabled = false where org_id = ?", quiet.getId());
        PersonImpl dan = newPerson(quiet, "dan", "Secret-4");
        // The status is set before the first save, so dan is stored as inactive.
        dan.setStatus(Status.INACTIVE);
        personService.saveOrUpdateNoValidateUniqueCreds(dan);
        AuthenticationService authentication = ServerContext.bean("authenticationService", AuthenticationService.class);

        // The person is still returned but not authenticated, and the message gives the reason.
        Authentication login = authentication.authenticateWebLoginWithoutPassword("dan", quiet.getId());
        assertFalse(login.getAuthenticatedPerson().isAuthenticated());
        assertTrue(login.getAuthenticationMessage().startsWith("Your Account is not active."), login.getAuthenticationMessage());
        // An unknown login returns UNKNOW_USER, the enum's own spelling, rather than throwing.
        assertEquals(AuthenticationResultType.UNKNOW_USER,
                authentication.authenticateWebLoginWithoutPassword("nobody", quiet.getId()).getAuthenticationResult());
    }

    @Test
    void aNewUserPastTheOrganizationsUserQuotaIsRefused() {
        // bob is saved before the count, so the count already includes him. The later save of cat
        // must then throw, and the unchanged count shows the refused save stored no active person.
        personService.saveOrUpdateNoValidateUniqueCreds(newPerson(org, "bob", "Secret-2"));
        int before = personService.getActivePersonCountByOrg(org);
        assertThrows(AlarmPointQuotaException.class,
                () -> personService.saveOrUpdateNoValidateUniqueCreds(newPerson(org, "cat", "Secret-3")));
        assertEquals(before, personService.getActivePersonCountByOrg(org));
    }

    /**
     * A password reset of a person with an e-mail device, in an organization whose language names a platform
     * language, stores a token and sends the FORGOT_MY_PASSWORDV2 message to that device; an unknown login is refused.
     */
    @Test
    void aPasswordResetIsSentToThePersonsEmailDevice() {
        // The row's name, English, is the locale the reset result is expected to report.
        long languageId = ServerContext.insert("insert into languages (language_id, name) values (?, 'English')");
        // The eventDAO bean serves as a generic DAO for loading Language and OrgDeviceName by id,
        // each inside inTransaction.
        GenericDAOImpl genericDAO = ServerContext.bean("eventDAO", GenericDAOImpl.class);
        // The organization's English language is linked to the platform language row just
        // inserted.
        Organization birchwood = ServerContext.storeOrganization("Birchwood", 10,
                ServerContext.inTransaction(() -> genericDAO.get(Language.class, languageId)));
        ServerContext.insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", birchwood.getId());
        // The device name Work Email is the second half of the recipient entry "kai.w|Work Email"
        // asserted at the end.
        long emailName = ServerContext.insert("insert into org_dvc_names (org_dvc_name_id, org_id, name, dvc_type)"
                + " values (?, ?, 'Work Email', 'EMAIL')", birchwood.getId());
        // A USER function gets the view.screen.ChangePassword permission, the Users role gets that
        // function, and kai receives the role below.
        long function = ServerContext.insert("insert into org_func (org_func_id, org_id, name) values (?, ?, 'USER')",
                birchwood.getId());
        long permission = ServerContext.insert("insert into perms (perm_id, name) values (?, 'view.screen.ChangePassword')");
        ServerContext.jdbc().update("insert into org_func_perms (org_func_id, perm_id) values (?, ?)", function, permission);
        long users = ServerContext.insert("insert into role (role_id, org_id, name) values (?, ?, 'Users')", birchwood.getId());
        ServerContext.jdbc().update("insert into role_func (role_id, org_func_id) values (?, ?)", users, function);

        PersonImpl kai = newPerson(birchwood, "kai.w", "Secret-1");
        // kai's preferred language is the language of the organization's site, which is linked to
        // the platform language.
        kai.setPreferredLanguage(birchwood.getSites().first().getLanguage());
        personService.saveOrUpdateNoValidateUniqueCreds(kai);
        ServerContext.jdbc().update("insert into persons_func (person_id, func_id) values (?, ?)", kai.getId(), users);
        DeviceService deviceService = ServerContext.bean("deviceService", DeviceService.class);
        // The device is created with the Work Email name, then given an address and ACTIVE status
        // before it is saved.
        DeviceImpl email = (DeviceImpl) deviceService.createEmailDevice(kai,
                ServerContext.inTransaction(() -> genericDAO.get(OrgDeviceName.class, emailName)));
        email.setDetails("kai@example.com");
        email.setStatus(DeviceStatus.ACTIVE);
        deviceService.saveOrUpdateDevice(email);

        AuthenticationService authentication = ServerContext.bean("authenticationService", AuthenticationService.class);
        // The FORGOT_MY_PASSWORDV2 panel row exists only for the reset call, and the finally block
        // deletes it whether or not the call throws.
        long panel = ServerContext.insert("insert into system_message_panels (system_message_panel_id, type,"
                + " presentation_id) values (?, 'FORGOT_MY_PASSWORDV2', 11)");
        PasswordResetRequestResult reset;
        try {
            reset = authentication.requestPasswordReset("kai.w", birchwood.getName());
        } finally {
            ServerContext.jdbc().update("delete from system_message_panels where system_message_panel_id = ?", panel);
        }

        assertEquals(AuthenticationResultType.SUCCESSFUL, reset.getRequestResult());
        assertEquals("English", reset.getLocale());
        // Exactly one password_resets row holds kai's id together with the returned token.
        assertEquals(1, ServerContext.jdbc().queryForObject("select count(*) from password_resets where person_id = ?"
                + " and request_token = ?", Integer.class, kai.getId(), reset.getRequestToken()));
        // single below requires exactly one FORGOT_MY_PASSWORDV2 event for this organization.
        List<Long> events = ServerContext.jdbc().queryForList("select ev_id from evs where company_id = ?"
                + " and system_msg_type = 'FORGOT_MY_PASSWORDV2'", Long.class, birchwood.getId());
        EventService eventService = ServerContext.bean("eventService", EventService.class);
        // The recipients variable is read inside a transaction, and each entry has the form
        // login|device name.
        assertEquals(List.of("kai.w|Work Email"), ServerContext.inTransaction(() ->
                ((EventImpl) eventService.getEvent(single(events))).getListVariable("recipients")));
        assertEquals(AuthenticationResultType.UNKNOW_USER,
                authentication.requestPasswordReset("nobody", birchwood.getName()).getRequestResult());
    }

    /**
     * Reads the lock_out_counter column for a login in the shared organization, joining persons to
     * recipients to match on target_name.
     */
    private static int lockOutCounter(String login) {
        return ServerContext.jdbc().queryForObject("select p.lock_out_counter from persons p join recipients r"
                + " on r.recipient_id = p.person_id where r.org_id = ? and r.target_name = ?", Integer.class, org.getId(), login);
    }

    /**
     * Asserts that the list has exactly one element and returns it.
     */
    private static <T> T single(List<T> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }
}
