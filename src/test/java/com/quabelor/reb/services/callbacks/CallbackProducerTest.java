/*
 * Integration tests of the callback producer bean, run inside a server context with a database.
 * storeAPersonWithADeviceAndIntegrations runs once and stores the shared fixtures: an
 * organization, the person ann with an active email device named Mobile Phone, and three
 * integrations, one of them marked as flow designer. Each test stores its own event with
 * storeEvent, links integrations to it with registerCallback and builds an audit event. It then
 * calls createIntegrationCallbackMessages inside a transaction and checks which integrations
 * receive a message and what each payload holds. The tests share the static fixtures, so they add
 * new events rather than change the stored person, device or integrations.
 */
package com.quabelor.reb.services.callbacks;

import static com.mitebex.apex.server.ServerContext.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.server.ServerContext;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.domain.recipient.DeviceStatus;
import com.quabelor.domain.recipient.RecipientCategory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The context's callback producer on PostgreSQL: the callbacks integrations registered on an event, the event's
 * property sets, the response choices of its presentation, and the recipients notified and those named come from the
 * database.
 */
class CallbackProducerTest {

    /**
     * Fixed response choice ids, so the presentation rows, the callback registrations and the
     * assertions all refer to the same choices.
     */
    static final UUID ACK = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
    static final UUID DECLINE = UUID.fromString("00000000-0000-0000-0000-0000000000d1");

    static CallbackProducer producer;
    static Organization organization;
    static PersonImpl ann;
    static DeviceImpl phone;
    static long plainIntegration;
    static long flowDesignerIntegration;
    static long otherIntegration;

    @BeforeAll
    static void storeAPersonWithADeviceAndIntegrations() {
        // The producer is taken from the context as a bean, so it runs with the server's own
        // wiring rather than one built in the test.
        producer = ServerContext.bean("callbackProducer", CallbackProducer.class);

        organization = ServerContext.storeOrganization("Callbacks", 10);
        PersonService personService = ServerContext.bean("personService", PersonService.class);
        DeviceService deviceService = ServerContext.bean("deviceService", DeviceService.class);
        ann = new PersonImpl();
        ann.setOrganization(organization);
        ann.setTargetName("ann" + UUID.randomUUID());
        ann.setFirstName("Ann");
        ann.setLastName("Able");
        ann.setCurrentSite(organization.getSites().first());
        personService.saveOrUpdateNoValidateUniqueCreds(ann);
        // As used here, insert fills the leading placeholder with the new row's id and returns
        // that id, and the organization id fills the second placeholder. The name has type EMAIL
        // to match the email device created with it, and the payload checks expect its display
        // name, Mobile Phone.
        long mobilePhone = insert("insert into org_dvc_names (org_dvc_name_id, org_id, name, dvc_type)"
                + " values (?, ?, 'Mobile Phone', 'EMAIL')", organization.getId());
        // Creating and saving the device share one transaction. The saved device is kept because
        // later assertions read its id and UUID.
        phone = ServerContext.inTransaction(() -> {
            DeviceImpl device = (DeviceImpl) deviceService.createEmailDevice(ann,
                    ServerContext.bean("eventDAO", GenericDAOImpl.class).get(OrgDeviceName.class, mobilePhone));
            device.setDetails("ann@example.com");
            device.setStatus(DeviceStatus.ACTIVE);
            return (DeviceImpl) deviceService.saveOrUpdateDevice(device);
        });

        // plainIntegration and otherIntegration keep the default flags, and only
        // flowDesignerIntegration has is_flow_designer set. The tests use this difference to check
        // which properties and callbacks each integration receives.
        plainIntegration = insert("insert into integrations (integration_id) values (?)");
        flowDesignerIntegration = insert("insert into integrations (integration_id, is_flow_designer) values (?, true)");
        otherIntegration = insert("insert into integrations (integration_id) values (?)");
    }

    /** An event of the organization with the trace "trace-1", its recipients and a property set, one property shared. */
    static EventImpl storeEvent(boolean preview, List<String> recipients) {
        // The event is saved in its own transaction, so its id exists before the property rows
        // that reference it are inserted.
        EventImpl event = ServerContext.inTransaction(() -> {
            EventImpl stored = new EventImpl();
            stored.setCompanyId(organization.getId());
            stored.setCompanyName(organization.getName());
            stored.setIncidentId("C-" + UUID.randomUUID());
            stored.setFlowTrace("trace-1");
            // The status test uses the preview flag to show that a preview event yields no status
            // message.
            stored.getEventMetadata().setPreview(preview);
            // The named recipients are stored as event data; the source-notification test passes a
            // name that matches no stored person.
            stored.getEventCommodity().addData("recipients", recipients);
            ServerContext.bean("eventService", EventService.class).saveOrUpdateEvent(stored);
            return stored;
        });
        // One property set at index 0 holds two properties. Only building is shared, which is why
        // the plain integration's payload shows building alone.
        ServerContext.jdbc().update("insert into ev_property_values (ev_id, set_idx, idx, name, is_shared, value)"
                + " values (?, 0, 0, 'building', true, 'B2'), (?, 0, 1, 'secret', false, 's3')", event.getId(), event.getId());
        return event;
    }

    static void registerCallback(EventImpl event, long integrationId, CallbackType type, UUID responseChoice) {
        // responseChoice may be null for a callback tied to no choice. The callback type is stored
        // by its enum name.
        insert("insert into ev_callbacks (ev_callback_id, ev_id, integration_id, callback_type, response_choice_uuid)"
                + " values (?, ?, ?, ?, ?)", event.getId(), integrationId, type.name(), responseChoice);
    }

    /**
     * Short alias for ServerContext.inTransaction, through which each producer call in the tests
     * runs.
     */
    static <T> T inTransaction(Supplier<T> work) {
        return ServerContext.inTransaction(work);
    }

    @Test
    void responseCallbacksGoOnlyToTheMatchingChoiceWithTheDeviceAndItsOwner() {
        EventImpl event = storeEvent(false, List.of());
        // Takes a fresh id from the shared sequence for the presentation, then links the event to
        // it directly in SQL.
        long presentation = ServerContext.jdbc().queryForObject("select nextval('hibernate_sequence')", Long.class);
        ServerContext.jdbc().update("update evs set presentation_id = ? where ev_id = ?", presentation, event.getId());
        // Two choices at positions 0 and 1. Their English texts, Acknowledge and Decline, are what
        // the audit's response text is compared against.
        ServerContext.jdbc().update("insert into presentation_response_choices (response_choice_uuid, presentation_id, idx)"
                + " values (?, ?, 0), (?, ?, 1)", ACK.toString(), presentation, DECLINE.toString(), presentation);
        ServerContext.jdbc().update("insert into presentation_response_choice_texts (response_choice_uuid, language_code,"
                + " text_response) values (?, 'en', 'Acknowledge'), (?, 'en', 'Decline')", ACK.toString(), DECLINE.toString());
        // Plain is registered for ACK, flow designer for a random choice that no one answers, and
        // other for no choice at all.
        registerCallback(event, plainIntegration, CallbackType.RESPONSE, ACK);
        registerCallback(event, flowDesignerIntegration, CallbackType.RESPONSE, UUID.randomUUID());
        registerCallback(event, otherIntegration, CallbackType.RESPONSE, null);
        NotificationAuditEvent audit = new NotificationAuditEvent(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE,
                event.getId(), 40);
        audit.setPersonId(ann.getId());
        audit.setDeviceId(phone.getId());
        audit.setResponse("Acknowledge");

        List<IntegrationCallbackMessage> messages = inTransaction(() ->
                producer.createIntegrationCallbackMessages(organization, audit));
        // Plain receives a message because Acknowledge is ACK's text, and other receives one
        // because its callback names no choice. The flow designer integration's choice does not
        // match.
        assertEquals(List.of(plainIntegration, otherIntegration),
                messages.stream().map(IntegrationCallbackMessage::getIntegrationId).collect(Collectors.toList()));
        Map<String, Object> payload = messages.get(0).getPayload();
        assertEquals("Acknowledge", payload.get("response"));
        assertEquals("Mobile Phone", payload.get("deviceName"));
        assertEquals(phone.getUUID(), payload.get("deviceUuid"));
        assertEquals(ann.getUUID(), payload.get("deviceOwnerUuid"));
        assertEquals(ann.getTargetName(), payload.get("recipient"));
        // The device reference's target name joins the owner's target name and the device name
        // with a bar.
        assertEquals(ann.getTargetName() + "|Mobile Phone", ((DeviceReference) payload.get("device")).getTargetName());
        // Only the properties every integration may see: the plain integration is not a flow-designer one.
        assertEquals(List.of(Map.of("building", "B2")), payload.get("eventProperties"));
        // Unlike the flow designer message in the status test, this message carries no flow trace,
        // although the event has one.
        assertNull(payload.get("flowTrace"));
        assertEquals(organization.getCustomerId(), messages.get(0).getCustomerId());

        // With a response other than ACK's text, only the callback that names no choice remains.
        audit.setResponse("decline");
        assertEquals(List.of(otherIntegration), inTransaction(() -> producer.createIntegrationCallbackMessages(organization,
                audit)).stream().map(IntegrationCallbackMessage::getIntegrationId).collect(Collectors.toList()));
    }

    @Test
    void eventStatusGoesToFlowDesignerIntegrationsWithEverything() {
        EventImpl event = storeEvent(false, List.of());
        // Only the flow designer integration is registered, and only for status callbacks.
        registerCallback(event, flowDesignerIntegration, CallbackType.STATUS, null);
        ProcessAuditEvent audit = new ProcessAuditEvent(AlarmPointAuditEventType.EVENT_TERMINATED, event.getId());
        // The last action user's target name resolves to ann, whose first name appears under the
        // by key of the payload.
        audit.setLastActionUser(ann.getTargetName());

        IntegrationCallbackMessage message = inTransaction(() -> producer.createIntegrationCallbackMessages(organization, audit))
                .get(0);
        assertEquals(CallbackType.STATUS, message.getCallbackType());
        assertEquals("EVENT_TERMINATED", message.getPayload().get("status"));
        assertEquals("Ann", ((PersonReference) message.getPayload().get("by")).getFirstName());
        assertEquals("trace-1", message.getPayload().get("flowTrace"));
        // Both properties, secret included, reach the flow designer integration.
        assertEquals(List.of(Map.of("building", "B2", "secret", "s3")), message.getPayload().get("eventProperties"));

        // The same registration on a preview event yields no message at all.
        EventImpl preview = storeEvent(true, List.of());
        registerCallback(preview, flowDesignerIntegration, CallbackType.STATUS, null);
        assertTrue(inTransaction(() -> producer.createIntegrationCallbackMessages(organization,
                new ProcessAuditEvent(AlarmPointAuditEventType.EVENT_TERMINATED, preview.getId()))).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void failedSourceNotificationReportsStoredThenUnmatchedNames() {
        // bob is stored as a person, unlike carl, but is never added to the notification.
        PersonImpl bob = new PersonImpl();
        bob.setOrganization(organization);
        bob.setTargetName("bob");
        bob.setFirstName("Bob");
        bob.setLastName("Named");
        ServerContext.bean("personService", PersonService.class).saveOrUpdateNoValidateUniqueCreds(bob);
        EventImpl event = storeEvent(false, List.of(ann.getTargetName(), "bob", "carl"));
        registerCallback(event, plainIntegration, CallbackType.TARGETEDRECIPIENTFAILURE, null);
        // The notification is created and given ann as its only recipient in one transaction. Its
        // id is the source the audit event refers to.
        long source = inTransaction(() -> {
            SourceNotification notification = ServerContext.bean("eventService", EventService.class)
                    .createNotificationForEvent(event.getId());
            notification.addRecipient(ServerContext.bean("personService", PersonService.class).getPerson(ann.getId()));
            return notification.getId();
        });

        Map<String, Object> payload = inTransaction(() -> producer.createIntegrationCallbackMessages(organization,
                new NotificationAuditEvent(AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS, event.getId(), source)))
                .get(0).getPayload();
        // The order follows the event's recipients list, whether a name was notified, belongs to a
        // stored person or matches no one.
        assertEquals(List.of(ann.getTargetName(), "bob", "carl"), names(payload.get("recipients")));
        // Named but not notified, bob is reported as the stored recipient he is.
        CallbackRecipient named = ((List<CallbackRecipient>) payload.get("recipients")).get(1);
        assertEquals(RecipientCategory.PERSON, named.getRecipientType());
        assertEquals(bob.getUUID(), named.getId());
        // The total counts all three named recipients, including carl, who matches no stored
        // person.
        assertEquals(3, payload.get("totalRecipients"));
        // The trigger is INITIAL_EVENT for this notification, which was created straight from the
        // event.
        assertEquals(RecipientFailureTriggerType.INITIAL_EVENT, payload.get("trigger"));
    }

    @SuppressWarnings("unchecked")
    static List<String> names(Object recipients) {
        // Casts the payload value and keeps only the target names, in their original order.
        return ((List<CallbackRecipient>) recipients).stream().map(CallbackRecipient::getTargetName).collect(Collectors.toList());
    }
}
