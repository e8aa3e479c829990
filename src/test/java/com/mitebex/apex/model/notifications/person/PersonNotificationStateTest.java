package com.mitebex.apex.model.notifications.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.RecordingAuditService;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Recipient;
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
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationState;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class PersonNotificationStateTest {

    /** A notification that records the events it is sent (parent and device notifications). */
    static class Recorder implements Notification {
        final long id;
        final List<NotificationEvent> events = new ArrayList<>();

        Recorder(long id) {
            this.id = id;
        }

        public long getId() { return id; }
        public Set<Notification> getChildren() { return new HashSet<>(); }
        public void process(NotificationEvent event) { events.add(event); }
        public NotificationCategory getCategory() { return NotificationCategory.DEVICE; }
        public com.mitebex.apex.model.event.Event getEvent() { return null; }

        List<NotificationEventStatus> statuses() {
            return events.stream().map(NotificationEvent::getStatus).collect(Collectors.toList());
        }
    }

    final RecordingAuditService auditService = new RecordingAuditService();
    final List<AuditEvent> audits = auditService.audits;
    final List<Long> clearedQueues = new ArrayList<>();
    final NotificationService service = new NotificationService() {
        public void delink(long e, long n, List<String> r, boolean a) { }
        public void delink(long e, long n, List<String> r, boolean a, ResponseChoiceAction c) { }
        public void delivered(long e, long n, List<String> r, NodeComponentContext c) { }
        public void deleteAllNotificationEvents(long id) { clearedQueues.add(id); }
        public DeviceNotification castToDeviceNotification(Notification n) { return null; }
        public LiveNotification getLiveNotificationById(long id) { return null; }
        public boolean orphanTeamNotifications(com.mitebex.apex.model.Team t) { return false; }
        public void saveOrUpdateSourceNotification(SourceNotification n) { }
        public int populateSourceRecipients(SourceNotification s) { return 0; }
        public void linkRecipientsForNotification(SourceNotification s, List<String> r) { }
        public void setDeviceFilterForNotification(SourceNotification s, List<String> d) { }
        public void evict(Object entity) { }
    };
    final NotificationEventContext context = new NotificationEventContext() {
        public NotificationService getNotificationService() { return service; }
        public AuditService getAuditService() { return auditService; }
        public NotificationFactory getNotificationFactory() { return new NotificationFactory(); }
        public void offer(NotificationEvent event) { }
    };
    final Recorder parent = new Recorder(1);
    final Recorder device = new Recorder(3);
    final Recorder escalationDevice = new Recorder(4);
    final EventImpl event = new EventImpl();

    PersonNotificationImpl notification(boolean withDevices) {
        event.setId(100);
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
        notification.setSourceNotification(new SourceNotification() {
            public long getId() { return 1; }
            public long getEventId() { return 100; }
            public Map<DeviceType, NotificationCommodity> getDeviceContent() { return Map.of(); }
            public Set<Notification> getChildren() { return Set.of(notification); }
            public void process(NotificationEvent sent) { }
            public NotificationCategory getCategory() { return NotificationCategory.SOURCE; }
            public com.mitebex.apex.model.event.Event getEvent() { return event; }
            public NotificationType getType() { return null; }
            public void setType(NotificationType type) { }
            public void setPriority(NotificationPriority priority) { }
            public void setState(SourceNotificationState state) { }
            public void setActive(boolean active) { }
            public boolean isDirect() { return true; }
            public boolean isConclusion() { return false; }
            public Collection<String> getTargetedRecipients() { return List.of(); }
            public List<Recipient> getFilteredRecipients() { return List.of(); }
        });
        if (withDevices) {
            notification.getChildren().add(device);
            notification.getChildren().add(escalationDevice);
            notification.getEscalationDeviceNotifications().add(escalationDevice);
        }
        return notification;
    }

    NotificationEvent send(PersonNotificationImpl notification, NotificationEventStatus status, String reply) {
        NotificationEvent sent = new NotificationEventImpl();
        sent.setContext(context);
        sent.setStatus(status);
        if (reply != null) {
            sent.getScriptObject().createStrVariable(NotificationVariable.REPLY.toString(), reply);
            sent.getScriptObject().createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(), "voice");
        }
        notification.process(sent);
        return sent;
    }

    List<AlarmPointAuditEventType> auditTypes() {
        return auditService.types();
    }

    @Test
    void publishEscalateAndRespondTravelThroughTheTree() {
        PersonNotificationImpl notification = notification(true);
        send(notification, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.PROCESSING, notification.getState());
        assertEquals(List.of(NotificationEventStatus.PUBLISH), device.statuses());
        assertTrue(escalationDevice.events.isEmpty());

        send(notification, NotificationEventStatus.ESCALATE, null);
        assertEquals(List.of(NotificationEventStatus.PUBLISH), escalationDevice.statuses());

        send(notification, NotificationEventStatus.RECEIVED_RESPONSE, "accept");
        assertEquals(DeliveryStatus.RESPONDED, notification.getDeliveryStatus());
        assertEquals(Contribution.POSITIVE, notification.getLastResponseContribution());
        assertEquals(DeviceType.VOICE, notification.getResponses().get(0).deviceType);
        assertEquals(List.of(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE,
                AlarmPointAuditEventType.PERSON_NOTIFICATION_PHONE_RESPONDED), auditTypes());
        assertEquals("POSITIVE", ((NotificationAuditEvent) audits.get(0)).getTokenMessage());
        NotificationEvent toParent = parent.events.get(0);
        assertEquals(NotificationEventStatus.RECEIVED_RESPONSE, toParent.getStatus());
        assertEquals("jsmith", toParent.getStringValue(NotificationVariable.PERSON_TARGET.toString()));
        assertEquals("Smith, John", toParent.getStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString()));

        send(notification, NotificationEventStatus.DELIVERED, null);
        assertEquals(PersonNotificationState.DELIVERED, notification.getState());
        assertEquals(List.of(2L), clearedQueues);
        assertEquals(NotificationEventStatus.DELIVERED, device.events.get(1).getStatus());
    }

    @Test
    void suspendedPublishWaitsForResumeAndNoDevicesMeansFailed() {
        PersonNotificationImpl notification = notification(true);
        send(notification, NotificationEventStatus.SUSPEND, null);
        send(notification, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.CREATED_SUSPEND, notification.getState());
        assertEquals("Created Suspend", notification.getState().getFormattedName());
        assertTrue(device.events.isEmpty());
        send(notification, NotificationEventStatus.RESUME, null);
        assertEquals(PersonNotificationState.PROCESSING, notification.getState());
        assertFalse(notification.isPublishOnActivate());
        assertEquals(List.of(NotificationEventStatus.PUBLISH), device.statuses());

        PersonNotificationImpl lonely = notification(false);
        send(lonely, NotificationEventStatus.PUBLISH, null);
        assertEquals(PersonNotificationState.DELIVERED, lonely.getState());
        assertEquals(DeliveryStatus.FAILED, lonely.getDeliveryStatus());
    }

    @Test
    void delinkedNotificationRefusesRequeueAndTerminatedEventRefusesResponses() {
        PersonNotificationImpl notification = notification(true);
        send(notification, NotificationEventStatus.PUBLISH, null);
        send(notification, NotificationEventStatus.DELINKED, null);
        assertEquals(PersonNotificationState.DELINKED, notification.getState());
        assertEquals(DeliveryStatus.CANCELLED, notification.getDeliveryStatus());
        assertFalse(notification.isActive());
        assertEquals(NotificationEventStatus.DELINKED, device.events.get(1).getStatus());
        send(notification, NotificationEventStatus.REQUEUE, null);
        assertEquals(List.of(AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION,
                AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE), auditTypes());

        audits.clear();
        PersonNotificationImpl late = notification(true);
        late.setState(PersonNotificationState.PROCESSING);
        event.setStatus(EventStatus.TERMINATED);
        send(late, NotificationEventStatus.RECEIVED_RESPONSE, "Accept");
        assertEquals(List.of(AlarmPointAuditEventType.NOTIFICATION_RESPONSE_DISABLED), auditTypes());
        assertTrue(parent.events.isEmpty());
    }
}
