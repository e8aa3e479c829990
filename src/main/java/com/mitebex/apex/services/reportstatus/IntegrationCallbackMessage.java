/*
 * Builds the message sent for one integration callback. Each public static factory runs the
 * private constructor, which copies the ids and starts the payload with the shared keys, then adds
 * the keys of its own callback type. The delivery-status and response factories both go through
 * forNotification for the recipient and device keys, and the response factory then adds the
 * response. A built message is read through its getters, and its payload map is handed out as it
 * is.
 */
package com.mitebex.apex.services.reportstatus;

import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.quabelor.domain.recipient.TeamEscalationType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A message for one integration's callback on one audit of an event: which callback, for which
 * organization and event, and the payload the integration receives. Every payload holds the
 * audit id, the event properties the integration may see and, for flow-designer integrations,
 * the flow trace.
 */
public class IntegrationCallbackMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CallbackType callbackType;
    private final long integrationId;
    private final UUID customerId;
    private final Long eventId;
    /**
     * Insertion-ordered, so a payload lists the shared keys first, then its type's keys in the
     * order the factory puts them.
     */
    private final Map<String, Object> payload = new LinkedHashMap<>();

    /**
     * The type comes from the factory, not from callback.getCallbackType(), so the message's type
     * depends only on which factory built it.
     */
    private IntegrationCallbackMessage(CallbackType callbackType, ProcessAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization) {
        this.callbackType = callbackType;
        // The callback supplies only the integration id and the flow trace. The customer id comes
        // from the organization passed in, and the event id comes from the audit.
        this.integrationId = callback.getIntegrationId();
        this.customerId = organization.getCustomerId();
        this.eventId = audit.getEventId();
        payload.put("auditId", audit.getId());
        payload.put("eventProperties", eventProperties);
        // The flowTrace key is left out entirely when there is no trace. The type-specific keys
        // below are put even when their values are null.
        if (callback.getFlowTrace() != null) {
            payload.put("flowTrace", callback.getFlowTrace());
        }
    }

    public static IntegrationCallbackMessage forDeliveryStatusCallback(NotificationAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization, String deviceName, UUID deviceUuid,
            UUID deviceOwnerUuid, String recipientName, DeviceReference device, PersonReference person) {
        // Differs from the response factory only in its type and the missing response key.
        return forNotification(CallbackType.DELIVERYSTATUS, audit, callback, eventProperties, organization, deviceName,
                deviceUuid, deviceOwnerUuid, recipientName, device, person);
    }

    public static IntegrationCallbackMessage forResponseStatusCallback(NotificationAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization, String deviceName, UUID deviceUuid,
            UUID deviceOwnerUuid, String recipientName, DeviceReference device, PersonReference person) {
        IntegrationCallbackMessage message = forNotification(CallbackType.RESPONSE, audit, callback, eventProperties,
                organization, deviceName, deviceUuid, deviceOwnerUuid, recipientName, device, person);
        // Put after the shared notification keys, so response is the last key of a response
        // payload.
        message.payload.put("response", audit.getResponse());
        return message;
    }

    /**
     * Shared by the delivery-status and response factories: the notification, recipient and device
     * keys go in after the constructor's common keys.
     */
    private static IntegrationCallbackMessage forNotification(CallbackType type, NotificationAuditEvent audit,
            Callback callback, List<Map<String, Object>> eventProperties, Organization organization, String deviceName,
            UUID deviceUuid, UUID deviceOwnerUuid, String recipientName, DeviceReference device, PersonReference person) {
        IntegrationCallbackMessage message = new IntegrationCallbackMessage(type, audit, callback, eventProperties,
                organization);
        // Holds the audit event type's constant name, or null when the audit has no type.
        message.payload.put("status", audit.getApAuditEventType() == null ? null : audit.getApAuditEventType().name());
        message.payload.put("notificationId", audit.getNotificationId());
        message.payload.put("recipient", recipientName);
        message.payload.put("deviceName", deviceName);
        message.payload.put("deviceUuid", deviceUuid);
        message.payload.put("deviceOwnerUuid", deviceOwnerUuid);
        message.payload.put("device", device);
        message.payload.put("person", person);
        return message;
    }

    public static IntegrationCallbackMessage forEventAnnotationCallback(AnnotationAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization, PersonReference author) {
        IntegrationCallbackMessage message = new IntegrationCallbackMessage(CallbackType.ANNOTATION, audit, callback,
                eventProperties, organization);
        message.payload.put("annotation", audit.getAnnotation());
        message.payload.put("author", author);
        return message;
    }

    /**
     * Uses the keys status and by, which other factories also use, so a consumer tells payloads
     * apart by the message's callback type rather than by key names.
     */
    public static IntegrationCallbackMessage forEventStatusCallback(ProcessAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization, PersonReference lastActionUser) {
        IntegrationCallbackMessage message = new IntegrationCallbackMessage(CallbackType.STATUS, audit, callback,
                eventProperties, organization);
        message.payload.put("status", audit.getApAuditEventType().name());
        message.payload.put("by", lastActionUser);
        return message;
    }

    /**
     * The to and from lists go into the payload as the same list objects, so later changes to
     * those lists show in the payload.
     */
    public static IntegrationCallbackMessage forEventEscalationCallback(NotificationAuditEvent audit, Callback callback,
            List<Map<String, Object>> eventProperties, Organization organization, String reason, CallbackRecipient group,
            List<CallbackRecipient> to, List<CallbackRecipient> from, TeamEscalationType escalationType,
            CallbackRecipient byUser) {
        IntegrationCallbackMessage message = new IntegrationCallbackMessage(CallbackType.ESCALATION, audit, callback,
                eventProperties, organization);
        message.payload.put("escalationReason", reason);
        message.payload.put("escalationType", escalationType);
        message.payload.put("group", group);
        message.payload.put("to", to);
        message.payload.put("from", from);
        message.payload.put("by", byUser);
        return message;
    }

    /**
     * totalRecipients is boxed to an Integer in the payload; recipients and trigger go in as
     * passed.
     */
    public static IntegrationCallbackMessage forTargetedRecipientFailureCallback(NotificationAuditEvent audit,
            Callback callback, List<Map<String, Object>> eventProperties, Organization organization,
            List<CallbackRecipient> recipients, int totalRecipients, RecipientFailureTriggerType trigger) {
        IntegrationCallbackMessage message = new IntegrationCallbackMessage(CallbackType.TARGETEDRECIPIENTFAILURE, audit,
                callback, eventProperties, organization);
        message.payload.put("recipients", recipients);
        message.payload.put("totalRecipients", totalRecipients);
        message.payload.put("trigger", trigger);
        return message;
    }

    public CallbackType getCallbackType() {
        return callbackType;
    }

    public long getIntegrationId() {
        return integrationId;
    }

    public UUID getCustomerId() {
        return customerId;
    }

    public Long getEventId() {
        return eventId;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter the message itself.
     */
    public Map<String, Object> getPayload() {
        return payload;
    }
}
