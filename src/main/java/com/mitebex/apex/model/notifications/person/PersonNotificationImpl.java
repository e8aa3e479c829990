/*
 * Models one person's place in the notification tree: its children are device notifications, and
 * it keeps delivery flags, the response history and per-device-type content. process does no work
 * of its own but sends each event status to the matching method of the current
 * PersonNotificationState, which may move it to another state through setState. The other public
 * methods supply the pieces of that handling: publish marks the attempt and lists the children,
 * escalateMemberNotifications publishes held-back devices, populateDeviceContent copies content
 * from the source notification, and determineResponseContribution maps a reply onto the event's
 * response choices.
 */
package com.mitebex.apex.model.notifications.person;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A person notification; it hands each event to its state. */
public class PersonNotificationImpl extends AbstractNotificationImpl implements PersonNotification {

    private static final long serialVersionUID = 1L;

    /**
     * Starts in CREATED; process hands every event to this object, and isCompleted reads it to
     * report DELINKED or RECIPIENT_DELETED as done.
     */
    private PersonNotificationState state = PersonNotificationState.CREATED;
    private DeliveryStatus deliveryStatus;
    private Person person;
    /**
     * Kept apart from person: getRecipient falls back to person when this is null, while
     * getRecipientId and getIntendedRecipient read only this field and give 0 or null without it.
     */
    private Recipient recipient;
    private SourceNotification sourceNotification;
    /**
     * Insertion-ordered, so escalateMemberNotifications publishes the held-back device
     * notifications in the order they were added, and an equal notification added twice is held
     * once.
     */
    private final Set<Notification> escalationDeviceNotifications = new LinkedHashSet<Notification>();
    /**
     * Keyed by device type; populateDeviceContent copies entries in from the source notification
     * and getContent looks them up, giving null for a type without content.
     */
    private final Map<DeviceType, NotificationCommodity> content = new HashMap<DeviceType, NotificationCommodity>();
    /**
     * addNotificationResponse appends to it, so earlier replies stay listed in arrival order;
     * getResponses returns this list itself, not a copy.
     */
    private final List<NotificationResponse> responses = new ArrayList<NotificationResponse>();
    private boolean escalateOnActivate;
    private boolean publishOnActivate;
    private boolean delivered;
    private boolean attempted;
    /**
     * isInitiationOrConclusion is true when either this flag or conclusion is set.
     */
    private boolean initiation;
    private boolean conclusion;
    private String lastResponseValue;
    private Date lastResponseReceived;
    private Contribution lastResponseContribution;
    private Device deviceOnlyDevice;
    /**
     * No method of this class changes escalationLevel or numberOfAttemptsMade, so their getters
     * return the stored values, 0 by default.
     */
    private int escalationLevel;
    private int numberOfAttemptsMade;

    /** A response received from the person. */
    public static class NotificationResponse {
        public final String reply;
        public final Date received;
        public final DeviceType deviceType;
        public final Contribution contribution;

        NotificationResponse(String reply, Date received, DeviceType deviceType, Contribution contribution) {
            this.reply = reply;
            this.received = received;
            this.deviceType = deviceType;
            this.contribution = contribution;
        }
    }

    /** A response choice of the event, as its metadata lists them in JSON. */
    private static class ResponseChoice {
        /**
         * Gson fills these fields by name from each JSON object, so the keys must be value and
         * contribution; a missing contribution key leaves it null.
         */
        String value;
        Contribution contribution;
    }

    @Override
    public void process(NotificationEvent notificationEvent) {
        NotificationEventStatus status = notificationEvent.getStatus();
        // Each status has its own state method, and a status without a case, such as TIMED_OUT,
        // goes to processDefault; a null status makes the switch throw NullPointerException.
        switch (status) {
            case PUBLISH: state.processPublish(this, notificationEvent); break;
            case ESCALATE: state.processEscalate(this, notificationEvent); break;
            case SUSPEND: state.processSuspend(this, notificationEvent); break;
            case RESUME: state.processResume(this, notificationEvent); break;
            case REQUEUE: state.processRequeue(this, notificationEvent); break;
            case DELINKED: state.processDelinked(this, notificationEvent); break;
            case DELIVERED: state.processDelivered(this, notificationEvent); break;
            case DELIVERY_FAILURE: state.processDeliveryFailure(this, notificationEvent); break;
            case SUCCESSFUL_DELIVERY: state.processSuccessfulDelivery(this, notificationEvent); break;
            case RECEIVED_RESPONSE: state.processReceivedResponse(this, notificationEvent); break;
            case PHONE_DELIVERY: state.processPhoneDelivery(this, notificationEvent); break;
            default: state.processDefault(this, notificationEvent);
        }
    }

    @Override
    public Set<Notification> publish(NotificationEvent notificationEvent) {
        // The person is marked as attempted before returning, even when there are no children to
        // publish.
        attempted = true;
        // Returns a copy, so adding to or removing from the returned set leaves the children
        // untouched; with no children the set is empty.
        return new LinkedHashSet<Notification>(getChildren());
    }

    @Override
    public void escalateMemberNotifications(NotificationEvent notificationEvent) {
        NotificationEventContext context = notificationEvent.getContext();
        // Each held-back device notification gets its own PUBLISH event from the context's
        // factory, dated now with this notification as origin, and processes it at once instead of
        // being queued through offer. For a DeviceNotificationImpl each call adds one live
        // notification, so escalating twice creates two attempts per device. A null context throws
        // NullPointerException.
        for (Notification device : escalationDeviceNotifications) {
            device.process(context.getNotificationFactory().createNotificationEvent(
                    this, device, context, NotificationEventStatus.PUBLISH, new Date()));
        }
    }

    @Override
    public void populateDeviceContent(NotificationEventContext context) {
        // Without a source notification the content map stays as it is.
        if (sourceNotification != null) {
            // putAll overwrites the entry for any device type the source also supplies and keeps
            // the others.
            content.putAll(sourceNotification.getDeviceContent());
        }
    }

    @Override
    public NotificationCommodity getContent(DeviceType deviceType) {
        return content.get(deviceType);
    }

    @Override
    public Contribution determineResponseContribution(NotificationEventContext context, String reply) {
        // Null when there is no event or its metadata lists no response choices, and either case
        // returns null below.
        String choices = getEvent() == null ? null : getEvent().getEventMetadata().getResponseChoices();
        if (choices == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic List<ResponseChoice> type that
        // erasure would otherwise lose, so Gson builds ResponseChoice objects rather than maps.
        List<ResponseChoice> list = new Gson().fromJson(choices, new TypeToken<List<ResponseChoice>>() { }.getType());
        for (ResponseChoice choice : list) {
            // The first choice whose value matches the reply, ignoring case, wins: with choices
            // "Yes" and then "yes", a reply of "YES" returns the first one's contribution. A null
            // reply throws NullPointerException here, and no match falls through to null.
            if (reply.equalsIgnoreCase(choice.value)) {
                return choice.contribution;
            }
        }
        return null;
    }

    @Override
    public void addNotificationResponse(String reply, Date received, DeviceType deviceType, Contribution contribution) {
        responses.add(new NotificationResponse(reply, received, deviceType, contribution));
    }

    public List<NotificationResponse> getResponses() {
        return responses;
    }

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.PERSON;
    }

    @Override
    public PersonNotificationState getState() {
        return state;
    }

    @Override
    public void setState(PersonNotificationState state) {
        this.state = state;
    }

    @Override
    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    @Override
    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    @Override
    public Iterator<Notification> getChildrenIterator() {
        // Iterates getChildren() directly, whereas publish copies the children first.
        return getChildren().iterator();
    }

    @Override
    public Set<Notification> getEscalationDeviceNotifications() {
        // Returns the field itself, so callers hold back a device notification by adding it to
        // this set.
        return escalationDeviceNotifications;
    }

    @Override
    public Recipient getRecipient() {
        // Falls back to person when no separate recipient is set; with both null the result is
        // null.
        return recipient != null ? recipient : person;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    @Override
    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public SourceNotification getSourceNotification() {
        return sourceNotification;
    }

    public void setSourceNotification(SourceNotification sourceNotification) {
        this.sourceNotification = sourceNotification;
    }

    @Override
    public boolean isEscalateOnActivate() {
        return escalateOnActivate;
    }

    @Override
    public void setEscalateOnActivate(boolean escalateOnActivate) {
        this.escalateOnActivate = escalateOnActivate;
    }

    @Override
    public boolean isPublishOnActivate() {
        return publishOnActivate;
    }

    @Override
    public void setPublishOnActivate(boolean publishOnActivate) {
        this.publishOnActivate = publishOnActivate;
    }

    public boolean isDelivered() {
        return delivered;
    }

    @Override
    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isAttempted() {
        return attempted;
    }

    @Override
    public void setAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    @Override
    public boolean isConclusion() {
        return conclusion;
    }

    public void setConclusion(boolean conclusion) {
        this.conclusion = conclusion;
    }

    public void setInitiation(boolean initiation) {
        this.initiation = initiation;
    }

    @Override
    public boolean isInitiationOrConclusion() {
        return initiation || conclusion;
    }

    @Override
    public String getLastResponseValue() {
        return lastResponseValue;
    }

    @Override
    public void setLastResponseValue(String lastResponseValue) {
        this.lastResponseValue = lastResponseValue;
    }

    @Override
    public void setLastResponseReceived(Date lastResponseReceived) {
        this.lastResponseReceived = lastResponseReceived;
    }

    public Contribution getLastResponseContribution() {
        return lastResponseContribution;
    }

    @Override
    public void setLastResponseContribution(Contribution lastResponseContribution) {
        this.lastResponseContribution = lastResponseContribution;
    }

    /** Delinked and deleted-recipient notifications are done. */
    @Override
    public boolean isCompleted() {
        // Only these two states count as completed; every other state, CREATED included, returns
        // false.
        return state == PersonNotificationState.DELINKED || state == PersonNotificationState.RECIPIENT_DELETED;
    }

    @Override
    public boolean isRecipientNotification() {
        return true;
    }

    @Override
    public boolean isPersonNotification() {
        return true;
    }

    @Override
    public Long getPersonId() {
        // A boxed Long, so a missing person gives null rather than the 0 that getRecipientId uses.
        return person == null ? null : person.getId();
    }

    @Override
    public void setDeviceOnlyDevice(Device deviceOnlyDevice) {
        this.deviceOnlyDevice = deviceOnlyDevice;
    }

    /** The highest recipient notification above this one (this one when none is above). */
    @Override
    public RecipientNotification getAncestorRecipientNotification() {
        return getAncestorRecipientNotification(this);
    }

    @Override
    public long getRecipientId() {
        // Reads only the recipient field, so a notification with just a person set reports 0 here
        // even though getRecipient returns that person.
        return recipient == null ? 0 : recipient.getId();
    }

    /** The recipient targeted, which the person may be replacing. */
    @Override
    public Recipient getIntendedRecipient() {
        return recipient;
    }

    @Override
    public int getEscalationLevel() {
        return escalationLevel;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        return numberOfAttemptsMade;
    }

}
