/*
 * Drives a person notification through its states by feeding it notification events and watching
 * what it passes to its parent and device children, what it audits and which event queues it
 * clears. Recorder notifications act as the parent and the devices and keep every event they
 * receive, the notification service is a proxy that only logs deleteAllNotificationEvents, and the
 * event context links these to a recording audit service. Each test builds a notification with
 * notification(), then calls send() in the order the states require, since each event is handled
 * in the state left by the earlier ones.
 */
package com.mitebex.apex.model.notifications.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.RecordingAuditService;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class PersonNotificationStateTest {

    /** A notification that records the events it is sent (parent and device notifications). */
    static class Recorder implements Notification {
        /**
         * The id is all getId reports; events keeps every event given to process, in arrival
         * order.
         */
        final long id;
        final List<NotificationEvent> events = new ArrayList<>();

        Recorder(long id) {
            this.id = id;
        }

        public long getId() { return id; }
        /**
         * A new empty set on every call, so a recorder has no children to pass events on to.
         */
        public Set<Notification> getChildren() { return new HashSet<>(); }
        public void process(NotificationEvent event) { events.add(event); }
        /**
         * Every recorder reports the device category, whatever role it plays in the test.
         */
        public NotificationCategory getCategory() { return NotificationCategory.DEVICE; }
        public com.mitebex.apex.model.event.Event getEvent() { return null; }
        public long getEventId() { return 0; }
        public Notification getParent() { return null; }
        public Set<Notification> getChildrenRecursive() { return new HashSet<>(); }
        public java.util.Date getCreationDate() { return null; }
        public boolean isCompleted() { return false; }
        public boolean isRecipientNotification() { return false; }
        public void setType(com.mitebex.apex.model.notifications.NotificationType type) { }
        public boolean isSubscription() { return false; }
        public boolean isConclusion() { return false; }
        public boolean isInitiationOrConclusion() { return false; }
        public void setSubscriptionId(Long id) { }
        public void setOneWaySubscription(Boolean oneWay) { }

        /**
         * Statuses of the recorded events in arrival order, ready to compare with List.of.
         */
        List<NotificationEventStatus> statuses() {
            return events.stream().map(NotificationEvent::getStatus).collect(Collectors.toList());
        }
    }

    final RecordingAuditService auditService = new RecordingAuditService();
    /**
     * The recording service's own list; the third test clears it between its two scenarios.
     */
    final List<AuditEvent> audits = auditService.audits;
    final List<Long> clearedQueues = new ArrayList<>();
    /** Records the queues cleared; the other methods the notifications call do nothing. */
    final NotificationService service = proxy(NotificationService.class, (p, m, a) -> {
        // The first argument is the notification id whose events are deleted, assumed to be passed
        // as a Long.
        if (m.getName().equals("deleteAllNotificationEvents")) {
            clearedQueues.add((Long) a[0]);
        }
        return null;
    });
    /**
     * Every event sent in the tests carries this context, which hands the notification the logging
     * service, the audit recorder and a new factory on each call.
     */
    final NotificationEventContext context = new NotificationEventContext() {
        public NotificationService getNotificationService() { return service; }
        public AuditService getAuditService() { return auditService; }
        public NotificationFactory getNotificationFactory() { return new NotificationFactory(); }
        // offer and post discard what they get, so only the recorders' process calls show what the
        // notification passed on.
        public void offer(NotificationEvent event) { }
        public long getNodeId() { return 0; }
        public String getNodeName() { return null; }
        public int getRequeueThreshold() { return 0; }
        public void post(MessageBusMessage message) { }
    };
    /**
     * Ids 1, 3 and 4 differ from the notification's own id 2, which is the id expected in the
     * cleared-queue list.
     */
    final Recorder parent = new Recorder(1);
    final Recorder device = new Recorder(3);
    final Recorder escalationDevice = new Recorder(4);
    final EventImpl event = new EventImpl();

    PersonNotificationImpl notification(boolean withDevices) {
        // The event is an instance field, so a second notification in the same test shares it and
        // any status set on it.
        event.setId(100);
        // A single response choice, Accept, with a POSITIVE contribution; the lower-case reply
        // accept sent later is expected to match it.
        event.getEventMetadata().setResponseChoices("[{\"value\":\"Accept\",\"contribution\":\"POSITIVE\"}]");
        PersonImpl person = new PersonImpl();
        person.setId(7);
        person.setTargetName("jsmith");
        person.setFirstName("John");
        person.setLastName("Smith");
        PersonNotificationImpl notification = new PersonNotificationImpl();
        notification.setId(2);
        notification.setEvent(event);
        notification.setPerson(person);
        notification.setParent(parent);
        // The source notification is a proxy answering from this map by method name, null for any
        // name not listed; it names this notification as its child and shares the event.
        Map<String, Object> answers = Map.of("getId", 1L, "getEventId", 100L, "getDeviceContent", Map.of(),
                "getChildren", Set.of(notification), "getCategory", NotificationCategory.SOURCE, "getEvent", event);
        notification.setSourceNotification(proxy(SourceNotification.class, (p, m, a) -> answers.get(m.getName())));
        if (withDevices) {
            // Both devices become children, and only escalationDevice is also registered for
            // escalation.
            notification.getChildren().add(device);
            notification.getChildren().add(escalationDevice);
            notification.getEscalationDeviceNotifications().add(escalationDevice);
        }
        return notification;
    }

    /**
     * Each event gets the shared context and the given status; a non-null reply also sets the
     * REPLY variable and a voice device classification, which the response test reads back as
     * DeviceType.VOICE.
     */
    NotificationEvent send(PersonNotificationImpl notification, NotificationEventStatus status, String reply) {
        NotificationEvent sent = new NotificationEventImpl();
        sent.setContext(context);
        sent.setStatus(status);
        if (reply != null) {
            sent.getScriptObject().createStrVariable(NotificationVariable.REPLY.toString(), reply);
            sent.getScriptObject().createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(), "voice");
        }
        // The assertions right after send rely on the notification acting on the event within this
        // call.
        notification.process(sent);
        return sent;
    }

    /** An instance of the interface answering by the handler (the test calls no other methods). */
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Proxy.newProxyInstance returns an Object, so the cast checks it against the interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    List<AlarmPointAuditEventType> auditTypes() {
        return auditService.types();
    }

    @Test
    void publishEscalateAndRespondTravelThroughTheTree() {
        PersonNotificationImpl notification = notification(true);
        // PUBLISH moves the notification to PROCESSING and reaches only the plain device; the
        // escalation device gets nothing yet.
        send(notification, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.PROCESSING, notification.getState());
        assertEquals(List.of(NotificationEventStatus.PUBLISH), device.statuses());
        assertTrue(escalationDevice.events.isEmpty());

        // ESCALATE is passed to the escalation device as a PUBLISH.
        send(notification, NotificationEventStatus.ESCALATE, null);
        assertEquals(List.of(NotificationEventStatus.PUBLISH), escalationDevice.statuses());

        // The reply is expected to count as a response with a POSITIVE contribution and the voice
        // device type.
        send(notification, NotificationEventStatus.RECEIVED_RESPONSE, "accept");
        assertEquals(DeliveryStatus.RESPONDED, notification.getDeliveryStatus());
        assertEquals(Contribution.POSITIVE, notification.getLastResponseContribution());
        assertEquals(DeviceType.VOICE, notification.getResponses().get(0).deviceType);
        // Two audits follow in this order, the first carrying the contribution name as its token
        // message.
        assertEquals(List.of(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE,
                AlarmPointAuditEventType.PERSON_NOTIFICATION_PHONE_RESPONDED), auditTypes());
        assertEquals("POSITIVE", ((NotificationAuditEvent) audits.get(0)).getTokenMessage());
        // The response goes up to the parent as RECEIVED_RESPONSE, with the person's target name
        // and full name written as Last, First.
        NotificationEvent toParent = parent.events.get(0);
        assertEquals(NotificationEventStatus.RECEIVED_RESPONSE, toParent.getStatus());
        assertEquals("jsmith", toParent.getStringValue(NotificationVariable.PERSON_TARGET.toString()));
        assertEquals("Smith, John", toParent.getStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString()));

        // DELIVERED ends processing: the state changes, the queue of notification 2 is cleared
        // once and the device gets DELIVERED as its second event.
        send(notification, NotificationEventStatus.DELIVERED, null);
        assertEquals(PersonNotificationState.DELIVERED, notification.getState());
        assertEquals(List.of(2L), clearedQueues);
        assertEquals(NotificationEventStatus.DELIVERED, device.events.get(1).getStatus());
    }

    @Test
    void suspendedPublishWaitsForResumeAndNoDevicesMeansFailed() {
        PersonNotificationImpl notification = notification(true);
        // After SUSPEND a PUBLISH is held back: the state is CREATED_SUSPEND and the devices
        // receive nothing.
        send(notification, NotificationEventStatus.SUSPEND, null);
        send(notification, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.CREATED_SUSPEND, notification.getState());
        assertEquals("Created Suspend", notification.getState().getFormattedName());
        assertTrue(device.events.isEmpty());
        // RESUME carries out the held publish: processing starts, the publish flag is cleared and
        // the device receives a single PUBLISH.
        send(notification, NotificationEventStatus.RESUME, null);
        assertEquals(PersonNotificationState.PROCESSING, notification.getState());
        assertFalse(notification.isPublishOnActivate());
        assertEquals(List.of(NotificationEventStatus.PUBLISH), device.statuses());

        // With no device children, PUBLISH has nothing to deliver to, so the notification ends
        // DELIVERED with a FAILED delivery status.
        PersonNotificationImpl lonely = notification(false);
        send(lonely, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.DELIVERED, lonely.getState());
        assertEquals(DeliveryStatus.FAILED, lonely.getDeliveryStatus());
    }

    @Test
    void delinkedNotificationRefusesRequeueAndTerminatedEventRefusesResponses() {
        PersonNotificationImpl notification = notification(true);
        send(notification, NotificationEventStatus.PUBLISH, null);
        // DELINKED cancels: state and delivery status change, the notification is no longer active
        // and the device gets DELINKED after its PUBLISH.
        send(notification, NotificationEventStatus.DELINKED, null);
        assertEquals(PersonNotificationState.DELINKED, notification.getState());
        assertEquals(DeliveryStatus.CANCELLED, notification.getDeliveryStatus());
        assertFalse(notification.isActive());
        assertEquals(NotificationEventStatus.DELINKED, device.events.get(1).getStatus());
        // A later REQUEUE is refused and audited after the delink audit.
        send(notification, NotificationEventStatus.REQUEUE, null);
        assertEquals(List.of(AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION,
                AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE), auditTypes());

        // Clearing the audits separates the second scenario, while the parent recorder and the
        // event stay shared.
        audits.clear();
        PersonNotificationImpl late = notification(true);
        // The state is set straight to PROCESSING, and terminating the shared event is what makes
        // the response be refused.
        late.setState(PersonNotificationState.PROCESSING);
        event.setStatus(EventStatus.TERMINATED);
        send(late, NotificationEventStatus.RECEIVED_RESPONSE, "Accept");
        assertEquals(List.of(AlarmPointAuditEventType.NOTIFICATION_RESPONSE_DISABLED), auditTypes());
        // The parent is shared, so the empty list shows that neither this response nor the
        // delinked notification above sent anything up.
        assertTrue(parent.events.isEmpty());
    }
}
