/*
 * Drives a person notification's lifecycle through a state machine: each nested subclass is a
 * shared singleton state whose overrides decide how a PersonNotification reacts to publish,
 * suspend, resume, escalate, delivery, response, requeue and delink events, while every unhandled
 * event falls to a base method that only logs a warning. Handlers change the notification's state
 * and delivery status, then pass the same event to its device-level children or build a new event
 * for its parent. Publishing creates the children and sends each its own PUBLISH event. Responses
 * are recorded, audited and forwarded upward with script variables describing the person and the
 * reply.
 */
package com.mitebex.apex.model.notifications.person;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class PersonNotificationState extends NotificationState {

    private static final long serialVersionUID = 1L;

    /**
     * Each state is one stateless shared instance, so handlers compare states by identity (as
     * processRequeue does with DELINKED) and keep all per-notification data on the
     * PersonNotification.
     */
    public static final PersonNotificationState CREATED = new CREATED();

    public static final PersonNotificationState SUSPENDED = new SUSPENDED();

    public static final PersonNotificationState PROCESSING = new PROCESSING();

    public static final PersonNotificationState CREATED_SUSPEND = new CREATED_SUSPEND();

    public static final PersonNotificationState DELIVERED = new DELIVERED();

    public static final PersonNotificationState DELINKED = new DELINKED();
    
    public static final PersonNotificationState RECIPIENT_DELETED = new RECIPIENT_DELETED();

    /**
     * Declared after the constants so that, under Java's textual static initialization order,
     * every entry is already built when the array is filled.
     */
    private static final PersonNotificationState[] values = {
        CREATED,
        SUSPENDED,
        PROCESSING,
        CREATED_SUSPEND,
        DELIVERED,
        DELINKED,
        RECIPIENT_DELETED
    };

    /**
     * Returns the internal array itself, so a caller that writes into it changes the result for
     * every later caller.
     */
    public static PersonNotificationState[] values() {
        return values;
    }

    /**
     * Initial state: publishing moves to PROCESSING, suspending moves to CREATED_SUSPEND, and
     * delivery can be confirmed before any children exist.
     */
    private static class CREATED extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * The state is set to PROCESSING before the children get their PUBLISH events, so any
         * event they send back to this person is handled by PROCESSING; if no children were
         * produced, postGenerateChildrenEvent then overwrites it with DELIVERED.
         */
        @Override
        public void processPublish(final PersonNotification personNotification, NotificationEvent event) {
            Set<Notification> notifications = generateChildren(personNotification, event);
            personNotification.setState(PROCESSING);
            postGenerateChildrenEvent(notifications, event, personNotification);
        }

        @Override
        public void processSuspend(PersonNotification personNotification, NotificationEvent event) {
            personNotification.setState(CREATED_SUSPEND);
        }

        @Override
        public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
            event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
            personNotification.setState(DELIVERED);
            personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
            // Only this state fills in device content on delivery; the other states' delivered
            // handlers skip this call.
            personNotification.populateDeviceContent(event.getContext());
            processChildren(personNotification, event);
        }
    }

    /**
     * Reached from PROCESSING by a suspend; escalation is deferred here and carried out on resume.
     */
    private static class SUSPENDED extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * Resume is passed to the children first; the stored escalation then runs and its flag is
         * cleared, so a second resume does not escalate again.
         */
        @Override
        public void processResume(PersonNotification personNotification, NotificationEvent event) {
            personNotification.setState(PROCESSING);

            processChildren(personNotification, event);

            if (personNotification.isEscalateOnActivate()) {
                personNotification.escalateMemberNotifications(event);
                personNotification.setEscalateOnActivate(false);
            }
        }

        /**
         * Nothing is escalated while suspended; the flag only records that processResume must
         * escalate later.
         */
        @Override
        public void processEscalate(PersonNotification personNotification, NotificationEvent event) {
            personNotification.setEscalateOnActivate(true);
        }

        @Override
        public void processReceivedResponse(PersonNotification personNotification, NotificationEvent event) {
            processReceivedResponseAndAudit(personNotification, event);
        }

        /**
         * Same as PROCESSING's delivered handler: pending events are deleted first, then the state
         * and status change and the children get the event.
         */
        @Override
        public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
            event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
            personNotification.setState(DELIVERED);
            personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
            processChildren(personNotification, event);
        }
    }

    /**
     * Active state after publishing, where delivery outcomes from the children are folded into the
     * person's status and reported to the parent.
     */
    private static class PROCESSING extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        @Override
        public void processSuspend(PersonNotification personNotification, NotificationEvent event) {
            // The state changes before the children get the suspend, so the person is already
            // SUSPENDED while they process it.
            personNotification.setState(SUSPENDED);
            processChildren(personNotification, event);
        }

        @Override
        public void processEscalate(PersonNotification personNotification, NotificationEvent event) {
            personNotification.escalateMemberNotifications(event);
        }

        @Override
        public void processReceivedResponse(PersonNotification personNotification, NotificationEvent event) {
            processReceivedResponseAndAudit(personNotification, event);
        }

        /**
         * Reports failure upward only when every live notification under every device child is in
         * FAILURE; one live notification in any other state blocks the report.
         */
        @Override
        public void processDeliveryFailure(PersonNotification personNotification, NotificationEvent event) {
            // Stays true when there are no device children or no live grandchildren, so an empty
            // tree counts as all failed.
            boolean allFailed = true;

            /* check all children to make sure all failed 
             * <personnotification> - <devicenotification> - <livenotification> 
             */
            Set<Notification> deviceNotifications = personNotification.getChildren();
            // The break below leaves only the inner loop; the remaining devices are still visited,
            // but the flag cannot become true again. Example: device A with live states FAILURE,
            // FAILURE and device B with one live notification still pending gives false, and no
            // event is sent.
            for (Notification child : deviceNotifications) {
                DeviceNotification deviceNotification = event.getContext().getNotificationService().castToDeviceNotification(child);
                Set<Notification> liveNotifications = deviceNotification.getChildren();
                for (Notification grandChild : liveNotifications) {
                	LiveNotification liveNotification = event.getContext().getNotificationService().getLiveNotificationById(grandChild.getId());
                    if (liveNotification.getState() != LiveNotificationState.FAILURE) {
                        allFailed = false;
                        break;
                    }
                }
            }

            // The event's status is rewritten before forwarding, so the parent receives
            // DELIVERY_FAILURE whatever status arrived here.
            if (allFailed) {
                personNotification.setDelivered(false);
                personNotification.setAttempted(true);
                personNotification.setDeliveryStatus(DeliveryStatus.FAILED);
                event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
                sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);
            }
        }

        /**
         * Unlike failure, one successful delivery is enough: no children are checked before the
         * parent is told SUCCESSFUL_DELIVERY.
         */
        @Override
        public void processSuccessfulDelivery(PersonNotification personNotification, NotificationEvent event) {
            personNotification.setDelivered(true);
            personNotification.setAttempted(true);
            personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
            event.setStatus(NotificationEventStatus.SUCCESSFUL_DELIVERY);
            sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);
        }

        @Override
        public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
            event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
            personNotification.setState(DELIVERED);
            personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
            processChildren(personNotification, event);
        }
    }

    /**
     * Suspended before publishing; a publish arriving here is stored as a flag and done on resume.
     */
    private static class CREATED_SUSPEND extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        @Override
        public void processResume(final PersonNotification personNotification, NotificationEvent event) {
            // With a stored publish, resume creates and publishes the children exactly as CREATED
            // would and clears the flag; otherwise it returns to CREATED with nothing published.
            if (personNotification.isPublishOnActivate()) {
                Set<Notification> notifications = generateChildren(personNotification, event);
                personNotification.setState(PROCESSING);
                personNotification.setPublishOnActivate(false);
                postGenerateChildrenEvent(notifications, event, personNotification);
            } else {
                personNotification.setState(CREATED);
            }
        }

        @Override
        public void processPublish(PersonNotification personNotification, NotificationEvent event) {
            personNotification.setPublishOnActivate(true);
        }

        @Override
        public void processReceivedResponse(PersonNotification personNotification, NotificationEvent event) {
            processReceivedResponseAndAudit(personNotification, event);
        }

        @Override
        public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
            event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
            personNotification.setState(DELIVERED);
            personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
            processChildren(personNotification, event);
        }
    }

    /**
     * End state for a delivered person; a repeated delivery is only logged, but responses are
     * still accepted and audited.
     */
    private static class DELIVERED extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        @Override
        public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
            logDebug(LogMessages.ALREADY_DELIVERED);
        }

        @Override
        public void processReceivedResponse(PersonNotification personNotification, NotificationEvent event) {
            processReceivedResponseAndAudit(personNotification, event);
        }
    }

    /**
     * Overriding processDelinked with an empty body makes a repeated delink do nothing instead of
     * deleting events, auditing and delinking the children again.
     */
    private static class DELINKED extends PersonNotificationState {

        private static final long serialVersionUID = 1L;

        @Override
        public void processDelinked(PersonNotification personNotification, NotificationEvent event) {
        	// intentionally blank: DELINKED is a terminated state. 
        }
    }
    
    /**
     * Overrides nothing, so every handler runs its base behavior: most only log a warning, while
     * processRequeue and processDelinked still act.
     */
    private static class RECIPIENT_DELETED extends PersonNotificationState {
    	
    	private static final long serialVersionUID = 1L;
         
    }
    
    /**
     * Holds state names rather than state objects; it is filled after the constants exist and
     * contains the names of PROCESSING, SUSPENDED and DELIVERED.
     */
    private static HashSet<String> ACTIVE_STATES = new HashSet<String>(16);
    static {
    	ACTIVE_STATES.add(PersonNotificationState.PROCESSING.getName());
    	ACTIVE_STATES.add(PersonNotificationState.SUSPENDED.getName());
    	ACTIVE_STATES.add(PersonNotificationState.DELIVERED.getName());
    }

    /**
     * Returns the shared set itself, not a copy, so changes made by a caller are seen by every
     * other caller.
     */
    public static HashSet<String> getActiveStates() {
    	return ACTIVE_STATES;
    }

    /**
     * Fallback for every event a state does not override: it logs this state and the event status
     * and leaves the notification unchanged.
     */
    public void processDefault(PersonNotification personNotification, NotificationEvent event) {
        logWarn(LogMessages.PERSON_DEFAULT, this, event.getStatus());
    }

    public void processPublish(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processEscalate(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processDeliveryFailure(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processReceivedResponse(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processSuccessfulDelivery(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processDelivered(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processSuspend(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    public void processResume(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    /**
     * Shared by every state. A DELINKED notification is never requeued; only an audit entry is
     * saved. In every other state the incoming event's status is forwarded to each child.
     */
    public void processRequeue(PersonNotification personNotification, NotificationEvent event) {
        if (this == DELINKED) {
            final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(personNotification, AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
            return;
        }
        // Iterates over a snapshot, so changes to the children set made while a child handles its
        // event do not disturb the loop.
        Set<Notification> childrenNotifications = new HashSet<Notification>();
        childrenNotifications.addAll(personNotification.getChildren());
        for (Notification notification : childrenNotifications) {
            sendEvent(personNotification, event, notification, event.getStatus(), 0);
        }
    }

    /**
     * Base delink for every state except DELINKED. Pending events are deleted before the state
     * changes; the notification is marked CANCELLED and inactive and audited, and only then are
     * the children delinked.
     */
    public void processDelinked(PersonNotification personNotification, NotificationEvent event) {
        event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
        personNotification.setState(DELINKED);
        personNotification.setDeliveryStatus(DeliveryStatus.CANCELLED);
        personNotification.setActive(false);
        final NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(personNotification, AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION);
        event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        delinkChildren(personNotification, event);
    }

    /**
     * No state in this file overrides this, so a phone delivery event only produces the default
     * warning.
     */
    public void processPhoneDelivery(PersonNotification personNotification, NotificationEvent event) {
        processDefault(personNotification, event);
    }

    /**
     * Turns the state name into display text: underscores become spaces, the letter after each
     * underscore is upper-cased and all other letters are lower-cased. The loop starts at index 1,
     * so the first character is kept as it is. Example: "CREATED_SUSPEND" becomes "Created
     * Suspend".
     */
    public String getFormattedName() {
        final StringBuilder buffer = new StringBuilder(getName());
        boolean capitalizeNext = false;

        for (int i = 1; i < buffer.length(); i++) {
            final char c = buffer.charAt(i);
            if (c == '_') {
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                buffer.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return buffer.toString();
    }

    /**
     * Hands the same event object to each child, so every child sees the status this person
     * received (suspend, resume or delivered).
     */
    protected void processChildren(PersonNotification personNotification, NotificationEvent event) {
        Iterator<Notification> it = personNotification.getChildrenIterator();
        while (it.hasNext()) {
            Notification child = it.next();
            child.process(event);
        }
    }

    /**
     * Builds a new event from this person to targetNotification carrying the given status. It is
     * processed at once when delay is zero, which every call in this file uses, and queued on the
     * context otherwise.
     */
    protected void sendEvent(PersonNotification personNotification, NotificationEvent personEvent,
            Notification targetNotification, NotificationEventStatus targetEventStatus, long delay) {
        NotificationEvent targetEvent = new NotificationEventImpl();
        targetEvent.setOriginNotificationID(personNotification.getId());
        targetEvent.setTargetNotification(targetNotification);
        targetEvent.setContext(personEvent.getContext());
        targetEvent.setStatus(targetEventStatus);
        // The target date is the current time plus delay in milliseconds; a delay of 0 means now.
        targetEvent.setTargetDate(new Date(System.currentTimeMillis() + delay));
        targetEvent.setCompanyName(personEvent.getCompanyName());

        // The incoming event's script object is filled with person variables and then attached to
        // the new event.
        ScriptObject vns = personEvent.getScriptObject();

        // A DELINKED event carries no person or response variables.
        if (targetEventStatus != NotificationEventStatus.DELINKED) {
            vns.createVariable(NotificationVariable.PERSON_ID.toString(), personNotification.getRecipient().getId());
            vns.createStrVariable(NotificationVariable.PERSON_TARGET.toString(), personNotification.getRecipient().getNotificationTargetName());
            vns.createVariable(NotificationVariable.PERSON_NOTIFICATION_ID.toString(), personNotification.getId());
            // The RECIPIENT variables are written only when absent, so a value already in the
            // script object is kept, while the PERSON variables above are written every time.
            if (!vns.variableExists(NotificationVariable.RECIPIENT_ID.toString())) {
                vns.createVariable(NotificationVariable.RECIPIENT_ID.toString(), personNotification.getRecipient().getId());
            }
            if (!vns.variableExists(NotificationVariable.RECIPIENT_TARGET.toString())) {
                vns.createStrVariable(NotificationVariable.RECIPIENT_TARGET.toString(), personNotification.getRecipient().getNotificationTargetName());
            }
            if (!vns.variableExists(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString())) {
                vns.createVariable(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString(), personNotification.getId());
            }

            // Response variables are added only when the incoming event is a received response,
            // and each only when it is not already set. A reply is copied only when the incoming
            // event has one.
            if (personEvent.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE) {
                if (!vns.variableExists(NotificationVariable.RESPONSE_EVENT.toString())) {
                    vns.createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(), NotificationEventStatus.RECEIVED_RESPONSE.toString());
                }
                if (!vns.variableExists(NotificationVariable.REPLY.toString()) && personEvent.variableExists(NotificationVariable.REPLY.toString())) {
                    vns.createStrVariable(NotificationVariable.REPLY.toString(), personEvent.getStringValue(NotificationVariable.REPLY.toString()));
                }
                if (!vns.variableExists(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString())) {
                    vns.createVariable(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString(), personNotification.getSourceNotification().getId());
                }
                if (!vns.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
                    // With no device classification set, the response is described as coming from
                    // a browser.
                    vns.createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(), DeviceType.BROWSER.toString());
                }

                if (!vns.variableExists(NotificationVariable.RESPONDER_TARGET.toString())) {
                    vns.createStrVariable(NotificationVariable.RESPONDER_TARGET.toString(), personNotification.getPerson().getTargetName());
                }
                if (!vns.variableExists(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString())) {
                    final Person person = personNotification.getPerson();
                    assert (person != null);
                    vns.createStrVariable(
                            NotificationVariable.RESPONDER_TARGET_FULLNAME.toString(), person.getLastName() + ", " + person.getFirstName());
                }
            }
        }
        targetEvent.setScriptObject(vns);

        // Any positive delay puts the event on the context's queue instead of processing it inside
        // this call.
        if (delay > 0) {
            personEvent.getContext().offer(targetEvent);
        } else {
            targetNotification.process(targetEvent);
        }
    }

    /**
     * Publishes the person's children and returns them without any child that is among the
     * escalation device notifications, so those are not sent a PUBLISH here.
     */
    protected Set<Notification> generateChildren(PersonNotification personNotification, NotificationEvent event) {
        Set<Notification> notifications = personNotification.publish(event);
        Set<Notification> publishNotifications = new HashSet<Notification>();
        for (Notification notification : notifications) {
            if (!personNotification.getEscalationDeviceNotifications().contains(notification)) {
                publishNotifications.add(notification);
            }
        }
        return publishNotifications;
    }

    /**
     * For each child, the context's factory creates a PUBLISH event that the child processes right
     * away. With a null or empty set, the person ends in DELIVERED with FAILED status, overwriting
     * the PROCESSING set by the caller, and the incoming event is marked DELIVERY_FAILURE.
     */
    private static void postGenerateChildrenEvent(Set<Notification> notifications, NotificationEvent event, PersonNotification personNotification) {
        if (notifications != null && notifications.size() > 0) {
            for (Notification notification : notifications) {
                final NotificationFactory notificationFactory = event.getContext().getNotificationFactory();
                NotificationEvent publishEvent = notificationFactory.createNotificationEvent(
                        notification, notification, event.getContext(), NotificationEventStatus.PUBLISH, new Date());
                notification.process(publishEvent);
            }
        } else {
            event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
            personNotification.setDeliveryStatus(DeliveryStatus.FAILED);
            personNotification.setState(DELIVERED);
        }
    }

    /**
     * Records a response: marks the person RESPONDED and reads the reply and device type from the
     * event. If the event is still open or this is a conclusion, it stores and audits the reply,
     * forwards the event to the parent and then saves a per-device responded audit.
     */
    protected void processReceivedResponseAndAudit(PersonNotification personNotification, NotificationEvent event) {
    	// Set before the termination check, so the status is RESPONDED even when the response is
    	// then rejected.
    	personNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);


        DeviceType deviceType = DeviceType.BROWSER;
        String reply = "";
        boolean replyExist = false;

        // A missing or empty reply leaves reply as "" and replyExist false; no reply is recorded,
        // but the event is still forwarded to the parent.
        if (event.variableExists(NotificationVariable.REPLY.toString())) {
            reply = event.getStringValue(NotificationVariable.REPLY.toString());
            if (!StringUtility.isEmptyString(reply)) {
                replyExist = true;
            } else {
                reply = "";
            }
        }

        // When the event is terminated and this notification is not a conclusion, the reply is
        // audited as disabled and the method returns: nothing is recorded, nothing goes to the
        // parent and no responded audit is written.
        EventStatus status = personNotification.getEvent().getStatus();
        if (status != null && status.isTerminated() && !personNotification.isConclusion()) {
            final NotificationAuditEvent replyAudit = NotificationAuditEvent.createEvent(
                    personNotification, AlarmPointAuditEventType.NOTIFICATION_RESPONSE_DISABLED);
            replyAudit.setAuditMessage(reply);
            event.getContext().getAuditService().saveOrUpdateAuditEvent(replyAudit);

            return;
        }

        Contribution contribution = null;
        if (event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
            String sType = event.getStringValue(NotificationVariable.DEVICECLASSIFICATION.toString());
            if (!StringUtility.isEmptyString(sType)) {
                // The value is upper-cased before the enum lookup, so "voice" maps to VOICE; a
                // name matching no DeviceType makes Enum.valueOf throw IllegalArgumentException.
                deviceType = DeviceType.valueOf(sType.toUpperCase());
            }
        }

        if (replyExist) {
            contribution = personNotification.determineResponseContribution(event.getContext(), reply);
            personNotification.setLastResponseValue(reply);
            personNotification.setLastResponseReceived(new Date());
            personNotification.setLastResponseContribution(contribution);
            final NotificationAuditEvent replyAudit = NotificationAuditEvent.createEvent(personNotification, AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE);
            replyAudit.setResponse(reply);
            if (contribution != null) {
                replyAudit.setTokenMessage(contribution.name());
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(replyAudit);
            // The response is added to the notification's response list only for these five device
            // types; for other types it is still stored as the last response and audited.
            if (deviceType == DeviceType.VOICE || deviceType == DeviceType.BROWSER
                    || deviceType == DeviceType.APPLE_PUSH || deviceType == DeviceType.ANDROID_PUSH
                    || deviceType == DeviceType.BLACKBERRY_PUSH) {
                personNotification.addNotificationResponse(reply, new Date(), deviceType, contribution);
            }
        }

        // Forwards the incoming event's own status to the parent; for a received-response status,
        // sendEvent also adds the reply and responder variables.
        sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);

        final ScriptObject so = event.getScriptObject();
        final boolean isInitiationOrConclusion = personNotification.isInitiationOrConclusion();
        // Since deviceType holds one value, at most one of the five audits below is saved; any
        // other device type saves none.
        if (!so.variableExists(NotificationVariable.DEVICE_NOTIFICATION_ID.name())) {
            // only audit if there is no device notification ID
            if (deviceType == DeviceType.BROWSER) {
                event.getContext().getAuditService().saveOrUpdateAuditEvent(
                        createRespondedEvent(personNotification, reply,
                                AlarmPointAuditEventType.PERSON_NOTIFICATION_BROWSER_RESPONDED, isInitiationOrConclusion));
            }
            if (deviceType == DeviceType.VOICE) {
                event.getContext().getAuditService().saveOrUpdateAuditEvent(
                        createRespondedEvent(personNotification, reply,
                                AlarmPointAuditEventType.PERSON_NOTIFICATION_PHONE_RESPONDED, isInitiationOrConclusion));
            }
            if (deviceType == DeviceType.APPLE_PUSH) {
                event.getContext().getAuditService().saveOrUpdateAuditEvent(
                        createRespondedEvent(personNotification, reply,
                                AlarmPointAuditEventType.PERSON_NOTIFICATION_APPLEPUSH_RESPONDED, isInitiationOrConclusion));
            }
            if (deviceType == DeviceType.ANDROID_PUSH) {
                event.getContext().getAuditService().saveOrUpdateAuditEvent(
                        createRespondedEvent(personNotification, reply,
                                AlarmPointAuditEventType.PERSON_NOTIFICATION_ANDROIDPUSH_RESPONDED, isInitiationOrConclusion));
            }
            if (deviceType == DeviceType.BLACKBERRY_PUSH) {
                event.getContext().getAuditService().saveOrUpdateAuditEvent(
                        createRespondedEvent(personNotification, reply,
                                AlarmPointAuditEventType.PERSON_NOTIFICATION_BLACKBERRYPUSH_RESPONDED, isInitiationOrConclusion));
            }
        }
    }

    /**
     * Passes the reply and the initiation-or-conclusion flag into the audit event for the given
     * responded type.
     */
    private NotificationAuditEvent createRespondedEvent(
            PersonNotification personNotification, String reply,
            AlarmPointAuditEventType type, boolean isInitiationOrConclusion) {
        return NotificationAuditEvent.createEvent(personNotification, type, reply, isInitiationOrConclusion);
    }
}
