/*
 * Exercises the device service end to end on the stored schema. Setup builds one organization for
 * the whole class and attaches it: a site with English, an Eastern time zone and a US country row,
 * plus an email device name and an SMS text-phone name. Each test makes its own person with a
 * random name, so per-person lists and counts see only that test's devices. Organization-wide
 * counts and queued messages are compared as differences from a baseline. Helpers create and save
 * email devices, or build unsaved text phones that tests either save or hand to validation.
 * Results are checked through the service and partly by direct SQL.
 */
package com.mitebex.apex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgPasswordPolicyImpl;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.domain.recipient.DeviceStatus;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Devices of persons through the server context on PostgreSQL: created, listed and found, validated, disabled and
 * deleted, searched and counted through the device service. Text phones are numbered with country codes, the
 * country of a new one being that of its owner's site.
 */
class DeviceServiceTest {

    private static DeviceService deviceService;
    private static PersonService personService;
    /**
     * Replaced in setup by the organization the attach call returns; later tests take their
     * organization id from that instance.
     */
    private static Organization org;
    private static Site site;
    /**
     * Both names are added to the organization before it is attached, so they are stored with it.
     */
    private static OrgDeviceName workEmail;
    private static OrgDeviceName sms;

    /**
     * Runs once before all tests. The country row is inserted by SQL first, because the site's
     * country is then read back through the locale DAO, in a transaction, by its id given as a
     * string.
     */
    @BeforeAll
    static void storeAnOrganizationWithDeviceNames() {
        deviceService = ServerContext.bean("deviceService", DeviceService.class);
        personService = ServerContext.bean("personService", PersonService.class);
        long countryId = ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        ServerContext.jdbc().update("insert into countries (country_id, name, country_code, dialing_code)"
                + " values (?, 'United States', 'US', '1')", countryId);
        LocaleDAO localeDAO = ServerContext.bean("localeDAO", LocaleDAO.class);

        org = new Organization();
        org.setName("Devices " + UUID.randomUUID());
        org.setStatus(OrganizationStatus.ACTIVE);
        org.setPasswordPolicy(new OrgPasswordPolicyImpl());
        // Language and time zone are both added to the organization and set on the site, so the
        // site refers to values the organization owns.
        OrgLanguage english = new OrgLanguage("English", "en", org);
        org.addOrgLanguage(english);
        OrgTimeZone eastern = new OrgTimeZone("Eastern", new TimeZone("America/New_York"), org);
        org.addOrgTimeZones(eastern);
        site = new Site();
        site.setName("Head office");
        site.setOrganization(org);
        site.setLanguage(english);
        site.setTimezone(eastern);
        site.setCountry(ServerContext.inTransaction(() -> localeDAO.getCountryById(Long.toString(countryId))));
        org.addSite(site);
        // Copied into a HashSet because the Set.of result is immutable and would reject any later
        // change to the quota set.
        org.setOrgQuotas(new HashSet<>(Set.of(new OrgQuota(QuotaType.MAX_USERS.toString(), 10))));
        workEmail = deviceName("Work Email", DeviceType.EMAIL);
        sms = deviceName("SMS", DeviceType.TEXT_PHONE);
        // The returned organization replaces the local one, so ids and names used by later queries
        // are those it carries after attaching.
        org = ServerContext.bean("organizationService", OrganizationService.class).attachOrganization(org);
    }

    /**
     * Links the name both ways, to the organization and from it. It must run while org is still
     * being built, before it is attached.
     */
    private static OrgDeviceName deviceName(String name, DeviceType type) {
        OrgDeviceName deviceName = new OrgDeviceName();
        deviceName.setName(name);
        deviceName.setType(type);
        deviceName.setOrganization(org);
        org.addDeviceName(deviceName);
        return deviceName;
    }

    /**
     * The random name is used as target name, external key and last name. Lookups by external key
     * and searches by last name therefore match this person alone. The person is saved through the
     * service call that skips the unique-credential check.
     */
    private static PersonImpl newPerson() {
        PersonImpl person = new PersonImpl();
        person.setOrganization(org);
        String name = "p" + UUID.randomUUID();
        person.setTargetName(name);
        person.setExternalKey(name);
        person.setFirstName("Dee");
        person.setLastName(name);
        person.setCurrentSite(site);
        personService.saveOrUpdateNoValidateUniqueCreds(person);
        return person;
    }

    private static Device newEmailDevice(PersonImpl owner) {
        // createEmailDevice returns the Device interface; the cast is needed to set details and
        // status.
        DeviceImpl email = (DeviceImpl) deviceService.createEmailDevice(owner, workEmail);
        // The address is the target name at a fixed mail domain; the listing test reads it back as
        // the device's description.
        email.setDetails(owner.getTargetName() + "@example.com");
        email.setStatus(DeviceStatus.ACTIVE);
        owner.addOwnedDevice(email);
        // The device is added to its owner before it is saved; the saved device is what callers
        // get back.
        return deviceService.saveOrUpdateDevice(email);
    }

    private static TextPhoneDevice textPhone(PersonImpl owner, String number) {
        // The country is never set here. A saved phone gets it from the owner's site, which the
        // listing test checks as US.
        TextPhoneDevice phone = (TextPhoneDevice) deviceService.createDevice(owner, DeviceType.TEXT_PHONE);
        phone.setDeviceName(sms);
        phone.setPhoneNumber(number);
        phone.setStatus(DeviceStatus.ACTIVE);
        owner.addOwnedDevice(phone);
        // Returned unsaved, so a test can save it itself or pass it to saveNewDevices for
        // validation.
        return phone;
    }

    @Test
    void anEmailAndATextPhoneDeviceAreCreatedForAPersonListedAndFoundByTheOwnersExternalKey() {
        PersonImpl owner = newPerson();
        Device email = newEmailDevice(owner);
        Device phone = deviceService.saveOrUpdateDevice(textPhone(owner, "4155550100"));

        // Listed in creation order: the email has sequence 0 and the phone sequence 1.
        List<Device> listed = new ArrayList<>(deviceService.getDevices(owner.getId()));
        assertEquals(List.of(email.getId(), phone.getId()), List.of(listed.get(0).getId(), listed.get(1).getId()));
        assertEquals(List.of(0, 1), List.of(listed.get(0).getSequence(), listed.get(1).getSequence()));
        assertEquals(owner.getTargetName() + "@example.com", listed.get(0).getDescription());
        // A new device is always reachable: its timeframe holds one rule, every day for 24 hours.
        assertEquals(1, ServerContext.jdbc().queryForObject("select count(*) from dvc_tf_rules r join dvc_tf t"
                + " on t.dvc_tf_id = r.dvc_tf_id where t.dvc_id = ?", Integer.class, phone.getId()));
        // Found by organization, device type and the owner's external key. The key is unique to
        // this test's person, so exactly one phone and one email match.
        TextPhoneDevice found = (TextPhoneDevice) deviceService.getDeviceByOrgExternalKey(org.getId(), DeviceType.TEXT_PHONE,
                owner.getExternalKey());
        assertEquals(phone.getId(), found.getId());
        assertEquals("4155550100", found.getPhoneNumber());
        // US comes from the owner's site, since the phone was given no country.
        assertEquals("US", found.getCountry());
        assertEquals(email.getId(), single(deviceService.getDevicesByOrgExternalKey(org.getId(), DeviceType.EMAIL,
                owner.getExternalKey())).getId());
    }

    @Test
    void aTextPhoneWithABadNumberIsRefusedByTheValidation() {
        PersonImpl owner = newPerson();
        // The test expects validation to refuse this number even with the country set to US.
        TextPhoneDevice phone = textPhone(owner, "0415-555");
        phone.setCountry("US");
        List<Device> devices = new ArrayList<>(List.of(phone));

        // The whole save must fail, and nothing may be stored: the person's device count stays 0.
        ValidationException refused = assertThrows(ValidationException.class,
                () -> deviceService.saveNewDevices(owner.getId(), devices));
        assertTrue(refused.getValidationResults().hasErrors());
        assertEquals(0, deviceService.getDeviceCount(owner));
    }

    @Test
    void devicesTestedWithoutADeviceValidationPanelGetTheirCodesQueuedAndAreValidatedWithThem() {
        PersonImpl owner = newPerson();
        Device email = newEmailDevice(owner);
        Device phone = deviceService.saveOrUpdateDevice(textPhone(owner, "4155550103"));
        // Baseline for this organization's queued messages; other tests add to the same count, so
        // only the change of two is asserted.
        int queued = queuedMessages();

        // No DEVICE_VALIDATION system panel is stored: the notification service queues each validation message.
        Map<String, String> templates = Map.of("SUBJECT", "Device test", "PAYLOAD", "%s: your code is %d",
                "ABBREVIATED", "%s %d");
        // The service takes the device id as a string.
        deviceService.testDevice(owner, Long.toString(email.getId()), templates);
        deviceService.testDevice(owner, Long.toString(phone.getId()), templates);
        assertEquals(queued + 2, queuedMessages());

        Device tested = deviceService.getDevice(email.getId());
        assertEquals(DeviceTestStatus.PENDING, tested.getTestStatus());
        // The email gets its real code, read back from the stored device, and the phone a wrong
        // one. validateDevices returns the ids that failed, here only the phone. The phone stays
        // PENDING, while the email becomes TESTED and its code is cleared.
        Collection<Long> failed = deviceService.validateDevices(Map.of(email.getId(),
                Integer.toString(tested.getValidationCode()), phone.getId(), "0000"));
        assertEquals(List.of(phone.getId()), new ArrayList<>(failed));
        Device validated = deviceService.getDevice(email.getId());
        assertEquals(DeviceTestStatus.TESTED, validated.getTestStatus());
        assertNull(validated.getValidationCode());
        assertEquals(DeviceTestStatus.PENDING, deviceService.getDevice(phone.getId()).getTestStatus());
    }

    @Test
    void aDeviceTestedWithADeviceValidationPanelIsSentAnApplicationMessageAndValidatedWithItsCode() {
        PersonImpl owner = newPerson();
        Device email = newEmailDevice(owner);
        // The applications event domain and a DEVICE_VALIDATION panel with presentation 7 make
        // testDevice store an event, which the query below finds by that presentation.
        ServerContext.insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", org.getId());
        long panel = ServerContext.insert("insert into system_message_panels (system_message_panel_id, type,"
                + " presentation_id) values (?, 'DEVICE_VALIDATION', 7)");
        int queued = queuedMessages();
        try {
            deviceService.testDevice(owner, Long.toString(email.getId()), Map.of("SUBJECT", "Device test",
                    "PAYLOAD", "%s: your code is %d", "ABBREVIATED", "%s %d"));
        } finally {
            // The panel is removed in finally, so a test that expects no such panel never sees it,
            // even if testDevice throws.
            ServerContext.jdbc().update("delete from system_message_panels where system_message_panel_id = ?", panel);
        }

        assertEquals(queued + 1, queuedMessages());
        long eventId = ServerContext.jdbc().queryForObject("select ev_id from evs where company_id = ? and"
                + " system_msg_type = 'DEVICE_VALIDATION' and presentation_id = 7", Long.class, org.getId());
        // The domain name, recipients and device-name filter are copied into a list inside the
        // transaction, and the asserts compare plain values.
        List<Object> sent = ServerContext.inTransaction(() -> {
            Event event = ServerContext.bean("eventService", EventService.class).getEvent(eventId);
            return List.of(event.getDomain().getName(), event.getListVariable("recipients"),
                    event.getEventMetadata().getDeviceNameFilter());
        });
        // Recipients take the form targetName|deviceName. The device-name filter is a JSON array
        // holding only the tested device's name.
        assertEquals(List.of("applications", List.of(owner.getTargetName() + "|Work Email"), "[\"Work Email\"]"), sent);
        Device tested = deviceService.getDevice(email.getId());
        // An empty result means no device failed: the code stored by the test run validates the
        // email.
        assertTrue(deviceService.validateDevices(Map.of(email.getId(), Integer.toString(tested.getValidationCode())))
                .isEmpty());
    }

    /** The node messages queued for this organization's events. */
    private static int queuedMessages() {
        // Counted by organization name, which the random suffix in setup keeps apart from other
        // runs.
        return ServerContext.jdbc().queryForObject("select count(*) from msgs where company_name = ?", Integer.class,
                org.getName());
    }

    /** The device service's delete first delinks the device's notifications (it has none here). */
    @Test
    void aDeviceIsDisabledAndThenDeleted() {
        PersonImpl owner = newPerson();
        Device email = newEmailDevice(owner);

        // Disabling sets the status to INACTIVE while the device can still be read.
        deviceService.disableDevice(email.getId());
        assertEquals(DeviceStatus.INACTIVE, ((DeviceImpl) deviceService.getDevice(email.getId())).getStatus());
        // The delete runs in a transaction that reads the device first. Afterwards the device no
        // longer lists, but its dvc row stays with deleted_id set to its own id, so the delete
        // only marks the row.
        ServerContext.inTransaction(() -> {
            deviceService.deleteDevice(deviceService.getDevice(email.getId()));
            return null;
        });
        assertTrue(deviceService.getDevices(owner.getId()).isEmpty());
        assertEquals(email.getId(), ServerContext.jdbc().queryForObject("select deleted_id from dvc where dvc_id = ?",
                Long.class, email.getId()));
    }

    @Test
    void aPageOfDevicesIsSearchedByOwnerAndDeviceCriteria() {
        PersonImpl owner = newPerson();
        Device email = newEmailDevice(owner);
        Device phone = deviceService.saveOrUpdateDevice(textPhone(owner, "4155550101"));
        // Matches by last name, which the random name makes unique to this test's person.
        SearchCriteria ownedByOwner = criteria("lastName", SearchType.EQUALS, owner.getLastName());

        // Only the organization, owner criteria, device criteria, page 1 and page size 10 are
        // given; the other arguments are null or false. The EMAIL type criterion leaves one of the
        // owner's two devices.
        DevicesPage page = deviceService.getPageOfDevices(null, org, ownedByOwner, criteria("type", SearchType.EQUALS,
                DeviceType.EMAIL), null, null, null, null, false, null, 1, 10, null, null);
        assertEquals(1, page.getTotal());
        assertEquals(email.getId(), single(page.getDevices()).getId());
        // Excluded devices are left out; sorted in reverse, one to a page.
        DevicesPage second = deviceService.getPageOfDevices(null, org, ownedByOwner, null, null,
                List.of(Long.toString(email.getId())), null, null, false, null, 1, 1, (first, other) -> 0, "REVERSE");
        // The second query excludes the email's id, given as a string, and passes a comparator
        // that ranks every pair equal. That leaves only the phone, on a single page of size one.
        assertEquals(1, second.getNumberOfPages());
        assertEquals(phone.getId(), single(second.getDevices()).getId());
    }

    @Test
    void theDeviceCountsOfAPersonAndOfAnOrganizationAreRead() {
        // Read before this test adds anything, because text phones from other tests also count for
        // the organization; the check is baseline plus one.
        int orgTextPhones = deviceService.getOrgDeviceCount(org, DeviceType.TEXT_PHONE);
        PersonImpl owner = newPerson();
        newEmailDevice(owner);
        newEmailDevice(owner);
        deviceService.saveOrUpdateDevice(textPhone(owner, "4155550102"));

        // Three devices in all, two of them email, one of them a text phone.
        assertEquals(3, deviceService.getDeviceCount(owner));
        assertEquals(2, deviceService.getUserDeviceCount(owner, DeviceType.EMAIL));
        assertEquals(orgTextPhones + 1, deviceService.getOrgDeviceCount(org, DeviceType.TEXT_PHONE));
    }

    /**
     * Wraps a single criterion of field, operator and value in Hibernate search criteria.
     */
    private static SearchCriteria criteria(String field, SearchType operator, Object value) {
        BasicSearchCriterionImpl criterion = new BasicSearchCriterionImpl();
        criterion.setSearchFieldName(field);
        criterion.setOperator(operator);
        criterion.setValue(value);
        SearchCriteria criteria = new HibernateSearchCriteriaImpl();
        criteria.addSearchCriterion(criterion);
        return criteria;
    }

    /**
     * Asserts there is exactly one item, then returns it.
     */
    private static <T> T single(Collection<T> items) {
        assertEquals(1, items.size());
        return items.iterator().next();
    }
}
