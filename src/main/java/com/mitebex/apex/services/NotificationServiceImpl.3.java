package com.mitebex.apex.services;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationUserResponseMessage;
import com.mitebex.apex.component.notification.response.SimpleSmsFrequentErrorCheckResult;
import com.mitebex.apex.component.notification.response.SimpleSmsFrequentErrorResponseChecker;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.model.oncall.OncallShiftNotificationProperties;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.util.RelevanceEngineUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationServiceImpl extends AlarmPointObject implements NotificationService {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationServiceImpl.class);

    private static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private SubscriptionService subscriptionService;

    private OrganizationService organizationService;
    
    private PersonService personService;

    private ApplicationMessageDeliveryService applicationMessageDeliveryService;

    private CompanyConstantService companyConstantService;

    private MessagePanelService messagePanelService;

    private SimpleSmsFrequentErrorResponseChecker smsErrorFrequencyChecker;

    /*
     * Resolves a simple SMS reply to its notification. Returns true when the reply
     * should be dropped because the replier exceeds the allowed error rate.
     */
    private boolean skipSMSResponse(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
        final String userResponse = response.getStringValue("reply");
        final String replierAddress = response.getStringValue("replier_address");

        // A reply with no text or no replier address cannot be matched to a notification, so it is
        // never dropped here and falls through to the normal handling.
        if (StringUtils.isEmpty(userResponse) || StringUtils.isEmpty(replierAddress)) {
            return false;
        }
        
        // Simple-response matching only applies when the message carries no usable target
        // notification id, simple responses are turned on, and the component type allows simple
        // SMS.
        final boolean isForSMS = getSimpleResponseService().isSimpleResponseEnabled()
            && !isValidNotificationId(targetNotificationId)
            && ComponentType.allowSimpleSMS(response.getComponentType());
        
        if (isForSMS) {

            // The notification is looked up from the replier's address and the reply text, since a
            // simple SMS reply carries no notification id of its own.
            Notification notification = getNotificationFromResponse(replierAddress, userResponse);
            if (notification != null) {

                // The message is rewritten in place so that later steps see a resolved target, its
                // event and the full response text in place of the numeric choice.
                response.setTargetNotificationId(notification.getId());
                response.setEventId(notification.getEventId());
                // parseInt throws NumberFormatException when the reply is not a plain integer; the
                // choice number is resolved against the parent notification.
                response.setStringValue(
                        "reply",
                        getSimpleResponseService().getResponseForSimpleResponseChoice(
                                            Integer.parseInt(userResponse), notification.getParent().getId()));

            } else {
                // An unmatched reply counts toward the replier's error rate. It is passed on while
                // still allowed and dropped once the checker refuses it.
                SimpleSmsFrequentErrorCheckResult result =
                        smsErrorFrequencyChecker.isAllowableError(replierAddress);
                if (result.isAllowedError()) {
                    return false;
                } else {
                    // The next allowed response time may be null, in which case the warning shows
                    // an empty time.
                    logWarn(LogMessages.EXCEEDING_ERROR_RATE, replierAddress,
                            result.getNextResponseTime() == null
                            ? ""
                            : SIMPLE_DATE_FORMAT.print(new DateTime(result.getNextResponseTime())));
                    return true;
                }
            }
        }
        return false;
    }

	
    /**
     * Tokens are saved only for a valid target id and a non-empty token list, so later replies
     * carrying one of these tokens can be matched back to this notification. A null token list
     * throws a NullPointerException here.
     */
    void saveNotificationTokens(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
	    	    List<String> tokens = response.getTokens();
        if (isValidNotificationId(targetNotificationId) && !tokens.isEmpty()) {
            // Each token becomes its own record that points at the same notification id.
            List<TokenizedLiveNotification> tls=new ArrayList<>(tokens.size());
	    		for (String token : tokens)   {
	    		    tls.add(new TokenizedLiveNotification(targetNotificationId,token));
          	    logDebug(LogMessages.SAVE_TOKEN, token, targetNotificationId);
	    		}
	    			getLiveNotificationDAO().saveTokenizedLiveNotification(tls);
	    }
    }

    /**
     * The first token that maps to a live notification wins; later tokens are not checked. Returns
     * null when no token matches. targetNotificationId is used only in the log message.
     */
    Notification getNotificationFromTokens(long targetNotificationId, @NotNull List<String> tokens) {
        for (String token : tokens)    {
        		Long id = getLiveNotificationId(token);
            if (id != null) {
                logDebug(LogMessages.FOUND_NOTIFICAION_VIA_TOKEN, targetNotificationId, tokens.toString());
        			return getNotification(id);
        		}
        }
        return null;
    }

    
    /**
     * Tokens are saved before the lookup, so a message that already has a valid id stores its
     * tokens for later replies, while one without an id tries to resolve its event from tokens
     * stored earlier.
     */
    private void handleResponseTokens(ProcessNotificationUserResponseMessage response) {
        final long targetNotificationId = response.getTargetNotificationId();
	    List<String> tokens = response.getTokens();
    	/* save reply token information */
        saveNotificationTokens(response);
        /* 
         * get the notification from the response tokens;
         * not finding it is not treated as an error
         */
        if (!isValidNotificationId(targetNotificationId) && tokens!=null && !tokens.isEmpty()) {
        	// Only the event id is taken from the token match; the target notification id is left
        	// as it was.
        	Notification notification = getNotificationFromTokens(targetNotificationId, tokens);
        	if (notification!=null) response.setEventId(notification.getEventId());
        }  
    }

    /**
     * Turns a response-status message into a user response, tries to resolve its target
     * notification and event, and injects it into the message DAO. SMS replies from senders over
     * the error rate are dropped silently.
     */
    @Override
    public void injectUserResponseMessage(ProcessNotificationResponseMessage message) {

        // Any message whose status is missing or is not a response is rejected with
        // IllegalArgumentException.
        if (message.getStatus() == null || !message.getStatus().isResponse()) {
            throw new IllegalArgumentException("message is not for resposne: " + message.getStatus());
        }

        final ProcessNotificationUserResponseMessage response =
                new ProcessNotificationUserResponseMessage(message);

        // skipSMSResponse may already have rewritten the target id, event id and reply on the
        // response, so it must run before the token handling and the id checks below.
        if (skipSMSResponse(response)) {
            return;
        }
	    /* process response tokens if present */
        handleResponseTokens(response);
 
        
        // if we have a valid target notification id, validate it against the DAO and get the
        // associated event id
        //
        final long targetNotificationId = response.getTargetNotificationId();
        
        // The DAO lookup runs only when the original message had no event id. The else branch also
        // logs a warning when the id is valid but the message already had an event id, and that
        // warning uses the message's original target id, not the possibly rewritten one.
        if (isValidNotificationId(targetNotificationId) && message.getEventId() == 0) {

            final Notification notification = getNotification(targetNotificationId);
            if (notification == null) {
                logWarn(LogMessages.NOTIFICATION_EVENT_TARGET_INVALID, response.getTargetNotificationId());
            } else {
                response.setEventId(notification.getEventId());
            }
        } else {
            logWarn(LogMessages.NOTIFICATION_EVENT_TARGET_INVALID, message.getTargetNotificationId());
        }

        // The response is injected even when no notification or event could be resolved.
        getMessageDAO().injectMessage(response);
    }

    @Override
    public String getNewIncidentId(){
    	// Each incident id is a type prefix plus a new primary key, for example "WEB_MESSAGE_"
    	// followed by 1042. The key source is shared, so ids stay distinct across prefixes.
    	return "WEB_MESSAGE_"+getJDBCDAO().newPrimaryKey(); 
    }

    @Override
    public String getNewScheduledMessageIncidentId() {
        return "SCHEDULED_" + getJDBCDAO().newPrimaryKey();
    }

    public String getNewPhoneCallOutIncidentId() {
        return "PHONE_CALLOUT_" + getJDBCDAO().newPrimaryKey();
    }

    @Override
    public String getNewValidationIncidentId() {
        return "VALIDATION_"+getJDBCDAO().newPrimaryKey();
    }

    public String getNewErrorResponseIncidentId() {
        return "ERROR_RESPONSE_" +getJDBCDAO().newPrimaryKey();
    }

    public String getGenericDeviceResponsesIncidentId() {
        return "GENERIC_DEVICE_RESPONSES_" +getJDBCDAO().newPrimaryKey();
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
            String messageText) {
        // Passing null selects the overload with filterDeviceNames, which defaults the domain to
        // "messaging".
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null);
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
                                  String messageText, Collection<String> filterDeviceNames, String incidentId, String customPanel,
                                  Map<String, String> predicateMap, String domainName) {
        // The null fills the device-type filter, so only device names are filtered.
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceNames,
        		incidentId, customPanel, predicateMap, domainName);
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
            String messageText, Collection<String> filterDeviceNames) {
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceNames,
        		null, null, null, "messaging");
    }

    @Override
    public Event injectNewMessage(Person sender, Collection<String> recipientTargetNames, String subject,
        String messageText, Collection<String> filterDeviceTypes, Collection<String> filterDeviceNames, String incidentId, 
        String customPanel, Map<String, String> predicateMap, String domainName) {
        return this.injectNewMessage(sender, recipientTargetNames, subject, messageText, null, filterDeviceTypes,
            filterDeviceNames,incidentId, customPanel, predicateMap, domainName);
    }
    
    /**
     * Sends the replacement person a system message about a temporary replacement. Nothing is sent
     * when the TEMP_REPLACE_V2 panel does not exist. A ValidationException is thrown when the
     * "applications" event domain is not in use for the organization.
     */
    @Override
	public void sendTemporaryReplacement(final Person vacationer, final Person replacement, final String startTime,
			final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException {

		final Map<String, String> propsMap = new HashMap<String, String>();

		final Organization organization = this.organizationService.getOrganization(vacationer.getOrgId());
		propsMap.put(":tempReplacementV2:replacedPersonName", vacationer.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:start", startTime);
		propsMap.put(":tempReplacementV2:end", endTime);
        propsMap.put(":tempReplacementV2:eventStartTime", eventStartTime);
        propsMap.put(":tempReplacementV2:groupName", groupName);

        final SystemMessagePanel systemMessagePanel = this.messagePanelService.retrieveSystemMessagePanelByType(SystemMessageType.TEMP_REPLACE_V2);
        if (systemMessagePanel != null) {
            
            final SubscriptionService subscriptionService = getSubscriptionService();
            // The -1L id is passed with the "applications" domain name to ask whether that domain
            // is in use for this organization.
            boolean isEventDomainInDeploy = subscriptionService.checkIfEventDomainNameInUse(-1L, "applications", organization.getId());

            if (!isEventDomainInDeploy) {
                ValidationResult result = new ValidationResult();
                result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList("applications"));
                ValidationResult.throwAsValidationException(result);
            }

            // A trimmed value of exactly "NONE" sends to the replacement's "|NONE" target with no
            // device filter. Any other value, including null, goes through the organization's
            // device filters.
            String deviceTypeFilterConstantValue = StringUtils.trim(
                    this.companyConstantService.getConstantValue(organization, ConstantKey.TEMP_REPLACEMENT_DEVICES));
            boolean isNoneFilter = "NONE".equals(deviceTypeFilterConstantValue);

            Recipients recipients;
            DeviceFilter deviceFilter = null;
            Set<String> unrecognizedUserDefinedDeviceTypes = new HashSet<>();

            if (isNoneFilter) {
                recipients = buildRecipientsForNoneFilter(replacement);
            } else {
                Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
                // This call fills both sets. Device types it does not recognize are gathered for
                // the audit log rather than failing the send.
                applyTempReplacementDeviceFilters(organization, unrecognizedUserDefinedDeviceTypes,
                        filteredOrgDeviceNames, deviceTypeFilterConstantValue);

                deviceFilter = RelevanceEngineUtility.getDeviceFilter(new ArrayList(filteredOrgDeviceNames));
                recipients = buildRecipients(replacement);
            }

            List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel(replacement,
                    propsMap, systemMessagePanel);

            OptionHandling optionHandling = buildOptionHandlingForTempReplacements();

            final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
            messageHeader.setCompanyId(organization.getId());
            messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
            messageHeader.setCompanyName(organization.getName());
            messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
            messageHeader.setSenderTargetName(sender.getTargetName());
            messageHeader.setSenderFullName(sender.getFullName());
            messageHeader.setDomainName("applications");
            messageHeader.setRecipients(recipients);
            messageHeader.setOptionHandling(optionHandling);
            messageHeader.setDeviceFilter(deviceFilter);

            // The returned event is needed for the audit entries below, so those entries are
            // written only after the message is sent.
            Event event = this.applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                    null, false);

            includeUnrecognizedDeviceFiltersInAuditLog(unrecognizedUserDefinedDeviceTypes, event);
            if (isNoneFilter) {
                includeNoneFilterInAuditLog(event);
            }
        }
    }

    /**
     * Sends an on-call shift start reminder to the listed devices of each person. Returns false,
     * without sending, when the system panel is missing or none of the requested device names
     * belongs to the organization.
     */
    @Override
    public boolean sendOncallReminderNotification(final List<OncallShiftNotificationProperties> properties,
                                                  final Map<Long, List<String>> devicesPerPerson)
            throws ValidationException {

        final SystemMessagePanel systemMessagePanel = this.messagePanelService
                .retrieveSystemMessagePanelByType(SystemMessageType.ON_CALL_START_SHIFT);

        if (systemMessagePanel == null) {
            LOGGER.warn("Trying to send an oncall reminder notification but system form is not found");
            return false;
        }

        // Only the first properties entry is used for the organization, the message text and the
        // sender, so the list must not be empty; get(0) throws on an empty list.
        final OncallShiftNotificationProperties oncallShiftNotificationProperties = properties.get(0);
        final Organization org = this.organizationService.getOrganization(oncallShiftNotificationProperties.getOrgId());

        Map<String, String> propsMap = OncallShiftNotificationProperties
                .generatePropertiesMap(oncallShiftNotificationProperties);

        final SubscriptionService subscriptionService = getSubscriptionService();
        boolean isEventDomainInDeploy = subscriptionService
                .checkIfEventDomainNameInUse(-1L, "applications", org.getId());

        if (!isEventDomainInDeploy) {
            ValidationResult result = new ValidationResult();
            result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST,
                                   Collections.singletonList("applications"));
            ValidationResult.throwAsValidationException(result);
        }

        // Every recipient is addressed as "target|device", one entry per device, for example
        // "jdoe|Email" and "jdoe|SMS".
        final Recipients recipients = buildRecipients(devicesPerPerson);

        // Device names are merged into a set so that a name shared by several people is matched
        // against the organization only once.
        final Set<String> deviceNames = Sets.newHashSet();

        devicesPerPerson.values().forEach(deviceNames::addAll);

        final Set<OrgDeviceName> orgDeviceNames = org.getOrgDeviceNames();
        final Set<OrgDeviceName> filteredOrgDeviceNames = getFilteredOrgDeviceNamesByNames(
                Lists.newArrayList(deviceNames), orgDeviceNames);

        if (filteredOrgDeviceNames.isEmpty()) {
            LOGGER.warn(
                    "Trying to send an oncall reminder notification with a device type not supported by the organization");
            return false;
        }

        final DeviceFilter deviceFilter = RelevanceEngineUtility
                .getDeviceFilter(new ArrayList(filteredOrgDeviceNames));

        // The reminder text is always built with "en", not the recipient's language.
        List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel("en",
                                                                                      propsMap,
                                                                                      systemMessagePanel);

        // The reminder expires after 15 minutes and is delivered even during device rest periods.
        final OptionHandling optionHandling = new OptionHandling();
        optionHandling.setExpiration(String.valueOf(15));
        optionHandling.setExpirationUnit(DurationDisplayType.MINUTES);
        optionHandling.setOverrideDeviceRest(true);

        // The person from the first properties entry is shown as the sender.
        final Person person = personService.getPerson(oncallShiftNotificationProperties.getPersonId());

        final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
        messageHeader.setCompanyId(org.getId());
        messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
        messageHeader.setCompanyName(org.getName());
        messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
        messageHeader.setSenderTargetName(person.getTargetName());
        messageHeader.setSenderFullName(person.getFullName());
        messageHeader.setDomainName("applications");
        messageHeader.setRecipients(recipients);
        messageHeader.setOptionHandling(optionHandling);
        messageHeader.setDeviceFilter(deviceFilter);

        applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                                                                 null, false);
        return true;
    }

	/**
	 * Same flow as sendTemporaryReplacement, but it uses the supervisor panel and constant,
	 * addresses the supervisor, and also includes the replacing person's name.
	 */
	@Override
	public void sendTemporaryReplacementToSupervisor(final Person vacationer, final Person replacement, final Person supervisor, final String startTime,
			final String endTime, final String eventStartTime, final String groupName, final Person sender) throws ValidationException {

	    final Organization organization = this.organizationService.getOrganization(vacationer.getOrgId());

		final Map<String, String> propsMap = new HashMap<String, String>();
		propsMap.put(":tempReplacementV2:replacedPersonName", vacationer.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:replacingPersonName", replacement.getReplacementDisplayName());
		propsMap.put(":tempReplacementV2:start", startTime);
		propsMap.put(":tempReplacementV2:end", endTime);
		propsMap.put(":tempReplacementV2:eventStartTime", eventStartTime);
		propsMap.put(":tempReplacementV2:groupName", groupName);

		final SystemMessagePanel systemMessagePanel = this.messagePanelService.retrieveSystemMessagePanelByType(SystemMessageType.TEMP_REPLACE_SUP_V2);
		if (systemMessagePanel != null) {

            final SubscriptionService subscriptionService = getSubscriptionService();
            boolean isEventDomainInDeploy = subscriptionService.checkIfEventDomainNameInUse(-1L, "applications", organization.getId());

            if (!isEventDomainInDeploy) {
                ValidationResult result = new ValidationResult();
                result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList("applications"));
                ValidationResult.throwAsValidationException(result);
            }

            String deviceTypeFilterConstantValue = StringUtils.trim(
                    this.companyConstantService.getConstantValue(organization, ConstantKey.TEMP_REPLACEMENT_DEVICES_SUPERVISOR));
            boolean isNoneFilter = "NONE".equals(deviceTypeFilterConstantValue);

            Recipients recipients;
            DeviceFilter deviceFilter = null;
            Set<String> unrecognizedUserDefinedDeviceTypes = new HashSet<>();

            if (isNoneFilter) {
                recipients = buildRecipientsForNoneFilter(supervisor);
            } else {
                Set<OrgDeviceName> filteredOrgDeviceNames = new HashSet<>();
                applyTempReplacementDeviceFilters(organization, unrecognizedUserDefinedDeviceTypes,
                                                  filteredOrgDeviceNames, deviceTypeFilterConstantValue);

                deviceFilter = RelevanceEngineUtility.getDeviceFilter(new ArrayList(filteredOrgDeviceNames));
                recipients = buildRecipients(supervisor);
            }

            List<PropertyValue> propertyValues = buildPropertyValuesForSystemMessagePanel(supervisor,
                    propsMap, systemMessagePanel);

            OptionHandling optionHandling = buildOptionHandlingForTempReplacements();

            final ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
            messageHeader.setCompanyId(organization.getId());
            messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
            messageHeader.setCompanyName(organization.getName());
            messageHeader.setSystemMessageType(systemMessagePanel.getSystemMessageType());
            messageHeader.setSenderTargetName(sender.getTargetName());
            messageHeader.setSenderFullName(sender.getFullName());
            messageHeader.setDomainName("applications");
            messageHeader.setRecipients(recipients);
            messageHeader.setOptionHandling(optionHandling);
            messageHeader.setDeviceFilter(deviceFilter);

            Event event = this.applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues,
                    null, false);

            includeUnrecognizedDeviceFiltersInAuditLog(unrecognizedUserDefinedDeviceTypes, event);
            if (isNoneFilter) {
                includeNoneFilterInAuditLog(event);
            }
        }

	}

	private Recipients buildRecipients(final Person person) {
		final Recipients recipients = new Recipients();
		recipients.setTargetNames(Arrays.asList(person.getTargetName()));
		return recipients;
	}

    /**
     * The person for each map key is looked up once and used to build one "target|device" name per
     * listed device. An empty device list adds no recipient for that person.
     */
    private Recipients buildRecipients(Map<Long, List<String>> devicesPerPerson) {
	    Recipients recipients = new Recipients();
        final List<String> targetNames = Lists.newArrayList();

        for (Map.Entry<Long, List<String>> devicesEntry : devicesPerPerson.entrySet()) {

            final Person person = this.personService.getPerson(devicesEntry.getKey().longValue());
            for (String deviceName: devicesEntry.getValue()) {
                targetNames.add(person.getTargetName()+"|"+deviceName);
            }
        }
        recipients.setTargetNames(targetNames);
        return recipients;
    }
	
	/**
	 * The "|NONE" suffix is used together with a null device filter when the company constant is
	 * set to NONE.
	 */
	private Recipients buildRecipientsForNoneFilter(final Person person) {
		final Recipients recipients = new Recipients();
		recipients.setTargetNames(Arrays.asList(person.getTargetName() + "|NONE"));
		return recipients;
	}
}
