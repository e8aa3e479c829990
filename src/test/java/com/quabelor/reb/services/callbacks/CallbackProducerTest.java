package com.quabelor.reb.services.callbacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.quabelor.domain.recipient.TeamEscalationType;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.integrations.IntegrationDAO;
import com.quabelor.reb.services.callbacks.CallbackDAO.CacheKey;
import com.quabelor.reb.services.callbacks.CallbackDAO.EscalationDetails;
import com.quabelor.reb.services.callbacks.CallbackDAO.EscalationRecipient;
import com.quabelor.reb.services.callbacks.CallbackDAO.NotificationRecipientDetails;
import java.sql.Timestamp;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CallbackProducerTest {

    static final UUID CUSTOMER = UUID.fromString("00000000-0000-0000-0000-0000000000c1");
    static final UUID ACK = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
    static final UUID ANN = UUID.fromString("00000000-0000-0000-0000-00000000a001");
    static final UUID PHONE = UUID.fromString("00000000-0000-0000-0000-00000000d001");

    /** The producer's caches are shared by every instance, so one producer serves all tests. */
    static final CallbackProducer producer = new CallbackProducer();
    static final FakeCallbackDAO dao = new FakeCallbackDAO();
    static final Organization organization = new Organization();
    static final Map<Long, NotificationBase> notifications = new HashMap<>();
    static final List<Object[]> storedRecipients = new ArrayList<>();
    static FakeEvent event;

    @BeforeAll
    static void wire() {
        organization.setId(5);
        organization.setCustomerId(CUSTOMER);
        producer.setCallbackDAO(dao);
        producer.setEventDAO(new EventDAO() {
            public Event getEvent(long id) { return event; }
            public List<Event> getExpiredEvents(Timestamp expiryTime, boolean includesActive) { return List.of(); }
        });
        producer.setIntegrationDAO(new IntegrationDAO() {
            public boolean hasFlowDesigner(long integrationId) { return integrationId == 2; }
            public void purgeExpiredIntegrationTickets(int days) { }
            public void purgeExpiredIntegrationLogs(int days) { }
        });
        producer.setRecipientDAO(proxy(RecipientDAO.class, (p, m, a) -> null));
        producer.setNotificationDAO(proxy(NotificationDAO.class, (p, m, a) -> notifications.get(a[0])));
        producer.setSourceNotificationDAO(proxy(SourceNotificationDAO.class, (p, m, a) -> m.getName().equals("retrieveRecipientCount")
                ? (Object) storedRecipients.size()
                : storedRecipients.stream().limit((Integer) a[1]).collect(Collectors.toList())));
        producer.setPresentationService(new PresentationService() {
            public Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(Long id, Set<String> names) {
                return Map.of();
            }

            public Map<String, String> getExternalPropertyUUIDsFromPresentationId(Long id) {
                return Map.of();
            }

            public ResponseChoice getResponseChoiceByTextResponse(Event e, String text) {
                ResponseChoice choice = new ResponseChoice();
                choice.setId("00000000-0000-0000-0000-0000000000f0");
                if ("Acknowledge".equals(text)) {
                    choice.setResponseChoiceUuid(new GwtFriendlyUuid(ACK.toString()));
                }
                return choice;
            }

            public String getTextResponseForAuditByNotificationId(Notification notification, String text) {
                return text;
            }

            public boolean hasPostiveContribution(Event e) {
                return false;
            }
        });
    }

    /** The DAO with the few methods the producer calls, answered by the handler. */
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @BeforeEach
    void reset() {
        producer.clearCaches();
        producer.setRecipientLimit(20);
        dao.calls.clear();
        dao.callbacks.clear();
        notifications.clear();
        storedRecipients.clear();
        event = new FakeEvent(false, Arrays.asList("Ann", "bob", "carl", "dave"));
    }

    static NotificationAuditEvent audit(AlarmPointAuditEventType type, long notificationId) {
        NotificationAuditEvent audit = new NotificationAuditEvent(type, 100L, notificationId);
        audit.setPersonId(11L);
        return audit;
    }

    @Test
    void responseCallbacksGoOnlyToTheMatchingChoiceAndReadTheCaches() {
        dao.callbacks.put("response", Arrays.asList(new Callback(1, CallbackType.RESPONSE, ACK),
            new Callback(2, CallbackType.RESPONSE, UUID.randomUUID()), new Callback(3, CallbackType.RESPONSE, null)));
        NotificationAuditEvent audit = audit(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE, 40);
        audit.setDeviceId(21L);
        audit.setResponse("Acknowledge");

        List<IntegrationCallbackMessage> messages = producer.createIntegrationCallbackMessages(organization, audit);
        assertEquals(Arrays.asList(1L, 3L), messages.stream().map(IntegrationCallbackMessage::getIntegrationId)
            .collect(Collectors.toList()));
        Map<String, Object> payload = messages.get(0).getPayload();
        assertEquals("Acknowledge", payload.get("response"));
        assertEquals("Mobile Phone", payload.get("deviceName"));
        assertEquals(PHONE, payload.get("deviceUuid"));
        assertEquals(ANN, payload.get("deviceOwnerUuid"));
        assertEquals("ann", payload.get("recipient"));
        assertEquals("ann|Mobile Phone", ((DeviceReference) payload.get("device")).getTargetName());
        // Only the properties every integration may see: integration 1 is not a flow-designer one.
        assertEquals(List.of(Map.of("building", "B2")), payload.get("eventProperties"));
        assertNull(payload.get("flowTrace"));
        assertEquals(CUSTOMER, messages.get(0).getCustomerId());

        producer.createIntegrationCallbackMessages(organization, audit);
        assertEquals(1, dao.calls.stream().filter("callbacks"::equals).count());
        assertEquals(1, dao.calls.stream().filter("recipient 11"::equals).count());
    }

    @Test
    void eventStatusGoesToFlowDesignerIntegrationsWithEverything() {
        dao.callbacks.put("status", List.of(new Callback(2, CallbackType.STATUS, null)));
        ProcessAuditEvent audit = new ProcessAuditEvent(AlarmPointAuditEventType.EVENT_TERMINATED, 100L);
        audit.setLastActionUser("ann");

        IntegrationCallbackMessage message = producer.createIntegrationCallbackMessages(organization, audit).get(0);
        assertEquals(CallbackType.STATUS, message.getCallbackType());
        assertEquals("EVENT_TERMINATED", message.getPayload().get("status"));
        assertEquals("ann", ((PersonReference) message.getPayload().get("by")).getTargetName());
        assertEquals("trace-1", message.getPayload().get("flowTrace"));
        assertEquals(List.of(Map.of("building", "B2", "secret", "s3")), message.getPayload().get("eventProperties"));
        assertEquals(event, audit.getEvent());

        event = new FakeEvent(true, List.of());
        assertTrue(producer.createIntegrationCallbackMessages(organization, audit).isEmpty());
    }

    @Test
    void escalationNamesTheGroupTheTiersAndTheUser() {
        dao.callbacks.put("escalation", List.of(new Callback(1, CallbackType.ESCALATION, null)));
        NotificationAuditEvent audit = audit(AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS, 41);
        audit.setRecipientId(30);
        audit.setParentNotificationId(39);

        Map<String, Object> payload = producer.createIntegrationCallbackMessages(organization, audit).get(0).getPayload();
        assertEquals("ACTIVE", payload.get("escalationReason"));
        assertEquals(TeamEscalationType.Peer, payload.get("escalationType"));
        assertEquals("Ops", ((CallbackRecipient) payload.get("group")).getTargetName());
        assertEquals(List.of("carl"), names(payload.get("to")));
        assertEquals(List.of("bob"), names(payload.get("from")));
        assertEquals("ann", ((CallbackRecipient) payload.get("by")).getTargetName());

        // Without escalation details no message is made.
        assertTrue(producer.createIntegrationCallbackMessages(organization, audit(
            AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATE_BYPASS_SUCCESS, 42)).isEmpty());
    }

    @Test
    void failedSourceNotificationReportsStoredThenUnmatchedNamesUpToTheLimit() {
        dao.callbacks.put("targetedRecipientFailure", List.of(new Callback(1, CallbackType.TARGETEDRECIPIENTFAILURE, null)));
        notifications.put(50L, new FakeNotification(NotificationCategory.SOURCE));
        storedRecipients.add(new Object[] {ANN, "ann", "PERSON"});
        producer.setRecipientLimit(3);

        Map<String, Object> payload = producer.createIntegrationCallbackMessages(organization,
            audit(AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS, 50)).get(0).getPayload();
        assertEquals(List.of("ann", "bob", "carl"), names(payload.get("recipients")));
        assertEquals(4, payload.get("totalRecipients"));
        assertEquals(RecipientFailureTriggerType.INITIAL_EVENT, payload.get("trigger"));

        // With no stored recipients the event's names are cut to the limit, and so is the total.
        storedRecipients.clear();
        payload = producer.createIntegrationCallbackMessages(organization,
            audit(AlarmPointAuditEventType.SOURCE_NOTIFICATION_NO_RECIPIENTS, 50)).get(0).getPayload();
        assertEquals(List.of("Ann", "bob", "carl"), names(payload.get("recipients")));
        assertEquals(3, payload.get("totalRecipients"));

        notifications.put(51L, new FakeNotification(NotificationCategory.PERSON));
        NotificationAuditEvent personAudit = audit(AlarmPointAuditEventType.RECIPIENT_NOT_FOUND, 51);
        personAudit.setNotificationRecipientId(11L);
        personAudit.setAuditMessage("Escalation found no one");
        payload = producer.createIntegrationCallbackMessages(organization, personAudit).get(0).getPayload();
        assertEquals(List.of("ann"), names(payload.get("recipients")));
        assertEquals(RecipientFailureTriggerType.ESCALATION, payload.get("trigger"));
    }

    @SuppressWarnings("unchecked")
    static List<String> names(Object recipients) {
        return ((List<CallbackRecipient>) recipients).stream().map(CallbackRecipient::getTargetName).collect(Collectors.toList());
    }

    /** An event of Acme with the trace "trace-1" and its recipients as the "recipients" list variable. */
    static class FakeEvent extends EventImpl {
        FakeEvent(boolean preview, List<String> recipients) {
            setCompanyName("Acme");
            setFlowTrace("trace-1");
            getEventMetadata().setPreview(preview);
            getEventCommodity().addData("recipients", recipients);
        }
    }

    static class FakeNotification implements NotificationBase {
        final NotificationCategory category;

        FakeNotification(NotificationCategory category) {
            this.category = category;
        }

        public NotificationCategory getCategory() { return category; }
        public Event getEvent() { return event; }
    }

    static class FakeCallbackDAO implements CallbackDAO {
        final List<String> calls = new ArrayList<>();
        final Map<String, List<Callback>> callbacks = new HashMap<>();

        static NotificationRecipientDetails details(String category, UUID uuid, String name) {
            NotificationRecipientDetails details = new NotificationRecipientDetails();
            details.setCategory(category);
            details.setRecipientUuid(uuid);
            details.setRecipientName(name);
            return details;
        }

        public Map<String, List<Callback>> getEventCallbacks(CacheKey key) {
            calls.add("callbacks");
            return new HashMap<>(callbacks);
        }

        public List<Map<String, Pair<Boolean, Object>>> getEventProperties(CacheKey key) {
            return List.of(Map.of("building", Pair.of(true, "B2"), "secret", Pair.of(false, "s3")));
        }

        public Map<Long, NotificationRecipientDetails> getNotificationRecipient(CacheKey key) {
            calls.add("recipient " + key.getId());
            NotificationRecipientDetails phone = details("DEVICE", PHONE, "ann");
            phone.setDeviceName("Mobile Phone");
            phone.setDeviceId(21L);
            phone.setDeviceOwnerUuid(ANN);
            Map<Long, NotificationRecipientDetails> map = new HashMap<>();
            map.put(11L, details("PERSON", ANN, "ann"));
            map.put(21L, phone);
            return map;
        }

        public NotificationRecipientDetails getNotificationRecipientDevice(CacheKey key) {
            return null;
        }

        public NotificationRecipientDetails getTeamGroup(CacheKey key) {
            return key.getId() == 30 ? details("GROUP", UUID.randomUUID(), "Ops") : null;
        }

        public EscalationDetails getEscalationDetails(long notificationId) {
            return notificationId == 41 ? new EscalationDetails("Peer") : null;
        }

        public List<EscalationRecipient> getEscalationRecipients(long notificationId, long parentNotificationId) {
            return List.of(new EscalationRecipient("to", UUID.randomUUID(), "carl", "PERSON"),
                new EscalationRecipient("from", UUID.randomUUID(), "bob", "PERSON"));
        }

        public PersonReference getPersonFromTargetName(long orgId, String targetName) {
            PersonReference person = new PersonReference();
            person.setTargetName(targetName);
            return person;
        }
    }
}
