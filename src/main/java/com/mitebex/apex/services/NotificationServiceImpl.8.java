package com.mitebex.apex.services;

import com.google.gson.Gson;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.messages.ResponseMessage;
import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.notification.response.SmsAddressChecker;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.dao.NotificationDAO;
import com.mitebex.apex.dao.ScriptObjectDAO;
import com.mitebex.apex.dao.ScriptPackageVersionDAO;
import com.mitebex.apex.dao.hibernate.SiteDAOImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.SimpleResponseService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.NumberUtil;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.annotation.EventAnnotationService;
import com.quabelor.reb.util.EventMetadataUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;
import org.apache.commons.lang3.StringUtils;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService  {

    private LiveNotificationDAO liveDAO;
    private NotificationDAO notificationDAO;
    private AuditService auditService;

    /**
     * Gets the notification for a response given.
     * <p/>
     * This method will return null if the
     * <p/>
     * <p/>
     * 1. replierAddress does not match the addressMatcherTemplate
     * 2. simpleResponse cannot be converted into an integer
     * 3. no matching notification Id exists in the cache for the given SimpleResponse Text and resolved Replier Address
     *
     * @param replierAddress - the address of the originating SMS i.e 50001234567
     * @param simpleResponse - simple response text i.e. 1
     * @return - The matching notification, null if no notification is found in the cache.
     */
    Notification getNotificationFromResponse(String replierAddress, String simpleResponse) {

        // The sender address is normalised through the configured pattern and template first; the
        // cache lookup below uses the processed form, not the raw replier address.
        SmsAddressChecker addressChecker = new SmsAddressChecker(replierAddress, getSMSValidationPattern(), getSMSValidationTemplate());
        if (!addressChecker.isValidAddress()) {
            logError(LogMessages.UNABLE_TO_MATCH_TEMPLATE, replierAddress);
            return null;
        }

        if (!NumberUtil.isLong(simpleResponse)) {
            return null;
        }

        // The value passed the long check above, so a response beyond the int range such as
        // 3000000000 still reaches this parse and throws NumberFormatException.
        Integer intResponse = Integer.parseInt(simpleResponse);
        long notificationId = getSimpleResponseService().getNotificationIdForResponse(addressChecker.getProcessed(), intResponse);

        // The simple response service signals "no match" through the returned id, so the id is
        // checked before any notification lookup is tried.
        if (!isValidNotificationId(notificationId)) {
            logDebug(LogMessages.UNABLE_TO_ASSOCIATE_SIMPLE_RESPONSE, simpleResponse, addressChecker.getProcessed());
            return null;
        }

        DeviceNotification deviceNotification = getDeviceNotification(notificationId);

        // Returns the first child of the device notification, or null when the device notification
        // is missing or has no children, so callers get null rather than an exception.
        return deviceNotification == null ? null : deviceNotification.getChildren().isEmpty() ? null : deviceNotification.getChildren().iterator().next();
    }


    /**
     * Creates the response audit events.  First adds a response event for the given notification.  Then, if the
     * notification is a recipient notification, creates a tracking event for the injected response.
     *
     * @param notification             Notification being responded to.
     * @param targetNotificationId     The targetNotificationId (may not be necessary)
     * @param text                     The text of the response.
     * @param annotation               Whatever annotation was optionally provided by the user.
     * @param responder                The responding person.
     * @param deviceType               the device from which the response was provided
     * @param sourceDeviceId           the deviceid this response is directly associated with
     * @param deviceName              free text address for the device or person
     *
     * @return the audit events created for the response
     */
    protected Collection<NotificationAuditEvent> createRespondedAuditEvents(Notification notification, long targetNotificationId, String text, String annotation,
                                                                            Person responder, DeviceType deviceType, Long sourceDeviceId, String deviceName) {

        Collection<NotificationAuditEvent> events = new ArrayList<NotificationAuditEvent>();

        // Empty result rather than an exception when there is nothing to audit; callers can always
        // iterate the returned collection.
        if (notification == null || responder == null) {
            return events;
        }

        // deviceType is dereferenced from here on without a null check, so callers must always
        // pass a device type.
        getTotangoService().trackResponseEvent(responder.getOrganization(), responder, deviceType.getDescription());
        boolean isInitiationOrConclusion = notification.isInitiationOrConclusion();

        String logString;
        // The device name is appended only when present, giving "Full Name - Device" or just "Full
        // Name".
        String name = StringUtility.isEmptyString(deviceName) ? responder.getFullName(): responder.getFullName() + " - "  + deviceName;
        // The audit message fields are joined with "<,,>" in the order text, responder name,
        // device type, and then the trimmed annotation only when one is given; readers of this
        // string depend on that order.
        if (StringUtility.isEmptyString(annotation)) {
            logString = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s<,,>%s",
                    text, name, deviceType.getDescription());
        } else {
            logString = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s<,,>%s" + "<,,>%s",
                    text, name, deviceType.getDescription(), annotation.trim());
        }

        NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
                AlarmPointAuditEventType.RESPONSE, isInitiationOrConclusion);
        auditEvent.setPersonId(responder != null ? responder.getId() : null);
        auditEvent.setAuditMessage(logString);

        events.add(auditEvent);

        if (notification instanceof RecipientNotification) {
            RecipientNotification recipientNotification = (RecipientNotification) notification;

            RecipientNotification ancestor = recipientNotification.getAncestorRecipientNotification();

            // Ids of zero or below are stored as null so the tracking event never carries a
            // non-positive person id.
            Long personId = responder.getId() > 0 ? responder.getId() : null;

            // Device id resolution order: the explicit source device, then the recipient of a
            // device notification, then the responder's first owned device of this type, then the
            // notification's recipient id; non-positive ids count as absent at each step.
            Long deviceId = sourceDeviceId;
            if (deviceId == null) {
                if (recipientNotification instanceof DeviceNotification) {
                    deviceId = recipientNotification.getRecipientId() > 0 ? recipientNotification.getRecipientId() : null;
                }
                if (deviceId == null) {
                    // Only the first owned device is used; the loop breaks after one iteration.
                    for (Device device : responder.getOwnedDevices(deviceType)) {
                        deviceId = device.getId();
                        break;
                    }
                }
                if (deviceId == null) {
                    deviceId = recipientNotification.getRecipientId() > 0 ? recipientNotification.getRecipientId() : null;
                }
            }

            String responseForAudit = presentationService.getTextResponseForAuditByNotificationId(notification, text);

            NotificationAuditEvent trackingAuditEvent = NotificationAuditEvent.createEvent(recipientNotification, personId, deviceId, responseForAudit,
                    AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED, isInitiationOrConclusion);
            // Unlike the response event above, this message is always followed by the annotation,
            // so an absent annotation is written as the text "null".
            trackingAuditEvent.setAuditMessage("RESPONSE_MAPPING_AUDIT_DATA:" + responseForAudit + "<,,>"  + annotation);
            // The ancestor recipient notification must be present here, since its id and recipient
            // id go into the token message.
            trackingAuditEvent.setTokenMessage(new ResponseMessage(personId, deviceId, responseForAudit, ancestor.getId(), ancestor.getRecipientId()).getTokenMessage());
            events.add(trackingAuditEvent);
        }

        return events;
    }


    /**
     * Populates responsetime and other values in message needed for Aggregation
     *
     * @param targetNotificationId The target notification.
     * @param nes                  The status of the responder.
     * @param text                 The text of the response.
     * @param responder            The responding person.
     * @param deviceType           the device that was used to respond
     * @param orgName              the company name
     * @return the processNotificationResponseMessage containing data needed to determine aggregation status
     */
    protected ProcessNotificationResponseMessage createReplyMessage(long targetNotificationId, NotificationEventStatus nes, String text,
                                                                    Person responder, DeviceType deviceType, String orgName) {
        assert(responder != null);

        ProcessNotificationResponseMessage message = new ProcessNotificationResponseMessage();
        message.setCompanyName(orgName);
        message.setTargetNotificationId(targetNotificationId);
        message.setStatus(nes);

        message.setStringValue(NotificationVariable.REPLY.toString(), text);
        message.setStringValue(NotificationVariable.RESPONDER_TARGET.toString(), responder.getTargetName());
        // Full name is stored as "Last, First".
        message.setStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString(), responder.getLastName() + ", " + responder.getFirstName());
        message.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(), deviceType.toString());
        // Concatenating with an empty string writes "null" when no device can be resolved from the
        // notification.
        message.setStringValue(NotificationVariable.DEVICE_ID.toString(), getDeviceFromNotification(getNotification(targetNotificationId)) + "");
        // Response time is the current wall-clock time in milliseconds, taken when the message is
        // built.
        message.setResponseTime(new Date().getTime());
        return message;
    }

    /**
     * This method looks up the request to interrupt another process from notification and returns the interaction
     * context link to it.
     *
     * @param notificationId - The notificationId to look in the related notification, we are interested in.
     * @return InteractionContext of the process.
     */
    private InteractionContext getConclusionInteractionContext(long notificationId) {
        InteractionContext context = null;

        ConclusionNotificationContextKey contextKey = getNotificationDAO().prepareConclusionInteractionContextKeys(notificationId);

        // A context is built only for a present and valid key; otherwise null is returned.
        if (contextKey != null) {
            if (contextKey.isValid()) {
                ScriptObjectProxy scriptObjectProxy = getScriptObjectDAO().getScriptObjectProxy(new ScriptObjectId(contextKey.getScriptObjectKey(),
                        contextKey.getScriptObjectName()));

                ScriptPackageVersion scriptPackageVersion = getScriptPackageVersionDAO().getScriptPackageVersion(contextKey.getScriptPackageVersionId());

                PersonNotification notification = getPersonNotification(notificationId);

                context = getNotificationDAO().getConclusionInteractionContext(notification, scriptObjectProxy, scriptPackageVersion, contextKey.getProcessId());
            }
        }

        return context;
    }

    private ScriptObjectDAO scriptObjectDAO;

    public ScriptObjectDAO getScriptObjectDAO() {
        return scriptObjectDAO;
    }

    public void setScriptObjectDAO(ScriptObjectDAO scriptObjectDAO) {
        this.scriptObjectDAO = scriptObjectDAO;
    }


    private ScriptPackageVersionDAO scriptPackageVersionDAO;

    public ScriptPackageVersionDAO getScriptPackageVersionDAO() {
        return scriptPackageVersionDAO;
    }

    public void setScriptPackageVersionDAO(ScriptPackageVersionDAO scriptPackageVersionDAO) {
        this.scriptPackageVersionDAO = scriptPackageVersionDAO;
    }


    private PresentationService presentationService;

    public PresentationService getPresentationService() {
        return presentationService;
    }

    public void setPresentationService(PresentationService presentationService) {
        this.presentationService = presentationService;
    }

    private CompanyConstantService companyConstantService;

    public CompanyConstantService getCompanyConstantService() {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    private SiteDAOImpl siteDAO;

    public void setSiteDAO(SiteDAOImpl siteDAO) {
        this.siteDAO = siteDAO;
    }

    private EventAnnotationService eventAnnotationService;

    public EventAnnotationService getEventAnnotationService() {
        return this.eventAnnotationService;
    }

    public void setEventAnnotationService(EventAnnotationService eventAnnotationService) {
        this.eventAnnotationService = eventAnnotationService;
    }

    /**
     * Determines if this is a Validation Event coming in via the API, from a non, SMS device e.g voice, email etc. (For
     * SMS, we just want to allow the normal mechanism of a response and handle it via normal process)
     *
     * @param event The event that is to be checked if is a Validation event type
     *
     * @return true if it is a validation Event coming in via the API
     */
    @Override
    public boolean isValidationEvent(Event event) {
        // A null event is never treated as a validation event.
        if (event == null) {
            return false;
        } else {
            return event.isRebValidationEvent();
        }
    }

    @Override
    public String getLastResponseFromUser(DeviceNotification deviceNotification) {

        String replyText = null;
        // Only a parent that is a recipient notification supplies the last response; otherwise
        // null is returned.
        Notification recipientNotificationParent = deviceNotification.getParent();
        if( recipientNotificationParent != null ) {

            if( recipientNotificationParent.isRecipientNotification() ){
                RecipientNotification parentNtfn = getRecipientNotification(recipientNotificationParent.getId());
                replyText = parentNtfn.getLastResponseValue();
            }

        }
        return replyText;
    }

    private Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject, String messageText,
                                   String voiceText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId,
                                   String customPanel, Map<String, String> predicateMap, String domainName) {

        Event event = new EventImpl();
        event.setIncidentId(incidentId);

        // With no domain name given, the event is filed under the "messaging" domain.
        String domain = domainName != null ? domainName : "messaging"; // default to the messaging domain
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(domain, sender);
        event.setDomain(eventDomain);
        event.setDomainName(domain);

        // inject recipients
        List<String> recipients = new ArrayList<String>();
        // Recipients are copied into a new list in the given order; recipientTargetNames must not
        // be null.
        for (String name : recipientTargetNames) {
            recipients.add(name);
        }
        event.getEventCommodity().addData("recipients", recipients);

        // inject subject
        if (!StringUtility.isEmptyString(subject)) {
            event.getEventCommodity().addData("subject", subject);
        }

        // inject payload
        if (!StringUtility.isEmptyString(messageText)) {
            event.getEventCommodity().addData("payload", messageText);
        }

        // inject voice payload
        if (StringUtils.isNotBlank(voiceText)) {
            event.getEventCommodity().addData("voicepayload", voiceText);
        }

        // inject sender and organization
        if (sender != null) {
            // The organization is dereferenced here before the null check below, so a sender must
            // have an organization.
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
            event.getEventCommodity().addData("sender", sender.getTargetName());
            event.setSender(sender.getTargetName());

            if (null != sender.getOrganization()) {
                event.getEventCommodity().addData("organization", sender.getOrganization().getName());
            }

            if (null != sender.getFirstName()) {
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }

            if (null != sender.getLastName()) {
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }

        // add custom panel if needed
        if (customPanel != null) {
            event.getEventCommodity().addData("customPanel", customPanel);
        }

        // Device name filters are de-duplicated through a set and stored on the metadata as a JSON
        // array; ordering is not kept.
        if (filterDeviceNames != null && filterDeviceNames.size() > 0) {
            Set<String> deviceFilters = new HashSet<String>();
            for (String deviceName : filterDeviceNames) {
                deviceFilters.add(deviceName);
            }
            Gson gson = new Gson();
            event.getEventMetadata().setDeviceNameFilter(gson.toJson(deviceFilters));
        }

        // inject device filter
        if (filterDeviceTypes != null && filterDeviceTypes.size() > 0) {
            Set<String> deviceFilterTypes = new HashSet<String>();
            for (String deviceType : filterDeviceTypes) {
                deviceFilterTypes.add(deviceType);
            }
            event.getEventCommodity().addData("devicefilter", new ArrayList(deviceFilterTypes));
        }

        if(predicateMap != null && predicateMap.containsKey("xm_priority")){
            // Priority.valueOf throws for a value that is not a Priority constant name.
            event.setPriority(Priority.valueOf(predicateMap.get("xm_priority")));
        }


        if(predicateMap != null) {
            // First pass collects delimiters: a key "predicate_delimiter_Tags" registers a
            // delimiter for the lowercased key "tags".
            Map<String, String> delimiterMap = new HashMap<String, String>();
            for(String key : predicateMap.keySet()) {
                if(key.startsWith("predicate_delimiter_")) {
                    String actualKey = key.substring("predicate_delimiter_".length()).toLowerCase();
                    String delimiter = predicateMap.get(key);
                    delimiterMap.put(actualKey, delimiter);
                }
            }

            // Second pass skips delimiter entries themselves; keys handled as common metadata are
            // not also added to the commodity.
            for(String key : predicateMap.keySet()) {
            	if(key.startsWith("predicate_delimiter_")) {
                	continue;
                }
                String pvalue = predicateMap.get(key);
                // Delimiters are stored under lowercased names but looked up by the raw key, so
                // only lowercase predicate keys find their delimiter.
                String delimiter = delimiterMap.get(key);

                if(EventMetadataUtil.addCommonEventMetadata(key, pvalue, event)){
                    continue;
                }

                // Is it a list
                if(delimiter != null && pvalue.contains(delimiter)) {
                    String[] listItems = pvalue.split(delimiter);
                    event.getEventCommodity().addData(key.toLowerCase(), Arrays.asList(listItems));
                } else {
                    event.getEventCommodity().addData(key.toLowerCase(), pvalue);
                }

            }
        }

        // finally, inject event
        injectEventMessage(event);

        // return the event
        return event;
    }

    @Override
    public long getCompanyIdByNotificationId( long notificationId ) {
        // Returns -1 when no notification is found for the id.
        long companyId = -1;

        Notification ntfn = getNotification(notificationId);

        if( ntfn != null ) {
            companyId = ntfn.getEvent().getCompanyId();
        }

        return companyId;
    }

    @Override
    public String getUserLastResponse(Long notificationId) {
        Long eventId = notificationDAO.getNotificationEventId( notificationId );
        return notificationDAO.getUserLastResponse( notificationId, eventId );
    }

    @Override
    public String getUserLastResponse(Long notificationId, Long eventId) {
        return notificationDAO.getUserLastResponse( notificationId, eventId );
    }

    @Override
    public String getIntendedRecipientDisplayNameByNotificationId(long notificationId) {
        String displayName = null;
        Notification notif = getNotification( notificationId );

        if( notif instanceof RecipientNotification ) {
            Recipient recipient = ((RecipientNotification)notif).getIntendedRecipient();
            if( recipient != null ) {
                displayName = recipient.getDisplayName();
            }
        }

        return displayName;
    }

    @Override
    public void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds) {
        liveDAO.updateLiveNotificationsState( state, liveNotificationIds );
    }

    @Override
    public Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content) {
        return notificationDAO.getSerializableTransientContent( content );
    }

    @Override
    public LiveNotification getLiveNotificationByUUID(String uuid) {
        return getLiveNotificationDAO().getNotificationByUUID(uuid);
    }

    @Override
    public LiveNotification getLiveNotificationAndEventById(long ntfnId) {
        LiveNotification liveNotification = getLiveNotificationById( ntfnId );

        if( liveNotification == null ) {
            return null;
        }

        // touch the event so it is loaded along with the notification
        liveNotification.getEvent().getCompanyId();

        return liveNotification;
    }

    @Override
    public boolean hasResponse(Long eventId, Long recipientId, String response) {
        return notificationDAO.hasResponse(eventId, recipientId, response);
    }

    @Override
    public boolean isNotificationAlreadyDelinked(@NotNull Notification notification, Long userId) {
        // A missing user id only logs a warning; the delink audit check is then skipped and the
        // result rests on termination and completion alone.
        if( userId == null ) {
            getLogger().warn("Did get userId from notification " + notification.toString());
        }
        // A terminated event or completed notification counts as delinked before any audit lookup;
        // subscriptions never consult the audit.
        return notification.getEvent().isTerminated() || notification.isCompleted()
                || ( !notification.isSubscription() &&
                     userId != null &&
                     auditService.hasResponseWithDelinkInjected(notification.getEventId(), userId) );
    }

    @Override
    public Long getUserFromNotification(Notification notification) {
        // Walks up from a live notification to its device notification and then to the person
        // notification; any other shape yields null.
        notification = NotificationBase.getImplementation(notification);
        if (notification instanceof LiveNotification) {
            notification = NotificationBase.getImplementation( notification.getParent() );
        }
        if (notification instanceof DeviceNotification) {
            notification = NotificationBase.getImplementation( notification.getParent() );
        }
        if (notification instanceof PersonNotification) {
            return ((PersonNotification) notification).getPersonId();
        } else {
            return null;
        }
    }

    @Override
    public Long getDeviceFromNotification(Notification notification) {
        notification = NotificationBase.getImplementation(notification);

        // A person notification is stepped down to its first child, and a live notification up to
        // its parent, so all paths end at a device notification when one exists.
        if( notification instanceof PersonNotification && !notification.getChildren().isEmpty() ) {
            notification = NotificationBase.getImplementation( notification.getChildren().iterator().next() );
        }

        if (notification instanceof LiveNotification) {
            notification = NotificationBase.getImplementation(notification.getParent());
        }

        if (notification instanceof DeviceNotification) {
            return ((DeviceNotification)notification).getRecipient().getId();
        } else {
            return null;
        }
    }


    private SimpleResponseService simpleResponseService;
    public SimpleResponseService getSimpleResponseService() {
        return this.simpleResponseService;
    }
    public void setSimpleResponseService(SimpleResponseService simpleResponseService) {
        this.simpleResponseService = simpleResponseService;
    }


    /**
     * If true then this sourceNotification will be batched
     */
    protected boolean isBatchableSourceNotification(SourceNotification sourceNotification, Date targetDate) {

        // Batches only non-conclusion application messages due now or within the next 5 seconds; a
        // null target date counts as due now, so a date 10 seconds ahead is not batched.
        return !sourceNotification.isConclusion() && sourceNotification.getEvent().isApplicationMessage() && (targetDate == null || targetDate.before(new Date(System.currentTimeMillis() + 5000L)));
    }

    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType) {
        return notificationDAO.getDeliveredNotificationCount(orgId, deviceType);
    }

    @Override
    public int getDeliveredNotificationCount(long orgId, DeviceType deviceType, long eventId) {
        return notificationDAO.getDeliveredNotificationCount(orgId, deviceType, eventId);
    }

    @Override
    public int getTotalVoiceNotificationDurationInSecondsForTrialCompany(long orgId) {
        return notificationDAO.getTotalVoiceNotificationDurationInSecondsForTrialCompany(orgId);
    }

    @Override
    public int getInProgressOrDeliveredVoiceNotificationCount(long eventId, long orgId) {
        return notificationDAO.getInProgressOrDeliveredVoiceNotificationCount(eventId, orgId);
    }

    @Override
    public void scheduleQuery(LiveNotification live) {
        // Only the last query date is stamped; nothing else is scheduled here.
        live.setLastQueryDate(new Date());
    }

    @Override
    public boolean sourceNotificationsCompleted(Event event) {
        return getNotificationDAO().sourceNotificationsCompleted(event);
    }

    @Override
    public void evict(Object entity) {
        getNotificationDAO().evict(entity);
    }
}
