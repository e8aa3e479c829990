package com.mitebex.apex.services;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.messages.InboundEventMessage;
import com.mitebex.apex.component.communication.messages.InboundEventMessageImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.DeviceTypeUtil;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.client.system.SystemPanelSectionItem;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.util.RelevanceEngineUtility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {

    private EventService eventService;
    
    private ApplicationMessageDeliveryService applicationMessageDeliveryService;
    
    private MessagePanelService messagePanelService;

    /**
     * Log the unrecognized user-defined device filters that were present in a given event in the audit log
     * @param unrecognizedUserDefinedDeviceTypes Holds any device types specified in the user-defined device filter for a
     *                                           given event that weren't recognized
     * @param event The event to log unrecognized device filters for
     */
    private void includeUnrecognizedDeviceFiltersInAuditLog(Set<String> unrecognizedUserDefinedDeviceTypes, Event event) {
        // One audit event is saved per unrecognized type, so an empty set writes nothing.
        for (String unrecognizedDeviceType : unrecognizedUserDefinedDeviceTypes) {
            // create and save an audit event for recording the unrecognized device type constant in the audit log
            ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(event.getId(), event.getUUID(), AlarmPointAuditEventType.SOURCE_NOTIFICATION_INVALID_FILTER, unrecognizedDeviceType, Long.valueOf(event.getCompanyId()));
            getAuditService().saveOrUpdateAuditEvent(processAuditEvent);
        }
    }

    /**
     * Log NONE device filter in the audit log
     * @param event The event to log NONE device filter for
     */
    private void includeNoneFilterInAuditLog(Event event) {
        // create and save an audit event for recording NONE device filter
        ProcessAuditEvent processAuditEvent = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.SOURCE_NOTIFICATION_NONE_FILTER, Long.valueOf(event.getCompanyId()));
        getAuditService().saveOrUpdateAuditEvent(processAuditEvent);
    }

    /**
     * For all temp replacements, we automatically set the option handling to expire in 15 minutes (1/4 hour), regardless
     * of what the configured option handling is.
     * 
     * @return An OptionHandling object set to expire in 15 minutes.
     */
    private OptionHandling buildOptionHandlingForTempReplacements() {
        OptionHandling optionHandling = new OptionHandling();
        // The expiration is passed as the string "15" with unit MINUTES, giving a quarter-hour
        // lifetime whatever the configured option handling says.
        optionHandling.setExpiration(String.valueOf(15));
        optionHandling.setExpirationUnit(DurationDisplayType.MINUTES);
        return optionHandling;
    }

    private List<PropertyValue> buildPropertyValuesForSystemMessagePanel(Person senderPerson,
            Map<String, String> propValues,
            SystemMessagePanel messagePanel) {
        // The sender must not be null; only the preferred language code is taken from it.
        return buildPropertyValuesForSystemMessagePanel(senderPerson.getPreferredLanguageCode(), propValues, messagePanel);
    }

    private List<PropertyValue> buildPropertyValuesForSystemMessagePanel(String languageCode, 
            Map<String, String> propValues,
            SystemMessagePanel messagePanel) {
        // Retrieve the system message panel sections
        List<PropertyValue> propertyValues = new ArrayList<>();
        // Every item of every custom section yields one property value, in section order then item
        // order.
        List<SystemPanelSection> sections = messagePanelService.getSystemPanelCustomSections(messagePanel.getId());
        for(SystemPanelSection section : sections) {
            for(SystemPanelSectionItem item : section.getItems()) {
                // Null items inside a section are skipped, but a null section or a null item
                // property is not guarded against.
                if (item == null) {
                    continue;
                }
                // Create the property value and build the array of Translations if necessary
                if(item.getProperty().getBaseType() == PropertyBaseType.NUMBER) {
                    // A NUMBER property whose name has no entry in propValues passes null to
                    // Long.valueOf, which throws NumberFormatException; non-numeric text throws
                    // the same way.
                    propertyValues.add(new NumberPropertyValue(item.getProperty(), Long.valueOf(propValues.get(item.getProperty().getName()))));
                }
                else {
                    List<Translation> translations = new ArrayList<>();
                    // Text properties always get exactly one translation, in the given language,
                    // even when the value is missing; the missing value goes through NullUtil
                    // rather than being skipped.
                    translations.add(new Translation(languageCode, NullUtil.nullSafeToString(propValues.get(item.getProperty().getName()))));
                    propertyValues.add(new TextPropertyValue(item.getProperty(), translations));
                }
            }
        }
        return propertyValues;
    }

    private void applyTempReplacementDeviceFilters(Organization organization, 
            Set<String> unrecognizedUserDefinedDeviceTypes, 
            Set<OrgDeviceName> filteredOrgDeviceNames,
            String specifiedDeviceTypeFilterAsConstantValue){
        // A single-element set holding only EMAIL, wrapped as unmodifiable so the default cannot
        // be changed through the reference handed to getFilteredOrgDeviceNames.
        Set<DeviceType> tempReplacementDeviceTypesForAllButPhone = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(DeviceType.EMAIL)));
        Set<OrgDeviceName> preventNotificationOfAllOrgDeviceNames = Collections.emptySet();
        
        // output values, copied into the output parameters at the end
        Set<String> outputUnrecognizedUserDefinedDeviceTypes;
        Set<OrgDeviceName> outputFilteredOrgDeviceNames;
        
        // Matched case-insensitively, so "none" or "None" also selects the empty set and skips
        // parsing; the unrecognized set is reported empty in that case rather than holding the
        // word itself.
        if ("NONE".equalsIgnoreCase(specifiedDeviceTypeFilterAsConstantValue)) {
            // if NONE was specified, no device is notified
            outputUnrecognizedUserDefinedDeviceTypes = Collections.emptySet();
            outputFilteredOrgDeviceNames = preventNotificationOfAllOrgDeviceNames;
        }
        else {
            // parse specified device types to see which, if any, are recognized
            DeviceTypeUtil.Results deviceTypeParseResults = DeviceTypeUtil.parseDeviceTypes(specifiedDeviceTypeFilterAsConstantValue);
            Set<DeviceType> recognizedUserDefinedDeviceTypes = deviceTypeParseResults.getDeviceTypes();
            outputUnrecognizedUserDefinedDeviceTypes = deviceTypeParseResults.getUnrecognizedDeviceTypes();
            
            // if no recognized device types were specified, default to email
            boolean usingDefaultDeviceTypes = recognizedUserDefinedDeviceTypes.isEmpty();
            // Falls back to EMAIL only when parsing recognized nothing at all; a filter naming
            // only unknown types still reports them as unrecognized while EMAIL is used.
            Set<DeviceType> deviceTypesToFilterBy = usingDefaultDeviceTypes ? tempReplacementDeviceTypesForAllButPhone : recognizedUserDefinedDeviceTypes;

            // determine the org device names that devices must be tied to in order to not get filtered out
            Set<OrgDeviceName> orgDeviceNames = organization.getOrgDeviceNames();
            outputFilteredOrgDeviceNames = getFilteredOrgDeviceNames(deviceTypesToFilterBy, orgDeviceNames);

            // if none of the specified device types matched, fall back to the default device types
            if(outputFilteredOrgDeviceNames.isEmpty() && !usingDefaultDeviceTypes) {
                outputFilteredOrgDeviceNames = getFilteredOrgDeviceNames(tempReplacementDeviceTypesForAllButPhone, orgDeviceNames);
            }
            
            // if we didn't find any recognized device types still, then default to relevance filter
            // that filters out all the devices
            if (outputFilteredOrgDeviceNames.isEmpty()) {
                outputFilteredOrgDeviceNames = preventNotificationOfAllOrgDeviceNames;
            }
        }
        
        // update output parameters so they can be read from outside this method after it returns
        unrecognizedUserDefinedDeviceTypes.clear();
        unrecognizedUserDefinedDeviceTypes.addAll(outputUnrecognizedUserDefinedDeviceTypes);
        filteredOrgDeviceNames.clear();
        filteredOrgDeviceNames.addAll(outputFilteredOrgDeviceNames);
    }

    /**
     * Returns all OrgDeviceName objects having a device type contained in the specified set of filtered device types
     * @param filteredDeviceTypes The DeviceType objects to filter by
     * @param orgDeviceNames The candidate OrgDeviceName objects that will be filtered down to the return set
     * @return The set of OrgDeviceName objects whose types were contained in filteredDeviceTypes and were contained in orgDeviceNames
     */
    private Set<OrgDeviceName> getFilteredOrgDeviceNames(Set<DeviceType> filteredDeviceTypes,
            Set<OrgDeviceName> orgDeviceNames) {
        // Returns a new mutable set each call, empty when nothing matches or orgDeviceNames is
        // empty, so callers may modify it.
        Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
        for (OrgDeviceName orgDeviceName : orgDeviceNames) {
            if (filteredDeviceTypes.contains(orgDeviceName.getType())) {
                filteredOrgDeviceNames.add(orgDeviceName);
            }
        }
        return filteredOrgDeviceNames;
    }

    /**
     * Returns all OrgDeviceName objects having a device name contained in the specified list of filtered device names
     * @param filteredDeviceNames The device names  to filter by
     * @param orgDeviceNames The candidate OrgDeviceName objects that will be filtered down to the return set
     * @return The set of OrgDeviceName objects whose names were contained in filteredDeviceNames and were contained in orgDeviceNames
     */
    private Set<OrgDeviceName> getFilteredOrgDeviceNamesByNames(List <String> filteredDeviceNames,
            Set<OrgDeviceName> orgDeviceNames) {
        Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
        for (OrgDeviceName orgDeviceName : orgDeviceNames) {
            // Names are compared with List.contains, so matching is exact and case-sensitive.
            if (filteredDeviceNames.contains(orgDeviceName.getName())) {
                filteredOrgDeviceNames.add(orgDeviceName);
            }
        }
        return filteredOrgDeviceNames;
    }

    /**
     * @see NotificationService#injectValidationMessage(Person, Device, String, String, String, int)
     */
    @Override
    public void injectValidationMessage(Person sender, Device device, String subject, String messageText, String abbreviatedText, int validationCode) {
        Event event = new EventImpl();

        // Set domain/companyId/companyName.
        event.setIncidentId(getNewValidationIncidentId());
        // The domain is looked up by sender before the null check on sender further down, so the
        // lookup itself receives a null sender when none is given.
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(
                "devicevalidation", sender);
        event.setDomain(eventDomain);
        event.setDomainName("devicevalidation");
        event.getEventCommodity().addData("devicetargetname", device.getNotificationTargetName());
        event.getEventCommodity().addData("devicename", device.getDeviceName().getName());
        if (!StringUtility.isEmptyString(subject)) {
            event.getEventCommodity().addData("subject", subject);
        }
        if (!StringUtility.isEmptyString(messageText)) {
            event.getEventCommodity().addData("payload", messageText);
        }
        // Unlike subject and payload, the announcement and validation code are added even when
        // empty or null.
        event.getEventCommodity().addData("announcement", abbreviatedText);
        event.getEventCommodity().addData("validationcode", Long.toString(validationCode));

        // Company id, company name and sender are set only when a sender is given; otherwise the
        // event keeps whatever defaults EventImpl has.
        if (sender != null) {
            event.setCompanyId(sender.getOrganization().getId());
            event.setCompanyName(sender.getOrganization().getName());
            event.setSender(sender.getTargetName());
            event.getEventCommodity().addData("sender", sender.getTargetName());
        }
        // if we're able to find an owner, add his/her information.
        Person owner = device.getOwner();
        // First and last name come from the sender, not the owner, and are added only when both an
        // owner and a sender exist.
        if(owner != null) {
            event.getEventCommodity().addData("username", owner.getTargetName());
            if(owner.getOrganization() != null) {
                event.getEventCommodity().addData("organization", owner.getOrganization().getName());
            }
            if(sender != null && sender.getFirstName() != null){
                event.getEventCommodity().addData("firstName", sender.getFirstName());
            }
            if(sender != null && sender.getLastName() != null){
                event.getEventCommodity().addData("lastName", sender.getLastName());
            }
        }

        // Persists the event and queues it for processing in one step.
        injectEventMessage(event);
    }

    /**
     * @see NotificationService#insertGenericDeviceResponseEvent(Device, String)
     */
    @Override
    public Event insertGenericDeviceResponseEvent(Device device, String response) {
        Event event = new EventImpl();

        // Set domain/companyId/companyName
        event.setIncidentId(getGenericDeviceResponsesIncidentId());
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(
                "generic_responses", device.getOrganization().getId());

        // Organizations without a "generic_responses" domain get a warning and a null return;
        // callers must check for null, and nothing is saved.
        if (eventDomain == null) {
        	logWarn(LogMessages.GENERIC_RESPONSES_DOMAIN_MISSING_FOR_ORG,device.getOrganization().getName());
            return null;
        }

        event.setDomain(eventDomain);

        event.getEventCommodity().addData("devicetargetname", device.getNotificationTargetName());
        event.getEventCommodity().addData("devicename", device.getDeviceName().getName());
        event.getEventCommodity().addData("response",
            StringUtility.removeNullCode(response));

        event.setCompanyId(device.getOrganization().getId());
        event.setCompanyName(device.getOrganization().getName());
        event.setSender(device.getTargetName());

        // persist the event
        eventService.saveOrUpdateEvent(event);

        return event;
    }

    /**
     * @see NotificationService#insertSMSDeactivationResponseEvent(long, Device, Set, String, String)
     */
    @Override
    public Event insertSMSDeactivationResponseEvent(long originatingEventId, Device device, Set<Person> deviceOwners, String recipientTarget, String domainName){
        Event event = new EventImpl();

        // The originating event supplies the company and sender, so it must exist for the id
        // given.
        Event originatingEvent = eventService.getEvent(originatingEventId);
        // Set domain/companyId/companyName
        event.setIncidentId("SMS_DEACTIVIATION_" + getJDBCDAO().newPrimaryKey());
        EventDomain eventDomain = getSubscriptionService().getEventDomainByName(domainName,
                originatingEvent.getCompanyName());
        event.setDomain(eventDomain);

        event.setDomainName(domainName);
        List<String> recipients = new ArrayList<>();

        // Each owner contributes one target name, so an empty owner set yields an empty recipient
        // list.
        for(Person person : deviceOwners){
            recipients.add(person.getTargetName());
        }

        event.getEventCommodity().addData("recipients", recipients);
        event.getEventCommodity().addData("deactivatedDevice", device.getName());
        event.getEventCommodity().addData("recipientTarget", recipientTarget);

        event.setCompanyId(originatingEvent.getCompanyId());

        event.setCompanyName(originatingEvent.getCompanyName());
        event.getEventCommodity().addData("sender", originatingEvent.getSender());
        event.setSender(originatingEvent.getSender());

        injectEventMessage(event);

        return event;
    }

    /**
     * @see NotificationService#initiatePhoneRecordingCallOut(Person, Long, long, String)
     */
    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId,
            String eventDomain) {
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, null, null, false, orgId, eventDomain, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, long orgId,
            String eventDomain, boolean isPlaybackOnly) {
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, null, null, false, orgId, eventDomain, isPlaybackOnly);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId,
            String language, boolean isMessage, long orgId, String evDomain) {
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, resourceId, language, isMessage, orgId, evDomain, false);
    }

    @Override
    public void initiatePhoneRecordingCallOut(Person sender, Long phoneDeviceId, String resourceId,
            String language, boolean isMessage, long orgId, String evDomain, boolean isPlaybackOnly) {
        // All shorter overloads end here with XApp recording off and an empty recording name.
        initiatePhoneRecordingCallOut(sender, phoneDeviceId, resourceId, language,
                isMessage, orgId, evDomain, isPlaybackOnly, false, "");
    }


    @Override
	public long initiatePhoneRecordingCallOut(Person sender,  Long phoneDeviceId, 
                                              String resourceId, String language, 
                                              boolean isMessage, long orgId, 
                                              String evDomain, boolean isPlaybackOnly, boolean isXAppVoiceRecording,
                                              String recordingName) { 
        // Stays 0 when sending fails with a ValidationException, so 0 means no event was created.
        long retVal = 0;
	    Device device = getDeviceDAO().getDevice(phoneDeviceId.longValue());
	    
	    // Throws NullPointerException for an unknown device id instead of failing later;
	    // phoneDeviceId itself must not be null either.
	    Objects.requireNonNull(device);
       
        String appName = "Voice Recording Notifications";
        // Throws a RuntimeException when the org has no active system application with this name.
        Application application = findSystemApplication(appName, orgId);
        MessagePanel messagePanel = getFirstMessagePanel(application, orgId);
        
        // Create the application message for the voice recording call
        Organization org = getOrganizationService().getOrganization(orgId);
        ApplicationMessageHeader header = new ApplicationMessageHeader();
        header.setCompanyId(orgId);
        header.setCompanyName(org.getName());
        header.setPresentationId(messagePanel.getPresentation().getId());
        header.setApplicationId(messagePanel.getApplicationId());
        header.setMessagePanelId(messagePanel.getId());
        header.setMessagePanelName(messagePanel.getName());
        header.setSenderTargetName(device.getOwner().getTargetName());
        header.setSenderFullName(device.getOwnerFullName());
        header.setDomainName("applications");
        
        // Send to the device's owner on this same device
        List<String> targetNames = new ArrayList<>();
        Recipients recipients = new Recipients();
        // The target is "ownerTargetName|deviceName", addressing the owner on this one device
        // only.
        targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
        recipients.setTargetNames(targetNames);
        header.setRecipients(recipients);
        OptionHandling optionHandling = new OptionHandling();
        // The recording call is placed without asking for the phone password.
        optionHandling.setRequirePhonePassword(false);
        header.setOptionHandling(optionHandling);
        
        Map<String, String> eventTokens = new HashMap<>();
        if(!StringUtility.isEmptyString(resourceId)) {
            eventTokens.put("resourceId", resourceId);
        }
        if(!StringUtility.isEmptyString(language)) {
            eventTokens.put("language", language);
        }
        if(isMessage){
            eventTokens.put("isMessage", "true");
        }
        if (isXAppVoiceRecording) {
            eventTokens.put("xAppVoiceRecording", "true");
            // The recording name is put in even when null, unlike the optional tokens above that
            // are skipped when empty.
            eventTokens.put("recordingName", recordingName);
        }
        if(!StringUtility.isEmptyString(evDomain)) {
            eventTokens.put("eventDomain", evDomain);
        }
        
        eventTokens.put("orgId", String.valueOf(orgId));
        // orgId and isPlaybackOnly are always sent, so the receiving side can rely on both tokens
        // being present.
        eventTokens.put("isPlaybackOnly", String.valueOf(isPlaybackOnly));
        
        // Send the message
        try {
        	Event event = applicationMessageDeliveryService.sendApplicationMessage(header, new ArrayList<PropertyValue>(), null, false, eventTokens);
            retVal = event.getId();
        } catch(ValidationException ve) {
            String msgTmpl = LogMessages.SEND_REB_ERROR_RESPONSE_FAILURE.getLogMessage();
            String logMessage = MessageFormat.format(msgTmpl, device.getTargetName());
            getLogger().error(logMessage, ve);
        }
        return retVal;
    }	    
    
    /**
     * @see NotificationService#injectEventMessage(Event)
     */
    @Override
    public void injectEventMessage(Event event) {
        // The event is persisted first because its id is read for the message just below; an
        // unsaved event would carry no usable id.
        eventService.persistNow(event);

        InboundEventMessage message = new InboundEventMessageImpl();

        message.setCompanyName(event.getCompanyName());
        message.addEventId(Long.toString(event.getId()));
        message.setIncidentId(event.getIncidentId());
        message.setPriority(event.getPriority());

        // inject message
        getMessageDAO().injectMessage(message);

        // The capacity metric is logged only after the message was handed to the message DAO.
        CapacityMetric.logMetric(CapacityMetric.LogMessages.EVENT_RECEIVED,
                StructuredArgument.v(MetaKeys.INCIDENT_ID.getKey(), event.getIncidentId()),
                StructuredArgument.v(MetaKeys.EVENT_ID.getKey(), event.getId()),
                StructuredArgument.v(MetaKeys.EVENT_PRIORITY.getKey(), event.getPriority()),
                StructuredArgument.v(MetaKeys.EVENT_DOMAIN.getKey(), event.getDomainName()),
                StructuredArgument.v(MetaKeys.PLAN.getKey(), event.getApplicationName()));
    }
    
    /**
     * @see NotificationService#injectErrorResponse(String, String, long, Device, String, long)
     */
    @Override 
    public void injectErrorResponse(String subject, String message, long terminatedEventId, Device device, String previousMessage, long orgId) {
        // Let's throw back a generic error
        Objects.requireNonNull(device);
       
        String appName = "Error Response Notifications";
        Application application = findSystemApplication(appName, orgId);
        MessagePanel messagePanel = getFirstMessagePanel(application, orgId);
        
        // Create the application message to throw back a generic error
        Organization org = getOrganizationService().getOrganization(orgId);
        ApplicationMessageHeader header = new ApplicationMessageHeader();
        header.setCompanyId(orgId);
        header.setCompanyName(org.getName());
        header.setPresentationId(messagePanel.getPresentation().getId());
        header.setApplicationId(messagePanel.getApplicationId());
        header.setMessagePanelId(messagePanel.getId());
        header.setMessagePanelName(messagePanel.getName());
        header.setSenderTargetName(device.getOwner().getTargetName());
        header.setSenderFullName(device.getOwnerFullName());
        header.setDomainName("applications");
        
        // Send to the device's owner on this same device
        List<String> targetNames = new ArrayList<>();
        Recipients recipients = new Recipients();
        // As with the recording call, the error goes back to the owner on the same device it came
        // from.
        targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
        recipients.setTargetNames(targetNames);
        header.setRecipients(recipients);
        
        // Restrict delivery to this device's name
        List<OrgDeviceName> deviceNames = new ArrayList<>();
        deviceNames.add(device.getDeviceName());
        // Delivery is further restricted to this device's name, so other devices of the owner are
        // not notified.
        header.setDeviceFilter(RelevanceEngineUtility.getDeviceFilter(deviceNames));
        
        FormHandlingOptionSection optionFormSection = messagePanelService.getHandlingPanelSection(messagePanel.getId());
        // Unlike the recording call, option handling comes from the panel's configured handling
        // section.
        OptionHandling optionHandling = new OptionHandling(optionFormSection);
        header.setOptionHandling(optionHandling);
        
        List<PropertyValue> propertyValues = createErrorResponsePropertyValues(application, device.getOwner().getPreferredLanguageCode(), subject, message, terminatedEventId, previousMessage);
        
        // Send the message
        try {
            // A validation failure is logged and swallowed, so callers are not told the error
            // response was not sent.
            applicationMessageDeliveryService.sendApplicationMessage(header, propertyValues, null, false);
        } catch(ValidationException ve) {
            String msgTmpl = LogMessages.SEND_REB_ERROR_RESPONSE_FAILURE.getLogMessage();
            String logMessage = MessageFormat.format(msgTmpl, device.getTargetName());
            getLogger().error(logMessage, ve);
        }
    }
    
    /**
     * The name is matched case-insensitively, and the first match wins when several applications
     * share a name.
     */
    private Application findSystemApplication(String appName, long orgId){
    	List<Application> applications = getApplicationService().retrieveActiveApplicationsByType(ApplicationType.SYSTEM, orgId);
    	// find correct application
    	Application app = applications.stream()
    			.filter(x -> x.getName().equalsIgnoreCase(appName))
    			.findFirst()
    			.orElseThrow(() -> new RuntimeException("Could not find application " + appName + " from these applications: " + applications.toString()));
        
    	return app;
    }
}
