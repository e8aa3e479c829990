/*
 * Drives the notification service and the node's event runner against the stored schema. A shared
 * organization with two email device names is stored once. Each test makes persons with active
 * devices of chosen names, then either publishes an event's source notification to them or sends a
 * system message while a system panel is stored for the duration. It checks the notifications,
 * responses, audits and notified devices that result, mostly by reading rows back in transactions.
 * Notification events carry a context built in the test: audits are only recorded there, offer and
 * post do nothing, and the node id is 0.
 */
package com.mitebex.apex.server;

import static com.mitebex.apex.server.ServerContext.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.RecordingAuditService;
import com.mitebex.apex.component.broker.process.java.EventRunnerImpl;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.quabelor.domain.message.NotificationProperty;
import com.quabelor.domain.recipient.DeviceStatus;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.activityupdates.ActivityUpdatesService;

import java.util.ArrayList;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The notification jobs of the server context on PostgreSQL: an event's source notification published to persons
 * makes their person and device notifications, a response is recorded and read back, a recipient is delinked, the
 * event is terminated and expired notification events are deleted. The node that hands notification events their
 * context is outside the project; the tests give them one, whose audits are only kept.
 */
class NotificationJobsTest {

    private static NotificationService notificationService;
    private static EventService eventService;
    private static DeviceService deviceService;
    private static PersonService personService;
    /**
     * The event DAO bean, used here as a generic DAO to load entities by class and id.
     */
    private static GenericDAOImpl genericDAO;
    private static Organization org;
    private static OrgDeviceName workEmail;
    private static OrgDeviceName homeEmail;

    /**
     * A field of the test instance, so each test, with its own JUnit instance, gets its own
     * recorder.
     */
    private final RecordingAuditService auditService = new RecordingAuditService();
    /**
     * Every event built by event(...) carries this context. The notification service is the real
     * bean and a new NotificationFactory is made on each call. Audits go to the recorder, offer
     * and post ignore their argument, and the requeue threshold is 0.
     */
    private final NotificationEventContext context = new NotificationEventContext() {
        public NotificationService getNotificationService() { return notificationService; }
        public AuditService getAuditService() { return auditService; }
        public NotificationFactory getNotificationFactory() { return new NotificationFactory(); }
        public void offer(NotificationEvent event) { }
        public long getNodeId() { return 0; }
        public String getNodeName() { return null; }
        public int getRequeueThreshold() { return 0; }
        public void post(MessageBusMessage message) { }
    };

    @BeforeAll
    static void storeAnOrganizationWithEmailDeviceNames() {
        notificationService = ServerContext.bean("notificationService", NotificationService.class);
        eventService = ServerContext.bean("eventService", EventService.class);
        deviceService = ServerContext.bean("deviceService", DeviceService.class);
        personService = ServerContext.bean("personService", PersonService.class);
        genericDAO = ServerContext.bean("eventDAO", GenericDAOImpl.class);
        org = ServerContext.storeOrganization("Notifications", 100);
        // Two names of type EMAIL, so one person can own two email devices told apart by name.
        workEmail = deviceName(org, "Work Email", "EMAIL");
        homeEmail = deviceName(org, "Home Email", "EMAIL");
    }

    private static OrgDeviceName deviceName(Organization organization, String name, String type) {
        // The id placeholder is filled by insert, which returns that id. The row is then loaded as
        // an entity in a transaction.
        long id = insert("insert into org_dvc_names (org_dvc_name_id, org_id, name, dvc_type) values (?, ?, ?, ?)",
                organization.getId(), name, type);
        return ServerContext.inTransaction(() -> genericDAO.get(OrgDeviceName.class, id));
    }

    private static PersonImpl newPerson(OrgDeviceName... deviceNames) {
        return newPerson(org, deviceNames);
    }

    /** A person of the organization with an active device of each of the names, of the name's type. */
    private static PersonImpl newPerson(Organization organization, OrgDeviceName... deviceNames) {
        PersonImpl person = new PersonImpl();
        person.setOrganization(organization);
        String name = "n" + UUID.randomUUID();
        person.setTargetName(name);
        person.setFirstName("Nat");
        person.setLastName(name);
        // first() takes the lowest site of the organization's sorted set, so the organization must
        // have at least one site.
        person.setCurrentSite(organization.getSites().first());
        personService.saveOrUpdateNoValidateUniqueCreds(person);
        for (OrgDeviceName deviceName : deviceNames) {
            // The device class follows the name's type, so a VOICE name gives a voice device.
            // Details are still set to an email address.
            DeviceImpl device = (DeviceImpl) deviceService.createDevice(person, deviceName.getType());
            device.setDeviceName(deviceName);
            device.setDetails(name + "@example.com");
            device.setStatus(DeviceStatus.ACTIVE);
            person.addOwnedDevice(device);
            deviceService.saveOrUpdateDevice(device);
        }
        return person;
    }

    /**
     * An event of a new domain of the organization whose source notification is linked to the persons, given them as
     * recipients, performed and published; returns the source notification's id.
     */
    private long notify(PersonImpl... persons) {
        // A new domain with a random name on each call, so events from different tests never share
        // a domain.
        long domainId = insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, ?)", org.getId(),
                "domain " + UUID.randomUUID());
        // One transaction runs every step in order. The event is saved, then its source
        // notification is made, linked to the persons by target name, populated, and performed at
        // the current time. Publishing comes last, and it is what makes the person and device
        // notifications the tests read.
        return ServerContext.inTransaction(() -> {
            EventImpl event = new EventImpl();
            event.setDomain(genericDAO.get(EventDomainImpl.class, domainId));
            event.setDomainName(event.getDomain().getName());
            event.setCompanyId(org.getId());
            event.setCompanyName(org.getName());
            event.setIncidentId("T-" + UUID.randomUUID());
            eventService.saveOrUpdateEvent(event);
            SourceNotification source = eventService.createNotificationForEvent(event.getId());
            notificationService.linkRecipientsForNotification(source,
                    Stream.of(persons).map(PersonImpl::getTargetName).collect(Collectors.toList()));
            notificationService.populateSourceRecipients(source);
            notificationService.performNotification(source.getId(), new Date(), false);
            notificationService.processNotificationEvent(event(NotificationEventStatus.PUBLISH, source));
            return source.getId();
        });
    }

    /**
     * Builds an unsaved notification event with this test's context, the given status and target,
     * and the organization's name.
     */
    private NotificationEvent event(NotificationEventStatus status, Notification target) {
        NotificationEvent event = new NotificationEventImpl();
        event.setContext(context);
        event.setStatus(status);
        event.setTargetNotification(target);
        event.setCompanyName(org.getName());
        return event;
    }

    /**
     * Takes the first active person notification; callers use it where the person has one.
     */
    private static PersonNotification personNotification(PersonImpl person) {
        return ServerContext.inTransaction(() -> notificationService.getActivePersonNotifications(person).get(0));
    }

    private static DeviceNotification deviceNotification(Device device) {
        return ServerContext.inTransaction(() -> notificationService.getDeviceNotifications(device).iterator().next());
    }

    @Test
    void anEventForAPersonWithTwoDevicesCreatesAPersonNotificationAndDeviceNotifications() {
        PersonImpl pat = newPerson(workEmail, homeEmail);
        notify(pat);

        // The person notification is PROCESSING after publishing. Each of its device notifications
        // has a first child that is a live notification, QUEUED.
        List<Long> deviceIds = ServerContext.inTransaction(() -> {
            PersonNotification notification = notificationService.getActivePersonNotifications(pat).get(0);
            assertEquals(PersonNotificationState.PROCESSING, notification.getState());
            List<Long> devices = new ArrayList<>();
            for (Notification child : notification.getChildren()) {
                DeviceNotification device = (DeviceNotification) child;
                devices.add(device.getDevice().getId());
                LiveNotification live = (LiveNotification) device.getChildren().iterator().next();
                assertEquals(LiveNotificationState.QUEUED, live.getState());
            }
            return devices;
        });
        // Both lists are sorted before comparing, so the order the service returns them in does
        // not matter.
        assertEquals(deviceService.getDevices(pat.getId()).stream().map(Device::getId).sorted().collect(Collectors.toList()),
                deviceIds.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void aResponseIsRecordedAndReadBack() {
        PersonImpl pat = newPerson(workEmail);
        notify(pat);
        Device email = deviceService.getDevices(pat.getId()).iterator().next();

        ServerContext.inTransaction(() -> {
            // A response event aimed at the device notification of the person's only device.
            NotificationEvent reply = event(NotificationEventStatus.RECEIVED_RESPONSE,
                    notificationService.getDeviceNotifications(email).iterator().next());
            // The reply text and the device type are set as string variables on the event's script
            // object.
            reply.getScriptObject().createStrVariable(NotificationVariable.REPLY.toString(), "Accept");
            reply.getScriptObject().createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(), "EMAIL");
            return notificationService.processNotificationEvent(reply);
        });

        DeviceNotification device = deviceNotification(email);
        assertEquals("Accept", ServerContext.inTransaction(() -> notificationService.getLastResponseFromUser(device)));
        // Found with lower-case 'accept', though 'Accept' was recorded; 'decline' is not found.
        assertTrue(notificationService.hasResponse(device.getEventId(), pat.getId(), "accept"));
        assertFalse(notificationService.hasResponse(device.getEventId(), pat.getId(), "decline"));
    }

    /** A reply given through the service is audited as the text of the event's presentation choice it matches. */
    @Test
    void anInjectedResponseIsAuditedAsTheTextOfTheChoiceItMatches() {
        PersonImpl pat = newPerson(workEmail);
        notify(pat);
        DeviceNotification device = deviceNotification(deviceService.getDevices(pat.getId()).iterator().next());
        // A new presentation id from the sequence is set on the event. Its one POSITIVE choice, at
        // index 0, has the English text On My Way.
        long presentation = ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        ServerContext.jdbc().update("update evs set presentation_id = ? where ev_id = ?", presentation, device.getEventId());
        String choice = UUID.randomUUID().toString();
        ServerContext.jdbc().update("insert into presentation_response_choices (response_choice_uuid, presentation_id, idx,"
                + " contribution) values (?, ?, 0, 'POSITIVE')", choice, presentation);
        ServerContext.jdbc().update("insert into presentation_response_choice_texts (response_choice_uuid, language_code,"
                + " text_response) values (?, 'en', 'On My Way')", choice);

        // 'on my way' matches the choice text apart from case and is audited as On My Way. 'later'
        // matches no choice and is audited as given; the query orders audits by id, so the order
        // is that of the calls.
        notificationService.injectResponseMessage(device.getId(), NotificationEventStatus.RECEIVED_RESPONSE, "on my way",
                null, pat, DeviceType.EMAIL);
        notificationService.injectResponseMessage(device.getId(), NotificationEventStatus.RECEIVED_RESPONSE, "later",
                null, pat, DeviceType.EMAIL);

        assertEquals(List.of("On My Way", "later"), ServerContext.jdbc().queryForList("select response from audit_evs_all"
                + " where ntfn_id = ? and ap_audit_ev_type = 'NOTIFICATION_RESPONSE_INJECTED' order by audit_ev_id",
                String.class, device.getId()));
    }

    @Test
    void delinkingAnotherRecipientLeavesTheResponder() {
        PersonImpl pat = newPerson(workEmail);
        PersonImpl lee = newPerson(workEmail);
        // One event notifies both persons; its source notification's id is kept for the delink
        // call.
        long source = notify(pat, lee);
        PersonNotification pats = personNotification(pat);

        ServerContext.inTransaction(() -> {
            // Delinks everyone except the first person. The call is given that person's
            // notification, event and id, the source notification and this test's context.
            notificationService.delinkAllExcept(List.of(pat.getTargetName()), pats.getId(), pats.getEventId(),
                    notificationService.getSourceNotification(source), context, pat.getId(), pat.getTargetName());
            return null;
        });

        assertFalse(notificationService.isPersonDelinked(personNotification(pat).getId()));
        assertTrue(ServerContext.inTransaction(() -> notificationService.getActivePersonNotifications(lee)).isEmpty());
        Device leesEmail = deviceService.getDevices(lee.getId()).iterator().next();
        // The other person's device notification is completed, and that person has no active
        // person notification left.
        assertTrue(deviceNotification(leesEmail).isCompleted());
    }

    @Test
    void terminatingTheEventEndsItsNotifications() {
        PersonImpl pat = newPerson(workEmail);
        notify(pat);
        long eventId = personNotification(pat).getEventId();

        ServerContext.inTransaction(() -> {
            // Terminated at once with this test's context; REB_SYS is passed as given.
            notificationService.terminateEventNow(context, eventService.getEvent(eventId), "REB_SYS");
            return null;
        });

        assertEquals("TERMINATED", ServerContext.jdbc().queryForObject("select status from evs where ev_id = ?",
                String.class, eventId));
        // No notification of the event stays active, and its source notifications report
        // completed.
        assertEquals(0, ServerContext.jdbc().queryForObject("select count(*) from ntfns where ev_id = ? and is_active",
                Integer.class, eventId));
        assertTrue(ServerContext.inTransaction(() ->
                notificationService.sourceNotificationsCompleted(eventService.getEvent(eventId))));
        // The EVENT_TERMINATED audit is found as a row in audit_evs_all for this event and
        // organization.
        assertEquals(1, ServerContext.jdbc().queryForObject("select count(*) from audit_evs_all where ev_id = ? and "
                + "ap_audit_ev_type = 'EVENT_TERMINATED' and org_id = ?", Integer.class, eventId, org.getId()));
    }

    @Test
    void expiredNotificationEventsAreDeleted() {
        PersonImpl pat = newPerson(workEmail);
        notify(pat);
        PersonNotification notification = personNotification(pat);
        // One day in milliseconds, kept long so the products below cannot overflow int.
        long day = 24L * 60 * 60 * 1000;
        NotificationEventImpl expired = (NotificationEventImpl) event(NotificationEventStatus.ESCALATE, notification);
        // Target dates two days back and one day ahead. The cutoff of one day back lies between
        // them, so only the first event is deleted.
        expired.setTargetDate(new Date(System.currentTimeMillis() - 2 * day));
        NotificationEventImpl due = (NotificationEventImpl) event(NotificationEventStatus.ESCALATE, notification);
        due.setTargetDate(new Date(System.currentTimeMillis() + day));
        // Both events are saved so that the delete runs on stored rows.
        notificationService.saveOrUpdateNotificationEvent(expired);
        notificationService.saveOrUpdateNotificationEvent(due);

        notificationService.deleteExpiredNotificationEvents(new Date(System.currentTimeMillis() - day));

        assertNull(notificationService.getNotificationEvent(expired.getId()));
        assertNotNull(notificationService.getNotificationEvent(due.getId()));
    }

    /** A subscription of the subscription domain for the person, on email devices, to events of the site. */
    private static long subscription(long subscriptionDomainId, PersonImpl person, String site) {
        // The site also serves as the subscription's name. The person is its owner and its only
        // recipient, on EMAIL devices, with a single site criterion.
        long id = insert("insert into subs (sub_id, name, owner_id, sub_dmn_id) values (?, ?, ?, ?)", site,
                person.getId(), subscriptionDomainId);
        ServerContext.jdbc().update("insert into sub_recipients (sub_id, recipient_id) values (?, ?)", id, person.getId());
        ServerContext.jdbc().update("insert into sub_dvc_types (sub_id, dvc_type) values (?, 'EMAIL')", id);
        ServerContext.jdbc().update("insert into sub_criteria (sub_id, predicate_name, value) values (?, 'site', ?)",
                id, site);
        return id;
    }

    /**
     * The node's event runner on the context's services; the node hands in its event timeout scheduler (here noting
     * the events) and the relevance engine's activity updates (here none).
     */
    private static EventRunnerImpl runner(List<Long> timeouts) {
        EventRunnerImpl runner = new EventRunnerImpl();
        runner.setOrganizationService(ServerContext.bean("organizationService", OrganizationService.class));
        runner.setAuditService(ServerContext.bean("auditService", AuditService.class));
        runner.setEventService(eventService);
        runner.setNotificationService(notificationService);
        runner.setSubscriptionService(ServerContext.bean("subscriptionService", SubscriptionService.class));
        runner.setCompanyConstantService(ServerContext.bean("companyConstantService", CompanyConstantService.class));
        runner.setPresentationService(ServerContext.bean("presentationService", PresentationService.class));
        // Scheduling a timeout only records the event's id in the caller's list.
        runner.setEventTimeoutScheduler(event -> timeouts.add(event.getId()));
        // Returns no initiation targets and no device filter names for any presentation.
        runner.setActivityUpdatesService(new ActivityUpdatesService() {
            public Collection<String> retrieveInitiationTargets(Long presentationId) { return List.of(); }
            public List<String> retrieveDeviveFilterNames(Long presentationId) { return List.of(); }
        });
        return runner;
    }

    /** Stores the system panel of the type (one text property) while the work runs. */
    private static void withPanel(String type, Executable work) throws Throwable {
        // Presentation 8, with one TEXT section item at index 0 named :tempReplacementV2:start.
        long panel = insert("insert into system_message_panels (system_message_panel_id, type, presentation_id)"
                + " values (?, ?, 8)", type);
        ServerContext.jdbc().update("insert into system_panel_section_items (system_message_panel_id, section_idx, idx,"
                + " property_name, property_base_type) values (?, 0, 0, ':tempReplacementV2:start', 'TEXT')", panel);
        // Cleanup sits in finally, so a failing or throwing task still leaves no panel for a later
        // test of the same type; items are deleted before the panel they name.
        try {
            work.execute();
        } finally {
            ServerContext.jdbc().update("delete from system_panel_section_items where system_message_panel_id = ?", panel);
            ServerContext.jdbc().update("delete from system_message_panels where system_message_panel_id = ?", panel);
        }
    }

    /**
     * The temporary replacement's system message, run by the node's event runner, notifies the replacement; its
     * presentation has a positive response choice, so the notification's performance is tracked.
     */
    @Test
    void aTemporaryReplacementMessageNotifiesTheReplacement() throws Throwable {
        PersonImpl pat = newPerson(workEmail);
        PersonImpl lee = newPerson(workEmail);
        // The applications domain has to exist for the message to be sent, as the next test shows.
        insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", org.getId());
        // A POSITIVE choice on presentation 8, the one withPanel stores; with it the request is
        // marked to track performance.
        ServerContext.jdbc().update("insert into presentation_response_choices (response_choice_uuid, presentation_id, idx,"
                + " contribution) values (?, 8, 0, 'POSITIVE')", UUID.randomUUID().toString());
        // Sent by the first person to the second as replacement, with the times given as strings
        // and Ops as the last text argument.
        withPanel("TEMP_REPLACE_V2", () ->
                notificationService.sendTemporaryReplacement(pat, lee, "09:00", "17:00", "08:00", "Ops", pat));

        // The stored event is found by organization, the sender's target name and the message
        // type.
        long eventId = ServerContext.jdbc().queryForObject("select ev_id from evs where company_id = ? and sender = ?"
                + " and system_msg_type = 'TEMP_REPLACE_V2'", Long.class, org.getId(), pat.getTargetName());
        // Only the left part of the runner's result, the notification requests, is used; the
        // timeout list is thrown away.
        List<NotificationProperty> requests = ServerContext.inTransaction(() ->
                runner(new ArrayList<>()).run(eventService.getEvent(eventId)).getLeft());
        assertEquals(List.of(lee.getId()), Arrays.asList(requests.get(0).getRecipientIds()));
        assertTrue(requests.get(0).isTrackPerformance());
    }

    /** Without the "applications" event domain in use, the temporary replacement is refused. */
    @Test
    void aTemporaryReplacementNeedsTheApplicationsDomain() throws Throwable {
        // A person never saved, in an organization with no applications domain. The send must
        // throw ValidationException while the panel is stored.
        PersonImpl vacationer = new PersonImpl();
        vacationer.setOrganization(ServerContext.storeOrganization("No applications", 10));
        vacationer.setTargetName("vic");
        vacationer.setFirstName("Vic");
        vacationer.setLastName("Vance");
        withPanel("TEMP_REPLACE_V2", () -> assertThrows(ValidationException.class, () ->
                notificationService.sendTemporaryReplacement(vacationer, vacationer, "09:00", "17:00", "08:00", "Ops",
                        vacationer)));
    }

    /** The organization's SYSTEM application of the name, with one message panel (presentation 9); returns its id. */
    private static long systemApplication(String name) {
        // insert fills the id placeholder and returns it. The panel gets presentation 9 and a
        // random uuid, and its message_panel_handling row sets only the panel id.
        long application = insert("insert into application (application_id, org_id, name, type) values (?, ?, ?, 'SYSTEM')",
                org.getId(), name);
        long panel = insert("insert into message_panel (message_panel_id, uuid, application_id, presentation_id)"
                + " values (?, ?, ?, 9)", UUID.randomUUID().toString(), application);
        ServerContext.jdbc().update("insert into message_panel_handling (message_panel_id) values (?)", panel);
        return application;
    }

    /**
     * Runs the stored event through the node's event runner and publishes the source notifications it makes, as the
     * node does; returns the ids of the devices notified.
     */
    private List<Long> devicesNotified(long eventId) {
        return ServerContext.inTransaction(() -> {
            List<Long> devices = new ArrayList<>();
            // Each request names a source notification, which is published as the node would. The
            // device ids are then gathered from the published tree: person notifications under the
            // source, device notifications under each person.
            for (NotificationProperty request : runner(new ArrayList<>()).run(eventService.getEvent(eventId)).getLeft()) {
                SourceNotification source = notificationService.getSourceNotification(request.getSourceNotificationId());
                notificationService.processNotificationEvent(event(NotificationEventStatus.PUBLISH, source));
                for (Notification person : source.getChildren()) {
                    for (Notification device : person.getChildren()) {
                        devices.add(((DeviceNotification) device).getDevice().getId());
                    }
                }
            }
            return devices;
        });
    }

    /**
     * Ids of the owner's devices whose name equals the given name; an empty list if none has it.
     */
    private static List<Long> deviceIds(PersonImpl owner, OrgDeviceName name) {
        return ServerContext.inTransaction(() -> deviceService.getDevices(owner.getId()).stream()
                .filter(device -> device.getName().equals(name.getName())).map(Device::getId).collect(Collectors.toList()));
    }

    /** An on-call reminder addressed to a device of each shift member notifies those devices alone. */
    @Test
    void anOncallReminderNotifiesTheNamedDeviceOfEachShiftMember() throws Throwable {
        PersonImpl pat = newPerson(workEmail, homeEmail);
        PersonImpl lee = newPerson(workEmail, homeEmail);
        insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", org.getId());
        // One shift property, for the organization and the first person, with 0 and 1 passed as
        // given. The map names Work Email for the first person and Home Email for the second. So
        // of their four devices, only one device each is expected; the send itself must return
        // true.
        withPanel("ON_CALL_START_SHIFT", () -> assertTrue(notificationService.sendOncallReminderNotification(
                List.of(new OncallShiftNotificationProperties(org.getId(), pat.getId(), 0, 1)),
                Map.of(pat.getId(), List.of("Work Email"), lee.getId(), List.of("Home Email")))));

        // The event is found as the one the first person sent of type ON_CALL_START_SHIFT.
        long eventId = ServerContext.jdbc().queryForObject("select ev_id from evs where company_id = ? and sender = ?"
                + " and system_msg_type = 'ON_CALL_START_SHIFT'", Long.class, org.getId(), pat.getTargetName());
        List<Long> expected = new ArrayList<>(deviceIds(pat, workEmail));
        expected.addAll(deviceIds(lee, homeEmail));
        assertEquals(expected.stream().sorted().collect(Collectors.toList()),
                devicesNotified(eventId).stream().sorted().collect(Collectors.toList()));
    }

    /** The phone recording call-out's message rings the person's voice device alone. */
    @Test
    void aPhoneRecordingCallOutNotifiesTheVoiceDevice() {
        // A VOICE name added to the shared organization for this test only.
        OrgDeviceName officePhone = deviceName(org, "Office Phone", "VOICE");
        PersonImpl pat = newPerson(workEmail, officePhone);
        insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", org.getId());
        systemApplication("Voice Recording Notifications");
        long phone = deviceIds(pat, officePhone).get(0);

        // Only the person, the voice device's id and the organization are given; the other
        // arguments are null or false. It returns the stored event's id.
        long eventId = notificationService.initiatePhoneRecordingCallOut(pat, phone, null, null, false, org.getId(), null,
                false, false, null);

        // Only the voice device is notified, though the person also owns an email device.
        assertEquals(List.of(phone), devicesNotified(eventId));
    }

    /**
     * A supervisor's temporary replacement message goes to the supervisor's e-mail devices; in an organization with no
     * e-mail device name its device filter selects none, and no device is notified.
     */
    @Test
    void aTemporaryReplacementToASupervisorNotifiesOnlyTheSupervisorsEmailDevices() throws Throwable {
        // A separate organization whose only device name at first is a VOICE name, so the shared
        // organization's email names do not apply.
        Organization branch = ServerContext.storeOrganization("Branch", 10);
        insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", branch.getId());
        OrgDeviceName officePhone = deviceName(branch, "Office Phone", "VOICE");
        PersonImpl vic = newPerson(branch);
        PersonImpl lee = newPerson(branch);
        PersonImpl sue = newPerson(branch, officePhone);
        // The first supervisor owns only a voice device, and the organization has no email name,
        // so no device is notified.
        assertEquals(List.of(), devicesNotified(sendTemporaryReplacementToSupervisor(vic, lee, sue)));

        // Once an email name exists, a supervisor holding both kinds of device is notified on the
        // email device alone.
        OrgDeviceName email = deviceName(branch, "Work Email", "EMAIL");
        PersonImpl sam = newPerson(branch, officePhone, email);
        assertEquals(deviceIds(sam, email), devicesNotified(sendTemporaryReplacementToSupervisor(vic, lee, sam)));
    }

    /** Sends the temporary replacement's message to the supervisor; returns the event stored. */
    private static long sendTemporaryReplacementToSupervisor(PersonImpl vacationer, PersonImpl replacement,
            PersonImpl supervisor) throws Throwable {
        withPanel("TEMP_REPLACE_SUP_V2", () -> notificationService.sendTemporaryReplacementToSupervisor(vacationer,
                replacement, supervisor, "09:00", "17:00", "08:00", "Ops", vacationer));
        // Picks the highest event id of this type in the organization, the one just sent, since
        // the branch test sends two.
        return ServerContext.jdbc().queryForObject("select max(ev_id) from evs where company_id = ?"
                + " and system_msg_type = 'TEMP_REPLACE_SUP_V2'", Long.class, vacationer.getOrganization().getId());
    }

    /** A reply to an ended event is answered on the replying device through the organization's error response panel. */
    @Test
    void anErrorResponseGoesToTheReplyingDeviceThroughTheErrorResponsePanel() {
        PersonImpl pat = newPerson(workEmail);
        long application = systemApplication("Error Response Notifications");
        // The application gets subject and message TEXT properties, at indexes 0 and 1.
        ServerContext.jdbc().update("insert into application_properties (application_id, idx, property_name,"
                + " property_base_type) values (?, 0, 'subject', 'TEXT'), (?, 1, 'message', 'TEXT')", application, application);

        ServerContext.inTransaction(() -> {
            Device email = deviceService.getDevices(pat.getId()).iterator().next();
            // Answers the reply Accept on the given device, with 42 passed as given; Too late
            // becomes the English message variable.
            notificationService.injectErrorResponse("Event ended", "Too late", 42, email, "Accept", org.getId());
            return null;
        });

        // Found by the sender and presentation 9, the presentation that systemApplication gives
        // its panel.
        long eventId = ServerContext.jdbc().queryForObject("select ev_id from evs where company_id = ? and sender = ?"
                + " and presentation_id = 9", Long.class, org.getId(), pat.getTargetName());
        List<Object> sent = ServerContext.inTransaction(() -> {
            EventImpl event = (EventImpl) eventService.getEvent(eventId);
            return List.of(event.getListVariable("recipients"), event.getEventMetadata().getDeviceNameFilter(),
                    event.getVariable("xAppProp_Lang_message#en"));
        });
        // The error goes to the replying device alone, named as targetName|Work Email and in the
        // device-name filter.
        assertEquals(List.of(List.of(pat.getTargetName() + "|Work Email"), "[\"Work Email\"]", "Too late"), sent);
    }

    /**
     * The node's event runner, given the context's services, takes an application event to the subscriptions whose
     * criteria it matches, on the devices that the subscription's types and its domain's form allow.
     */
    @Test
    void anEventRunMakesSubscriptionNotificationsForTheMatchingSubscriptions() {
        PersonImpl pat = newPerson(workEmail, homeEmail);
        long domainId = insert("insert into ev_dmns (ev_dmn_id, org_id, name) values (?, ?, 'applications')", org.getId());
        // The subscription domain Outages, on the applications domain. It has a sub_dmn_dvc_suprsd
        // row for Work Email, and EMAIL is enabled as a device type of the organization.
        long outages = insert("insert into sub_dmn (sub_dmn_id, org_id, ev_dmn_id, name) values (?, ?, ?, 'Outages')",
                org.getId(), domainId);
        ServerContext.jdbc().update("insert into sub_dmn_dvc_suprsd (sub_dmn_id, org_dvc_name_id) values (?, ?)", outages,
                workEmail.getId());
        ServerContext.jdbc().update("insert into org_dvc_types (org_id, dvc_type) values (?, 'EMAIL')", org.getId());
        // Two subscriptions of the person, for London and Paris. The event below carries site
        // london in lower case, and only the London subscription is matched.
        long london = subscription(outages, pat, "London");
        subscription(outages, pat, "Paris");
        List<Long> timeouts = new ArrayList<>();
        EventRunnerImpl runner = runner(timeouts);

        Pair<List<NotificationProperty>, List<Pair<Instant, List<NotificationProperty>>>> requests =
                ServerContext.inTransaction(() -> {
                    EventImpl event = new EventImpl();
                    event.setDomain(genericDAO.get(EventDomainImpl.class, domainId));
                    event.setDomainName("applications");
                    event.setCompanyId(org.getId());
                    event.setCompanyName(org.getName());
                    event.setIncidentId("T-" + UUID.randomUUID());
                    // The site datum the subscriptions' criteria are matched against.
                    event.getEventCommodity().addData("site", "london");
                    eventService.saveOrUpdateEvent(event);
                    // The event is saved and run in the same transaction; the runner returns the
                    // requests to send now on the left.
                    return runner.run(event);
                });

        NotificationProperty request = requests.getLeft().get(0);
        assertEquals(1, requests.getLeft().size());
        assertEquals(List.of(pat.getId()), Arrays.asList(request.getRecipientIds()));
        // One timeout was scheduled for the run, as recorded by the runner's scheduler.
        assertEquals(1, timeouts.size());
        // The request's source notification belongs to the London subscription.
        assertEquals(london, ServerContext.jdbc().queryForObject("select sub_id from ntfns where ntfn_id = ?",
                Long.class, request.getSourceNotificationId()));
        // Its device filter names Work Email alone, though the person also owns a Home Email
        // device.
        assertEquals(List.of("Work Email"), ServerContext.jdbc().queryForList(
                "select dvc_name from sns_dvc_filters where ntfn_id = ?", String.class, request.getSourceNotificationId()));
    }
}
