/*
 * Turns audit events into integration callback messages. For each audit event it looks up the
 * callbacks registered for the event and the audit's callback type, loads the event and its
 * properties, and builds messages according to whether the audit is a notification, annotation or
 * process event. Callback, event-property, recipient, device and team-group lookups go through
 * ehcache SelfPopulatingCache wrappers that are created on first use and held in static fields, so
 * every instance shares them; each is keyed by a CacheKey of customer id plus one id. The DAOs and
 * presentation service arrive through setters and must all be set before the first message is
 * built, because the constructor only obtains the CacheManager singleton.
 */
package com.quabelor.reb.services.callbacks;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.model.Recipient;
import com.quabelor.domain.recipient.RecipientCategory;
import com.quabelor.domain.recipient.TeamEscalationType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.GroupReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.audit.RecipientReference;
import com.mitebex.apex.services.reportstatus.audit.RecipientType;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.escalation.EventEscalationReason;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.mitebex.foundation.FoundationObject;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.callbacks.CallbackDAO.CacheKey;
import com.quabelor.reb.services.callbacks.CallbackDAO.EscalationDetails;
import com.quabelor.reb.services.callbacks.CallbackDAO.EscalationRecipient;
import com.quabelor.reb.services.callbacks.CallbackDAO.NotificationRecipientDetails;
import com.quabelor.reb.services.integrations.IntegrationDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The suppression covers the lazy assignment of the static cache wrappers inside instance methods
 * such as getEventCallbacks.
 */
@SuppressWarnings("findbugs:ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class CallbackProducer extends FoundationObject {

  /**
   * Each name must match a cache configured for the CacheManager singleton, because every lookup
   * wraps the cache fetched by this name.
   */
  private static final String CALLBACKS_CACHE = "com.quabelor.callbacks.processor.CallbacksCache";
  private static final String EVENT_PROPERTIES_CACHE = "com.quabelor.callbacks.processor.EventPropertiesCache";
  private static final String NOTIFICATION_RECIPIENTS_CACHE = "com.quabelor.callbacks.processor.NotificationRecipientsCache";
  private static final String NOTIFICATION_RECIPIENT_DEVICE_CACHE = "com.quabelor.callbacks.processor.NotificationRecipientDeviceCache";
  private static final String TEAM_GROUP_CACHE = "com.quabelor.callbacks.processor.NotificationRecipientGroupCache";

  /**
   * Obtained once in the constructor and used both to build the self-populating wrappers and to
   * clear their underlying caches.
   */
  private final CacheManager cacheManager;

  /**
   * Static and volatile, so a wrapper built by one instance's first lookup is visible to other
   * threads and reused by all instances afterwards.
   */
  private static volatile SelfPopulatingCache callbacksCache;
  private static volatile SelfPopulatingCache eventPropertiesCache;
  private static volatile SelfPopulatingCache notificationRecipientsCache;
  private static volatile SelfPopulatingCache notificationRecipientDeviceCache;
  private static volatile SelfPopulatingCache teamGroupCache;

  /**
   * Collaborators injected by the setters at the bottom of the class; none is created here.
   */
  private CallbackDAO callbackDAO;
  private IntegrationDAO integrationDAO;
  private NotificationDAO notificationDAO;
  private SourceNotificationDAO sourceNotificationDAO;
  private RecipientDAO recipientDAO;
  private EventDAO eventDAO;
  private PresentationService presentationService;

  /**
   * Caps how many recipients a targeted-recipient-failure message for a source notification
   * carries, and how many rows are fetched from the source notification DAO; defaults to 20 and
   * can be changed with setRecipientLimit.
   */
  @VisibleForTesting
  int recipientLimit = 20;

  public CallbackProducer() {
    cacheManager = CacheManager.getInstance();
  }

  /**
   * Used by testing for refreshing callbacks.
   */
  @VisibleForTesting
  void clearCaches() {
    // Emptying the underlying caches also empties the static wrappers, since each wrapper
    // decorates the cache of the same name, so the next lookup reloads from the DAO.
    cacheManager.getCache(CALLBACKS_CACHE).removeAll();
    cacheManager.getCache(EVENT_PROPERTIES_CACHE).removeAll();
    cacheManager.getCache(NOTIFICATION_RECIPIENTS_CACHE).removeAll();
    cacheManager.getCache(NOTIFICATION_RECIPIENT_DEVICE_CACHE).removeAll();
    cacheManager.getCache(NOTIFICATION_RECIPIENT_DEVICE_CACHE).removeAll();
    cacheManager.getCache(TEAM_GROUP_CACHE).removeAll();
  }

  /**
   * Returns the callbacks for one customer's event, grouped by callback type string; on a cache
   * miss the loader asks callbackDAO with the same CacheKey, and later calls are served from the
   * cache for as long as the entry is kept.
   */
  Map<String, List<Callback>> getEventCallbacks(UUID customerId, Long eventId) {
    if (callbacksCache == null) {
      Cache cache = cacheManager.getCache(CALLBACKS_CACHE);
      callbacksCache = new SelfPopulatingCache(cache, key -> callbackDAO.getEventCallbacks((CacheKey) key));
    }

    // The key pairs the customer with the event, so equal event ids belonging to different
    // customers are cached separately.
    Element element = callbacksCache.get(new CacheKey(customerId, eventId));
    return (Map<String, List<Callback>>) element.getValue();
  }

  /**
   * Returns the event's property maps, each mapping a property name to a Boolean flag and a value;
   * they are later turned into plain name-value maps by CallbackUtil.convert, once per callback.
   */
  List<Map<String, Pair<Boolean, Object>>> getEventProperties(UUID customerId, Long eventId) {
    if (eventPropertiesCache == null) {
      Cache cache = cacheManager.getCache(EVENT_PROPERTIES_CACHE);
      eventPropertiesCache = new SelfPopulatingCache(cache, key -> callbackDAO.getEventProperties((CacheKey) key));
    }

    Element element = eventPropertiesCache.get(new CacheKey(customerId, eventId));
    return (List<Map<String, Pair<Boolean, Object>>>) element.getValue();
  }

  /**
   * Resolves the id without a device, so a device, group or other reference yields null rather
   * than a person.
   */
  private PersonReference getPersonDetails(@NonNull UUID customerId, Long personId) {
    RecipientReference ref = getRecipientDetails(customerId, personId, null);
    return ref instanceof PersonReference ? (PersonReference) ref : null;
  }

  /**
   * Used for both person and device recipients
   */
  RecipientReference getRecipientDetails(@NonNull UUID customerId, Long personOrGroupId, Long deviceId) {

    // The cached details are mapped by category: a null category gives an untyped
    // RecipientReference, DEVICE, PERSON and GROUP get their specific reference types, and any
    // other text is matched against RecipientType; null details give null.
    final NotificationRecipientDetails nrd = getNotificationRecipientDetails(customerId, personOrGroupId, deviceId);

    if (nrd == null) {
      return null;
    }
    
    if (nrd.getCategory() == null) {
      RecipientReference recipient = new RecipientReference(null);
      recipient.setId(nrd.getRecipientUuid());
      recipient.setTargetName(nrd.getRecipientName());
      recipient.setStatus(nrd.getStatus());
      return recipient;
    }
    
    switch (nrd.getCategory()) {
    case "DEVICE":
      DeviceReference device = new DeviceReference();
      device.setId(nrd.getRecipientUuid());
      // The device's target name joins owner and device with a bar, e.g. recipient "ops" with
      // device "Work Phone" becomes "ops|Work Phone", while the owner reference keeps the bare
      // recipient name.
      device.setTargetName(nrd.getRecipientName() + "|" + nrd.getDeviceName());
      device.setDeviceType(nrd.getDeviceType());
      device.setName(nrd.getDeviceName());
      device.setDeviceId(String.valueOf(nrd.getDeviceId()));
      device.setStatus(nrd.getStatus());
      PersonReference owner = new PersonReference();
      owner.setId(nrd.getDeviceOwnerUuid());
      owner.setTargetName(nrd.getRecipientName());
      owner.setStatus(nrd.getOwnerStatus());
      owner.setFirstName(nrd.getFirstName());
      owner.setLastName(nrd.getLastName());
      device.setOwner(owner);
      return device;
      
    case "PERSON":
      PersonReference person = new PersonReference();
      person.setId(nrd.getRecipientUuid());
      person.setTargetName(nrd.getRecipientName());
      person.setStatus(nrd.getStatus());
      person.setFirstName(nrd.getFirstName());
      person.setLastName(nrd.getLastName());
      return person;
      
    case "GROUP":
      GroupReference group = new GroupReference();
      group.setId(nrd.getRecipientUuid());
      group.setTargetName(nrd.getRecipientName());
      group.setStatus(nrd.getStatus());
      return group;

    default:
      try {
        // valueOf throws IllegalArgumentException for a name that is not a RecipientType constant;
        // catching it makes an unknown category return null instead of failing the caller.
        RecipientType type = RecipientType.valueOf(nrd.getCategory());
        RecipientReference recipient = new RecipientReference(type);
        recipient.setId(nrd.getRecipientUuid());
        recipient.setTargetName(nrd.getRecipientName());
        recipient.setStatus(nrd.getStatus());
        return recipient;
      } catch (IllegalArgumentException | NullPointerException e) {
        return null;
      }
  }
}

  /**
   * Attaches the loaded event to notification and process audits only when they carry none, so an
   * event already set is kept; other audit types pass through unchanged.
   */
  AuditEvent populateAuditEvent(AuditEvent auditEvent, Event event) {
    if (auditEvent instanceof NotificationAuditEvent || auditEvent instanceof ProcessAuditEvent) {
      ProcessAuditEvent processAuditEvent = (ProcessAuditEvent) auditEvent;
      if (processAuditEvent.getEvent() == null) {
        processAuditEvent.setEvent(event);
      }
      return processAuditEvent;
    } else {
      return auditEvent;
    }
  }

  /**
   * The per-recipient cache entry is a map from ids to details: the recipient's own entry sits
   * under its id and its devices under their device ids, e.g. person 42 with device 7 reads key 7
   * and falls back to the device cache when 7 is absent; without a device it reads key 42.
   */
  private NotificationRecipientDetails getNotificationRecipientDetails(@NonNull UUID customerId, Long personOrGroupId,
      Long deviceId) {

    // A zero id is treated like a missing one, so such lookups go straight to the device cache
    // when a device id exists.
    if (personOrGroupId == null || personOrGroupId == 0) {
      if (deviceId != null) {
        return getNotificationDeviceRecipientDetails(customerId, deviceId);
      }
      return null;
    }

    if (notificationRecipientsCache == null) {
      Cache cache = cacheManager.getCache(NOTIFICATION_RECIPIENTS_CACHE);
      notificationRecipientsCache = new SelfPopulatingCache(cache, key -> callbackDAO.getNotificationRecipient((CacheKey) key));
    }

    Element element = notificationRecipientsCache.get(new CacheKey(customerId, personOrGroupId));
    Map<Long, NotificationRecipientDetails> notificationRecipientDetailsMap = (Map<Long, NotificationRecipientDetails>) element
        .getValue();

    // A device id of zero is ignored here too, and the recipient's own entry is returned instead.
    if (deviceId != null && deviceId != 0) {
      NotificationRecipientDetails notificationRecipientDetails = notificationRecipientDetailsMap.get(deviceId);

      if (notificationRecipientDetails == null) {
        return getNotificationDeviceRecipientDetails(customerId, deviceId);
      }

      return notificationRecipientDetails;
    }

    return notificationRecipientDetailsMap.get(personOrGroupId);
  }

  /**
   * Devices that are not in their owner's map are cached on their own, keyed by customer and
   * device id.
   */
  private NotificationRecipientDetails getNotificationDeviceRecipientDetails(UUID customerId, Long deviceId) {
    if (notificationRecipientDeviceCache == null) {
      Cache cache = cacheManager.getCache(NOTIFICATION_RECIPIENT_DEVICE_CACHE);
      notificationRecipientDeviceCache = new SelfPopulatingCache(cache,
          key -> callbackDAO.getNotificationRecipientDevice((CacheKey) key));
    }

    Element element = notificationRecipientDeviceCache.get(new CacheKey(customerId, deviceId));
    return (NotificationRecipientDetails) element.getValue();
  }

  /**
   * Escalation details and recipients are read from the DAO on every call and are not cached.
   */
  private EscalationDetails getEscalationDetails(long notificationId) {
    return callbackDAO.getEscalationDetails(notificationId);
  }

  /**
   * Resolves a team to its group details through the team-group cache, keyed by customer and team
   * id.
   */
  NotificationRecipientDetails getTeamGroup(UUID customerId, long teamId) {
    if (teamGroupCache == null) {
      Cache cache = cacheManager.getCache(TEAM_GROUP_CACHE);
      teamGroupCache = new SelfPopulatingCache(cache, key -> callbackDAO.getTeamGroup((CacheKey) key));
    }

    Element element = teamGroupCache.get(new CacheKey(customerId, teamId));
    return (NotificationRecipientDetails) element.getValue();
  }

  private List<EscalationRecipient> getEscalationRecipients(long notificationId, long parentNotificationId) {
    return callbackDAO.getEscalationRecipients(notificationId, parentNotificationId);
  }

  /**
   * Entry point: only notification and process audits produce messages, and the notification check
   * runs first. A runtime exception anywhere in building leaves the list empty, so the audit event
   * then yields no messages at all, and the failure is logged with the audit type and id.
   */
  List<IntegrationCallbackMessage> createIntegrationCallbackMessages(Organization organization, AuditEvent auditEvent) {
    List<IntegrationCallbackMessage> callbackMessages = new ArrayList<>();

    try {
      if (auditEvent instanceof NotificationAuditEvent) {
        NotificationAuditEvent notificationAuditEvent = (NotificationAuditEvent) auditEvent;
        callbackMessages = createIntegrationCallbackMessages(organization, auditEvent, notificationAuditEvent.getEventId());
      } else if (auditEvent instanceof ProcessAuditEvent) {
        ProcessAuditEvent processAuditEvent = (ProcessAuditEvent) auditEvent;
        callbackMessages = createIntegrationCallbackMessages(organization, auditEvent, processAuditEvent.getEventId());
      }
    } catch (RuntimeException e) {
      String auditEventType = ((ProcessAuditEvent) auditEvent).getApAuditEventType().name();
      getLogger().error("Failed to create callback messages for " + auditEventType + " audit event " + auditEvent.getId(), e);
    }

    return callbackMessages;
  }

  /**
   * Steps run in order: find the callbacks for the audit's type, stop early when there are none,
   * load properties and the event, skip preview events, attach the event to the audit, then build
   * messages callback by callback.
   */
  private List<IntegrationCallbackMessage> createIntegrationCallbackMessages(Organization organization, AuditEvent auditEvent,
      Long eventId) {
    List<IntegrationCallbackMessage> integrationCallbackMessages = new ArrayList<>();
    List<Callback> callbacks = getCallbacks(organization, auditEvent, eventId);

    if (callbacks == null || callbacks.isEmpty()) {
      return integrationCallbackMessages;
    }

    List<Map<String, Pair<Boolean, Object>>> allEventProperties = getEventProperties(organization.getCustomerId(), eventId);
    Event event = eventDAO.getEvent(eventId);
    // A preview event yields no messages even when matching callbacks exist, and the audit is left
    // without its event.
    if (event.getEventMetadata() != null && event.getEventMetadata().isPreview()) {
      getLogger().info("Preview event does not generate callback messages.");
      return Collections.emptyList();
    }
    auditEvent = populateAuditEvent(auditEvent, event);

    for (Callback callback : callbacks) {
      // Integrations with a flow designer receive every event property and the event's flow trace;
      // others receive the subset chosen by CallbackUtil.convert.
      boolean includeEverything = integrationDAO.hasFlowDesigner(callback.getIntegrationId());
      List<Map<String, Object>> eventProperties = CallbackUtil.convert(allEventProperties, includeEverything);
      if (includeEverything) {
        callback.setFlowTrace(event.getFlowTrace());
      }

      if (auditEvent instanceof NotificationAuditEvent) {
        // Response callbacks are kept only when matchResponse accepts the audit's response, so a
        // callback bound to one response choice ignores the others.
        if (callback.isResponse()) {
          if (!matchResponse(callback, (NotificationAuditEvent) auditEvent)) {
            continue;
          }
        }
        
        NotificationAuditEvent notificationAuditEvent = (NotificationAuditEvent) auditEvent;
        // An audit with no callback type cannot be dispatched by the switch below, so the callback
        // is skipped.
        if (notificationAuditEvent.getCallbackType() == null) {
          continue;
        }

        String deviceName = "";
        String recipientName = "";
        UUID deviceUuid = null;
        UUID deviceOwnerUuid = null;

        // The recipient id falls back in order: person id, then recipient id when positive, then
        // notification recipient id; e.g. person null and recipient 0 with notification recipient
        // 15 resolves to 15.
        final Long personId;
        if (notificationAuditEvent.getPersonId() != null) {
          personId = notificationAuditEvent.getPersonId();
        }
        else if (notificationAuditEvent.getRecipientId() > 0) {
          personId = notificationAuditEvent.getRecipientId();
        }
        else {
          personId = notificationAuditEvent.getNotificationRecipientId();
        }
        
        // Without an explicit device the person id doubles as device id, so a lookup for person 42
        // reads key 42 in that person's map and returns the person's own entry.
        final Long deviceId = (notificationAuditEvent.getDeviceId() != null) ? notificationAuditEvent.getDeviceId() : personId;

        PersonReference person = null;
        DeviceReference device = null;

        if (personId != null && deviceId != null) {
          RecipientReference recipientDetails = getRecipientDetails(organization.getCustomerId(), personId, deviceId);
          if (recipientDetails != null) {
            // Person results carry no device; device results report the owner's name, or the
            // device's own name when it has no owner. Group and other references leave both
            // references null and the recipient name empty.
            if (recipientDetails instanceof PersonReference) {
              person = (PersonReference) recipientDetails;
              device = null;
              recipientName = recipientDetails.getTargetName();
            } else if (recipientDetails instanceof DeviceReference) {
              device = (DeviceReference) recipientDetails;
              person = device.getOwner();
              if (person == null) { // device without an owner
                recipientName = device.getTargetName();
              } else {
                recipientName = person.getTargetName();
              }
            }

              // Device fields are filled only for audits naming a device or for response
              // callbacks; a non-device recipient is then reported as device "Browser", with its
              // own id as both device and owner uuid.
              if (notificationAuditEvent.getDeviceId() != null
                  || notificationAuditEvent.getCallbackType() == CallbackType.RESPONSE) {
                deviceUuid = recipientDetails.getId();
                if (recipientDetails instanceof DeviceReference) {
                  DeviceReference dvc = (DeviceReference) recipientDetails;
                  deviceName = dvc.getName();
                  if (dvc.getOwner() != null) {
                    deviceOwnerUuid = dvc.getOwner().getId();
                  }
                } else {
                  deviceName = "Browser";
                  deviceOwnerUuid = recipientDetails.getId();
                }
              }
          }
        }


        // Escalation adds zero or one message and targeted-recipient failure adds at most one;
        // delivery status, response and every other type add exactly one, and types without a case
        // use the delivery-status form.
        switch (notificationAuditEvent.getCallbackType()) {
        case ESCALATION:
          integrationCallbackMessages
              .addAll(handleEscalation(organization, eventProperties, callback, notificationAuditEvent));
          continue;

        case TARGETEDRECIPIENTFAILURE:
          IntegrationCallbackMessage msg = handleTargetedRecipientsFailure(organization, eventProperties, callback,
              notificationAuditEvent);
          if (msg != null) {
            integrationCallbackMessages.add(msg);
          }
          continue;

        case DELIVERYSTATUS:
          integrationCallbackMessages.add(IntegrationCallbackMessage.forDeliveryStatusCallback(notificationAuditEvent, callback,
              eventProperties, organization, deviceName, deviceUuid, deviceOwnerUuid, recipientName, device, person));
          continue;

        case RESPONSE:
          integrationCallbackMessages.add(IntegrationCallbackMessage.forResponseStatusCallback(notificationAuditEvent, callback,
              eventProperties, organization, deviceName, deviceUuid, deviceOwnerUuid, recipientName, device, person));
          continue;

        default:
          integrationCallbackMessages.add(IntegrationCallbackMessage.forDeliveryStatusCallback(notificationAuditEvent, callback,
              eventProperties, organization, deviceName, deviceUuid, deviceOwnerUuid, recipientName, device, person));
        }

      } else if (auditEvent instanceof AnnotationAuditEvent) {
        // Annotation audits resolve only a person reference, so an annotator id that maps to a
        // device or group is sent as null.
        AnnotationAuditEvent annotationAuditEvent = (AnnotationAuditEvent) auditEvent;
        Long personId = annotationAuditEvent.getPersonId();
        PersonReference personReference = null;
        if (personId != null) {
          personReference = getPersonDetails(organization.getCustomerId(), personId);
        }
        integrationCallbackMessages.add(IntegrationCallbackMessage.forEventAnnotationCallback(annotationAuditEvent, callback,
            eventProperties, organization, personReference));
      } else if (auditEvent instanceof ProcessAuditEvent) {
        // The last action user is looked up by target name within the organization's numeric id,
        // not by customer uuid.
        ProcessAuditEvent processAuditEvent = (ProcessAuditEvent) auditEvent;
        PersonReference lastActionPersonRef = processAuditEvent.getLastActionUser() != null
            ? getPersonReferenceFromTargetName(organization.getId(), processAuditEvent.getLastActionUser())
            : null;
          integrationCallbackMessages.add(IntegrationCallbackMessage.forEventStatusCallback(processAuditEvent, callback,
              eventProperties, organization, lastActionPersonRef));
      }

    }
    return integrationCallbackMessages;
  }

  /**
   * Accepts only response audits whose event exists; a callback with no response choice matches
   * any response, otherwise the response text is resolved to a choice through the presentation
   * service and compared by uuid.
   */
  @VisibleForTesting
  boolean matchResponse(Callback callback, NotificationAuditEvent auditEvent) {
    if (auditEvent.getCallbackType() != CallbackType.RESPONSE) {
      return false;
    }
    Event event = eventDAO.getEvent(auditEvent.getEventId());
    if (event == null) {
      getLogger().warn("Cannot find event with id={0}", auditEvent.getEventId());
      return false;
    }

    if (callback.getResponseChoiceId() == null) {
      return true;
    }

    String response = auditEvent.getResponse();
    ResponseChoice responseChoice = presentationService.getResponseChoiceByTextResponse(event, response);
    return compareResponseChoiceByUuid(callback.getResponseChoiceId(), responseChoice);
  }

  /**
   * Builds at most one escalation message, and none when the notification has no escalation
   * details. Recipients are split into "to" and "from" lists by direction; a recipient type or
   * escalation type name that is not a constant makes valueOf throw, which the entry point catches
   * and logs.
   */
  private List<IntegrationCallbackMessage> handleEscalation(Organization organization, List<Map<String, Object>> eventProperties,
      Callback callback, NotificationAuditEvent notificationAuditEvent) {

    List<IntegrationCallbackMessage> messages = new ArrayList<>();
    EscalationDetails esc = getEscalationDetails(notificationAuditEvent.getNotificationId());

    if (esc != null) {
      List<EscalationRecipient> recipients = getEscalationRecipients(notificationAuditEvent.getNotificationId(),
          notificationAuditEvent.getParentNotificationId());

      List<CallbackRecipient> to = new ArrayList<>();
      List<CallbackRecipient> from = new ArrayList<>();
      if (recipients != null) {
        to = recipients.stream().filter(r -> r.getDirection().equals("to"))
            .map(r -> new CallbackRecipient(r.getRecipientUuid(), r.getTargetName(), RecipientCategory.valueOf(r.getRecipientType())))
            .collect(Collectors.toList());
        from = recipients.stream().filter(r -> r.getDirection().equals("from"))
            .map(r -> new CallbackRecipient(r.getRecipientUuid(), r.getTargetName(), RecipientCategory.valueOf(r.getRecipientType())))
            .collect(Collectors.toList());
      }

      TeamEscalationType escalationType = TeamEscalationType.valueOf(esc.getEscalationType());

      // The audit's recipient id is used as the team id when resolving the escalated team's group.
      NotificationRecipientDetails groupDetails = getTeamGroup(organization.getCustomerId(),
          notificationAuditEvent.getRecipientId());
      CallbackRecipient group = null;
      if (groupDetails != null) {
        group = new CallbackRecipient(groupDetails.getRecipientUuid(), groupDetails.getRecipientName(),
            RecipientCategory.valueOf(groupDetails.getCategory()));
      }
      
      // The reason stays PASSIVE unless the audit names a person whose details resolve, which
      // makes it ACTIVE and fills the byUser recipient.
      String reason = EventEscalationReason.PASSIVE.name();
      CallbackRecipient byUser = null;
      if (notificationAuditEvent.getPersonId() != null) {
        RecipientReference byDetails = getRecipientDetails(organization.getCustomerId(), notificationAuditEvent.getPersonId(), null);
        if (byDetails != null) {
          // A reference without a recipient type gives a byUser recipient with a null category.
          byUser = new CallbackRecipient(byDetails.getId(), byDetails.getTargetName(),
              byDetails.getRecipientType() == null ? null : RecipientCategory.valueOf(byDetails.getRecipientType().name()));
          reason = EventEscalationReason.ACTIVE.name();
        }
      }      

      messages
          .add(IntegrationCallbackMessage.forEventEscalationCallback(notificationAuditEvent, callback, eventProperties,
              organization, reason, group, to, from, escalationType, byUser));
    }
    return messages;
  }

  /**
   * Returns null when the notification cannot be found, which the caller treats as no message.
   * Source notifications report their full recipient list with the INITIAL_EVENT trigger; any
   * other category reports only the audit's own recipient, with a count of 0 or 1 and a trigger
   * derived from the audit message.
   */
  @VisibleForTesting
  IntegrationCallbackMessage handleTargetedRecipientsFailure(@NonNull Organization org, List<Map<String, Object>> eventProperties,
      @NonNull Callback callback, @NonNull NotificationAuditEvent audit) {
    NotificationBase notification = notificationDAO.get(audit.getNotificationId(), NotificationBase.class);
    if (notification == null) {
      getLogger().warn("Cannot find notification with ID = {0}", audit.getNotificationId());
      return null;
    }
    switch (notification.getCategory()) {
    case SOURCE:
      Pair<Integer, List<CallbackRecipient>> results = getSourceNotificationRecipients(org, audit, notification);

      return IntegrationCallbackMessage.forTargetedRecipientFailureCallback(audit, callback, eventProperties, org,
          results.getValue(), results.getKey(), RecipientFailureTriggerType.INITIAL_EVENT);

      // Only Source notifications process the full recipients list
    default:
      CallbackRecipient recipient = getNotificationRecipient(org.getCustomerId(), audit.getNotificationRecipientId(), audit.getDeviceId());
      return IntegrationCallbackMessage.forTargetedRecipientFailureCallback(audit, callback, eventProperties, org,
          recipient == null ? Collections.emptyList() : Collections.singletonList(recipient),
          recipient == null ? 0 : 1, RecipientFailureTriggerType.toRecipientFailureTriggerType(audit.getAuditMessage()));
    }
  }

  /**
   * Returns the reported recipient count paired with at most recipientLimit recipients. The DAO
   * count only decides which branch runs; it is not the number returned.
   */
  private Pair<Integer, List<CallbackRecipient>> getSourceNotificationRecipients(@NonNull Organization org,
      @NonNull NotificationAuditEvent audit, NotificationBase notification) {

    int totalTargetedRecipients = sourceNotificationDAO.retrieveRecipientCount(audit.getNotificationId());
    List<String> recipients = notification.getEvent().getListVariable("recipients");
    if (recipients == null) {
      recipients = Collections.emptyList();
    }
    // With no stored recipients the names from the event's "recipients" variable are used
    // directly, e.g. 30 names and a limit of 20 give a count of 20 and the first 20 names, each
    // resolved by target name.
    if (totalTargetedRecipients == 0) {
      recipients = recipients.size() > recipientLimit ? recipients.subList(0, recipientLimit) : recipients;
      return ImmutablePair.of(recipients.size(),
          recipients.stream().map((String r) -> getRecipientFromTargetName(org, r)).collect(Collectors.toList()));
    }
    List<CallbackRecipient> callbackRecipients = toCallbackRecipients(
        sourceNotificationDAO.getRecipients(audit.getNotificationId(), recipientLimit));

    // Fills remaining slots with names the DAO did not return, compared case-insensitively; e.g.
    // 12 stored recipients, a limit of 20 and 30 names add at most 8 unmatched names and report a
    // count of 30.
    int toAdd = recipientLimit - callbackRecipients.size();
    if (toAdd > 0) {
      List<String> validNames = callbackRecipients.stream().map(r -> r.getTargetName().toLowerCase())
          .collect(Collectors.toList());
      List<CallbackRecipient> invalid = recipients.stream().filter(r -> !validNames.contains(r.toLowerCase()))
          .map((String r) -> getRecipientFromTargetName(org, r)).collect(Collectors.toList());

      callbackRecipients.addAll(invalid.size() > toAdd ? invalid.subList(0, toAdd) : invalid);
    }

    return ImmutablePair.of(recipients.size(),
        callbackRecipients.size() > recipientLimit ? callbackRecipients.subList(0, recipientLimit) : callbackRecipients);
  }

  /**
   * A target name with no matching recipient still yields a recipient that carries only that name.
   */
  private CallbackRecipient getRecipientFromTargetName(@NonNull Organization org, String targetName) {
    Recipient found = recipientDAO.findRecipient(org, targetName);
    if (found == null) {
      return new CallbackRecipient(targetName);
    }

    return new CallbackRecipient(found.getUUID(), found.getTargetName(), found.getCategory());
  }

  private PersonReference getPersonReferenceFromTargetName(long orgId, @NonNull String targetName) {
    return callbackDAO.getPersonFromTargetName(orgId, targetName);
  }

  /**
   * Returns null when the recipient cannot be resolved or its reference has no recipient type;
   * otherwise the id and type name are converted, and either may end up null if conversion fails.
   */
  @VisibleForTesting
  CallbackRecipient getNotificationRecipient(UUID orgUuid, Long recipientId, Long deviceId) {
    RecipientReference details = getRecipientDetails(orgUuid, recipientId, deviceId);
    if (details == null || details.getRecipientType() == null) {
      return null;
    }

    return new CallbackRecipient(toUuid(details.getId()), details.getTargetName(),
        toRecipientCategory(details.getRecipientType().name()));
  }

  /**
   * Each row holds the recipient uuid, target name and category in positions 0, 1 and 2; a null
   * name becomes the text "null".
   */
  private List<CallbackRecipient> toCallbackRecipients(@NonNull List<Object[]> dbValues) {
    return dbValues.stream().map(v -> new CallbackRecipient(toUuid(v[0]), Objects.toString(v[1]), toRecipientCategory(v[2])))
        .collect(Collectors.toList());
  }

  /**
   * A null or malformed value makes UUID.fromString throw; the error is logged and null is
   * returned, so one bad row does not stop the conversion.
   */
  private UUID toUuid(Object v) {
    try {
      return UUID.fromString(Objects.toString(v));
    } catch (Exception e) {
      getLogger().error("Failed to parse a recipient UUID from the value {0}", v, e);
      return null;
    }
  }

  /**
   * Null stays null without logging; text that is not a RecipientCategory constant is logged and
   * becomes null.
   */
  private RecipientCategory toRecipientCategory(Object v) {
    if (v == null) {
      return null;
    }
    try {
      return RecipientCategory.valueOf(Objects.toString(v));
    } catch (Exception e) {
      getLogger().error("Failed to parse a recipient Category from the value {0}", v, e);
      return null;
    }
  }

  /**
   * Looks up the callback list under the audit type's string name; it returns null when the audit
   * has no type, the event has no callback map, or nothing is registered for that type.
   */
  private List<Callback> getCallbacks(Organization organization, AuditEvent auditEvent, Long eventId) {
    CallbackType callbackType = auditEvent.getCallbackType();
    if (callbackType != null) {
      Map<String, List<Callback>> callbacks = getEventCallbacks(organization.getCustomerId(), eventId);
      if (callbacks != null) {
        return callbacks.get(callbackType.getType());
      }
    }
    return null;
  }

  /**
   * Compares against the choice's uuid first and falls back to its id parsed as a uuid; an id that
   * is not in uuid form makes UUID.fromString throw IllegalArgumentException.
   */
  private boolean compareResponseChoiceByUuid(UUID uuid, ResponseChoice responseChoice) {
    if (responseChoice == null) {
      return false;
    }

    GwtFriendlyUuid responseUuid = responseChoice.getResponseChoiceUuid();
    if (responseUuid != null && uuid.equals(UUID.fromString(responseUuid.getUuid()))) {
      return true;
    }

    return uuid.equals(UUID.fromString(responseChoice.getId()));
  }

  public void setCallbackDAO(CallbackDAO callbackDAO) {
    this.callbackDAO = callbackDAO;
  }

  public void setSourceNotificationDAO(SourceNotificationDAO sourceNotificationDAO) {
    this.sourceNotificationDAO = sourceNotificationDAO;
  }

  public void setNotificationDAO(NotificationDAO notificationDAO) {
    this.notificationDAO = notificationDAO;
  }

  public void setRecipientDAO(RecipientDAO recipientDAO) {
    this.recipientDAO = recipientDAO;
  }

  /**
   * Changing the limit affects both how many source notification rows are fetched and how many
   * names from the event's recipients variable are added.
   */
  public void setRecipientLimit(int recipientLimit) {
    this.recipientLimit = recipientLimit;
  }

  public void setEventDAO(EventDAO eventDAO) {
    this.eventDAO = eventDAO;
  }

  public void setPresentationService(PresentationService presentationService) {
    this.presentationService = presentationService;
  }

  public void setIntegrationDAO(IntegrationDAO integrationDAO) {
    this.integrationDAO = integrationDAO;
  }  

}
