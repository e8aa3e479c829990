/*
 * Manages devices for people and organizations: it builds typed device objects, saves them through
 * DeviceDAO, and runs device testing, push-device registration, deletion, paged search and
 * phone-number checks. Most saves go through saveOrUpdateDevice(Device), which gives a new device
 * a default 24/7 timeframe and a sequence, runs checkDeviceDetails, saves it and then sets its
 * description. Testing is a three-step cycle: testDevice stores a four-digit code and marks the
 * device PENDING, validateDevices marks it TESTED when the submitted code matches, and
 * resetDevices returns it to UNTESTED. The collaborating DAOs and services are injected through
 * setters and must be set before the methods that use them are called.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Device;
import com.quabelor.domain.recipient.DeviceStatus;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.quabelor.domain.recipient.RecipientCategory;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.BESDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.devices.GCMPushDevice;
import com.mitebex.apex.model.devices.GenDevice;
import com.mitebex.apex.model.devices.InstantMsgDevice;
import com.mitebex.apex.model.devices.NumericPagerDevice;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.VirtualDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.devices.VoiceIVRDevice;
import com.mitebex.apex.model.devices.dto.ApplePushDeviceDTO;
import com.mitebex.apex.model.devices.dto.DeviceDTO;
import com.mitebex.apex.model.devices.dto.GCMPushDeviceDTO;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.PersonSearchFieldName;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.apex.services.view.ShortCodeCompliance;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.DSCacheProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.DeviceServerSideValidation;
import com.quabelor.reb.services.application.ApplicationDAO;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.util.RelevanceEngineUtility;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Methods to implement common logic for device related operations. Leverages
 * {@link DeviceDAO} to actually access the persistent storage.
 */
public class DeviceServiceImpl extends AlarmPointObject implements DeviceService
{
	/**
	 * Lower bound of the device validation code; testDevice adds it to
	 * nextInt(FOUR_DIGIT_MAX_ADD), so codes run from 1000 to 9999.
	 */
	private static final int FOUR_DIGIT_MIN = 1000;
	/**
	 * Exclusive bound given to nextInt: results 0..8999 plus FOUR_DIGIT_MIN give exactly the
	 * four-digit range, so a code never has a leading zero.
	 */
	private static final int FOUR_DIGIT_MAX_ADD = 9000;
	/**
	 * Main persistence for devices; most methods go through the private getDeviceDAO, but a few
	 * read this field directly.
	 */
	private DeviceDAO deviceDAO;
	private OrganizationDAO organizationDAO; 
	private NotificationService	notificationService;
	private PersonService personService;
	private ServiceProviderService serviceProviderService;
	private EnhancedMessageDAO enhancedMessageDAO;
	private GroupDAO groupDAO;
	private LocaleDAO localeDAO;
	private ApplicationDAO applicationDAO;
	/**
	 * Created here rather than injected; validateTextPhoneNumber picks its with- or
	 * without-country-code check from the DAO setting.
	 */
	private final PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator();
	private MessagePanelService messagePanelService;
	private SubscriptionService subscriptionService;
	private ApplicationMessageDeliveryService applicationMessageDeliveryService;
	private OrganizationService organizationService;
	
	public ApplicationDAO getApplicationDAO() {
		return applicationDAO;
	}
	public void setApplicationDAO(ApplicationDAO applicationDAO) {
		this.applicationDAO = applicationDAO;
	}
	
	public MessagePanelService getMessagePanelService() {
		return messagePanelService;
	}
	
	public void setMessagePanelService(MessagePanelService messagePanelService) {
		this.messagePanelService = messagePanelService;
	}
	
	public SubscriptionService getSubscriptionService() {
		return subscriptionService;
	}

	public void setSubscriptionService(SubscriptionService subscriptionService) {
		this.subscriptionService = subscriptionService;
	}
	
	public ApplicationMessageDeliveryService getApplicationMessageDeliveryService() {
		return applicationMessageDeliveryService;
	}
	
	public void setApplicationMessageDeliveryService(ApplicationMessageDeliveryService applicationMessageDeliveryService) {
		this.applicationMessageDeliveryService = applicationMessageDeliveryService;
	}
	
	public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}
	
	@Override
	public DeviceType getDeviceTypeByName(String deviceTypeName) {
		// Enum.valueOf needs the exact constant name: "EMAIL" gives DeviceType.EMAIL, while
		// "email" throws IllegalArgumentException and null throws NullPointerException. Compare
		// getDeviceType(String), which looks the type up through the DAO instead.
		return Enum.valueOf(DeviceType.class,deviceTypeName);
	}

	@Override
	public boolean isConfiguredDeviceType(DeviceType deviceType, Organization organization) {
		// A type counts as configured only if at least one of the organization's service providers
		// for it also has protocol providers; an empty provider list returns false at once.
		Collection<UserServiceProvider> serviceProviders = this.getDeviceDAO()
				.getServiceProvidersForDeviceType(deviceType, organization);
		
		if (serviceProviders.isEmpty()) {
			return false;
		}
		
		for (UserServiceProvider serviceProvider : serviceProviders) {
			if (serviceProvider.hasProtocolProviders()) {
				return true;
			}
		}
	
		return false;
	}

		
	@Override
	public SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType) {
		return this.getDeviceDAO().getStandardDeviceNameList(deviceType);
	}
	
	@Override
	public Map<DeviceType, List<String>> getDeviceTypeMap(long orgId) {
		return this.getDeviceDAO().getDeviceTypeMap(orgId);
	}

	@Override
	public Map<DeviceType, List<String>> getProviderMap(long orgId) {
		return this.getDeviceDAO().getProviderMap(orgId);
	}
	
	@Override
	public SortedSet<StandardDeviceName> getAvailableStandardDeviceNames(DeviceType deviceType,
			Collection<OrgDeviceName> namesInUse) {
		
		// Takes every standard name for the type and removes the ones already held by the
		// organization's names. Org names with no standard name (null) are skipped, so they never
		// remove anything.
		SortedSet<StandardDeviceName> allNamesForType = this.getStandardDeviceNameList(deviceType);
		
		for (OrgDeviceName orgName : namesInUse) {
			StandardDeviceName nameToRemove = orgName.getStandardDeviceName();
			if (nameToRemove != null) {
				allNamesForType.remove(nameToRemove);
			}
		}

		return allNamesForType;
	}
	
	@Override
	public Device saveOrUpdateDevice(String deviceId, RepeatingPattern rule) {
		// deviceId must be a numeric string; a non-numeric value throws NumberFormatException
		// before any change is made.
		Device d = getDevice(Long.parseLong(deviceId));
		
		//New Rule
		if (rule.getId() == 0)
		{
			// need to handle the case where device does not have an associated timeframe
			if (d.getDeviceTimeframe() == null)
			{
				// A device without a timeframe gets one made on demand, named after owner and
				// device, for example "TIMEFRAME - owner1 - Work Email", and linked to the device
				// in both directions.
				DeviceTimeframe timeFrame = new DeviceTimeframeImpl();
				timeFrame.setName("TIMEFRAME - " + d.getTargetName() + " - " + d.getName());
				timeFrame.setDevice(d);
				d.setDeviceTimeframe(timeFrame);
			}			
			// A rule id of 0 means the rule has not been saved yet, so it is added as a new
			// include rule.
			d.getDeviceTimeframe().addIncludeRule(rule);
			// Runs after the rule is added so that the new rule also takes the owner
			// organization's time zone.
			d.getDeviceTimeframe().changeTimeZone(d.getOwnerOrgTimeZone());
		}
		else
		{
			// For an existing rule, the saved include rule with the same id is updated in place
			// field by field. If no id matches, the rules stay unchanged but the device is still
			// checked and saved below.
			for(DateRule incRule: d.getDeviceTimeframe().getIncludedRules())
			{
				if(incRule.getId() == rule.getId())
				{
					// Assumes that an include rule whose id matches is a RepeatingPattern; any
					// other DateRule type would throw ClassCastException here.
					RepeatingPattern repeatingPattern = (RepeatingPattern)incRule;
					
					repeatingPattern.setDescription(rule.getDescription());
					repeatingPattern.setDayList(rule.getDayList());
					repeatingPattern.setTimeZoneId(rule.getTimeZoneId());
					repeatingPattern.setInitialStartDate(rule.getInitialStartDate());
					repeatingPattern.setInitialEndDate(rule.getInitialEndDate());
					repeatingPattern.setExcludeHolidays(rule.isExcludeHolidays());					
					repeatingPattern.setVisible(rule.isVisible());		
				}
			}
		}
		
		// Runs the same per-type checks as the other save path, so an invalid numeric pager throws
		// before anything reaches the DAO.
		checkDeviceDetails(d);
		
		this.getDeviceDAO().saveOrUpdateDevice(d);
		
		return d;
	}

	@Override
	public void saveStandardDeviceName(StandardDeviceName stdDeviceName) {
		this.getDeviceDAO().saveStandardDeviceName(stdDeviceName);
	}

	public OrgDeviceName saveOrUpdateOrgDeviceName(OrgDeviceName orgDeviceName) {
		if (orgDeviceName != null) {
			// The merged instance returned by the DAO is the one saved and returned, not the
			// argument; a null argument returns null without any DAO call.
			OrgDeviceName persistedName = this.getDeviceDAO().mergeOrgDeviceName(orgDeviceName);

			this.getDeviceDAO().saveOrUpdateOrgDeviceName(persistedName);
			return persistedName;
		}
		return null;
	}
	
	/**
	 * Validates numeric pager devices and fills in a missing text phone country
	 * from the owner's current site when country codes are in use.
	 * @param device the device to check
	 */
	protected void checkDeviceDetails(Device device) {
		// isValid returns an error message, and an empty string means valid; any other text
		// becomes an AlarmPointInvalidPropertyException.
		if (device instanceof NumericPagerDevice) {
			String error = ((NumericPagerDevice) device).isValid();
			if (!error.isEmpty()) {
				throw new AlarmPointInvalidPropertyException(error);
			}
		} else if (device instanceof TextPhoneDevice && 
			(( TextPhoneDevice)device).getCountry() == null &&
			isTextPhoneUsingCountryCode())
		{
			// Fills in a text phone's missing country from the owner's current site. It needs an
			// owner, a current site and a country id, and uses the country code that the locale
			// DAO finds for that id.
			Long countryId = device.getOwner().getCurrentSite().getCountryId();
			Country country = getLocaleDAO().getCountryById(countryId.toString());
			((TextPhoneDevice)device).setCountry(country.getCountryCode());
		}
	}

	@Override
	public Device saveOrUpdateDevice(Device device) {
		// New devices get a default 24/7 timeframe in the owner organization's time zone. A
		// negative sequence means none has been assigned yet, so the next free sequence is given.
		if (device.isNew()) {
			DeviceTimeframe defaultTimeframe = DeviceTimeframeImpl.getDefaultTwentyFourSevenTimeframe(
					device.getOwnerOrgTimeZone(), device);
			defaultTimeframe.setDevice(device);	
			device.setDeviceTimeframe(defaultTimeframe);
			if (device.getSequence() < 0) {
				device.setNextSequence();
			}
		}
		
		checkDeviceDetails(device);
		
		this.getDeviceDAO().saveOrUpdateDevice(device);
		
		// The description is worked out after the save and is only replaced when createDescription
		// returns a non-null value.
		String description = createDescription(device);
		if(description !=null){
			device.setDescription(description);
		}
		return device;
	}
	
	/**
	 * Create a suitable device description based on the device type
	 * @param d the device
	 * @return a string containing the description
	 */
	public String createDescription(Device d)
	{
		// BROWSER maps to "Invalid Device", every type in the list below uses the device's own
		// details, and any other type keeps "Unknown Device". A null type makes the enum switch
		// throw NullPointerException.
		String description = "Unknown Device";
		DeviceType devType = d.getType();
		
		switch (devType) {
			case BROWSER:
				description = "Invalid Device";
				break;
			case TEXT_PAGER:
			case EMAIL:
			case IM:
			case NUMERIC_PAGER:
			case TEXT_PHONE:
			case VIRTUAL:
			case VOICE:
			case BES:
			case VOICE_IVR:
			case GENERIC:
			case APPLE_PUSH:
			case ANDROID_PUSH:
			case BLACKBERRY_PUSH:
			case FAX:
				description = d.getDetails();
				break;
		}
		return description;
	}

	//getDeviceById
	@Override
	public Device getDevice(long deviceId) 
	{
		return this.getDeviceDAO().getDevice(deviceId);
	}	

	@Override
	public Device getDeviceByUuid(UUID deviceUuid) {
		return this.getDeviceDAO().getDevice(deviceUuid);
	}
	
	@Override
	public Collection<ApplePushDevice> getAppleDevice(String apnToken) {
		return this.getDeviceDAO().getAppleDevice(apnToken);
	}

	@Override
	public Collection<ApplePushDevice> disableAppleDevice(FormattedLogging logger, Map<String, Date> feedback) {
		// The feedback map pairs a push token with the time it was reported. A device is disabled
		// only if it was not updated after that time: with a report at 10:00, a device updated at
		// 10:05 stays active and one updated at 09:55 becomes INACTIVE. Disabled devices are
		// collected and returned.
		Collection<ApplePushDevice> disabledDevices = new ArrayList<ApplePushDevice>();
		for (Map.Entry<String, Date> e: feedback.entrySet()) {
			logger.debug(logString(LogMessages.APPLE_PUSH_FEEDBACK, e.getKey(), e.getValue()));
			// Tokens are lower-cased before the lookup, so the lookup only finds devices whose
			// tokens are stored in lower case.
			Collection<ApplePushDevice> devices = getAppleDevice(e.getKey().toLowerCase());
			for (ApplePushDevice d: devices) {
				if (d.getLastUpdate().after(e.getValue())) {
					logger.debug(logString(LogMessages.APPLE_PUSH_NOT_DISABLED, d.getTypeAheadDisplayName(), d.getOrganization().getName()));
				} else {
					logger.info(logString(LogMessages.APPLE_PUSH_DISABLED, d.getTypeAheadDisplayName(), d.getOrganization().getName()));
					d.setStatus(DeviceStatus.INACTIVE);
					// Saved through saveOrUpdateDevice, so checkDeviceDetails runs and the
					// description is refreshed for each disabled device.
					this.saveOrUpdateDevice(d);
					disabledDevices.add(d);
				}
			}
		}
		return disabledDevices;
	}

	@Override
	public Device getDeviceInOrg(long deviceId, long orgId) 
	{
		
		return this.getDeviceDAO().getDeviceInOrg(deviceId, orgId);
	}	

	@Override
	public Device getDeviceByOrgExternalKey(long orgId, DeviceType deviceType, String externalKey) 
	{
		// A device that is found is saved again before it is returned, which runs the detail
		// checks and sets its description; a device that is not found returns null.
		Device device = this.getDeviceDAO().getDevice (orgId, deviceType, externalKey);
		if (device != null)
		{
			saveOrUpdateDevice(device);
		}
		return device;
	}		

	@Override
	public Collection<Device> getDevicesByOrgExternalKey (long orgId, DeviceType deviceType, String externalKey)
	{		
		return this.getDeviceDAO().getDevices(orgId, deviceType, externalKey);
	}

	@Override
	public Collection<Device> getDevices(List<String> deviceIds)
	{
		// A null list is rejected; an empty list is passed on to the DAO.
		if(deviceIds == null) {
			throw new AlarmPointInvalidArgumentException("Cannot use NULL list of Device IDs");
		}
		
		Collection<Device> devices = this.getDeviceDAO().getDevices(deviceIds);
		
		// Puts the results back in the order of the requested ids. For example, ids ["7","3"] with
		// DAO results [3,7] give [7,3]. An id with no match adds a null entry, and a repeated id
		// adds the same device twice.
		Map<Long, Device> deviceMap = new HashMap<Long, Device>();
		
		for (Device device : devices) {
			deviceMap.put(device.getId(), device);
		}
		
		// The DAO's own collection is cleared and refilled, so it must be modifiable.
		devices.clear();
		for (String deviceId : deviceIds) {
			Long id = Long.valueOf(deviceId);
			devices.add(deviceMap.get(id));
		}
		
		return devices;
	}

	@Override
	public Map<DeviceType, Collection<Device>> getDevices(long ownerId, Collection<DeviceType> deviceTypes) {
		
		// Groups the owner's devices by type, each list keeping the DAO's order; types with no
		// devices get no key in the map.
		Map<DeviceType,Collection<Device>> devicesByType = new  HashMap<DeviceType,Collection<Device>>();
		Collection<Device> devices = this.getDeviceDAO().getDevices(ownerId, deviceTypes);
		for (Device d : devices) {
			DeviceType type = d.getType();
			if (devicesByType.get(type) == null){
				devicesByType.put(type, new LinkedList<Device>());
			}
			devicesByType.get(type).add(d);
			
		}
		return devicesByType;
	}

	@Override
	public Collection<Device> getDevices(long ownerId) {
		return this.getDeviceDAO().getDevices(ownerId);
	}

	@Override
	public void testDevices(Person sender, List<String> deviceIds, Map<String, String> messageTemplates)	
	{
		// Tests run only when both list and sender are present and the sender's organization is
		// active or assigned; otherwise the call does nothing.
		if(deviceIds != null && sender != null && (sender.getOrganization().isActive() || sender.getOrganization().isAssigned())){
			for (String deviceId: deviceIds){
				testDevice(sender, deviceId, messageTemplates);
			}
		}
	}
	
	@Override
	public void testDevice(Person sender, String deviceId, Map<String, String> messageTemplates)
	{
		if(deviceId != null && sender != null){
			Device d = getDevice(Long.parseLong(deviceId));
			
			// SecureRandom makes the code hard to guess: nextInt returning 0 gives 1000 and 8999
			// gives 9999.
			Random randomGenerator = new SecureRandom();
			int validationCode =  randomGenerator.nextInt(FOUR_DIGIT_MAX_ADD) + FOUR_DIGIT_MIN;
			
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			Formatter formatter = new Formatter(sb, Locale.US);
			Formatter formatter2 = new Formatter(sb2, Locale.US);
			
			// The "PAYLOAD" and "ABBREVIATED" templates are each formatted with the device name as
			// the first argument and the code as the second, using US locale rules.
			formatter.format(messageTemplates.get("PAYLOAD"), d.getName(), validationCode);
			formatter2.format(messageTemplates.get("ABBREVIATED"), d.getName(), validationCode);
			
			String payload = sb.toString();
			String abbreviated = sb2.toString();
			
			// Device types in DeviceFilter's supported list go out as an application message, but
			// only if a DEVICE_VALIDATION system panel exists. Every other device gets a
			// notification carrying the "SUBJECT" template, both texts and the code.
			List<DeviceType> supportedDevices = DeviceFilter.SUPPORTED_DEVICE_TYPES;
			SystemMessagePanel systemMessagePanel = getMessagePanelService().retrieveSystemMessagePanelByType(SystemMessageType.DEVICE_VALIDATION);

			if(supportedDevices.contains(d.getType()) && systemMessagePanel != null)
			{
				try
				{
					sendApplicationMessage(d, sender, sender.getOrganization(), systemMessagePanel);
				}
				catch (ValidationException ve)
				{
					// A ValidationException, such as a missing "applications" event domain, is
					// logged and not thrown again, so the device is still marked pending below.
					this.logError(LogMessages.SEND_REB_VALIDATION_FAILURE);
				}
			}
			else
			{
				this.getNotificationService().injectValidationMessage(
				sender,
				d,
				messageTemplates.get("SUBJECT"),
				payload,
				abbreviated,
				validationCode);
			}
			
			// PENDING and the stored code are what validateDevices checks against later; saving
			// through saveOrUpdateDevice keeps the usual per-type checks.
			d.setTestStatus(DeviceTestStatus.PENDING);
			d.setValidationCode(validationCode);
			
			this.saveOrUpdateDevice(d);
			formatter.close();
			formatter2.close();
		}
	}
	
	
	void sendApplicationMessage(Device device, Person sender, Organization organization, SystemMessagePanel systemMessagePanel) throws ValidationException
	{	
		if (systemMessagePanel != null)
		{
			ApplicationMessageDeliveryService messageService = getApplicationMessageDeliveryService();
			SubscriptionService subscriptionService = getSubscriptionService();
			
			// The organization must already have the "applications" event domain; if it does not,
			// a ValidationException carrying EVENT_DOMAIN_DOES_NOT_EXIST is thrown before any
			// header is built.
			boolean eventDomainExists = subscriptionService.checkIfEventDomainNameInUse(-1L, "applications", organization.getId());
			if(!eventDomainExists)
			{
				ValidationResult result = new ValidationResult();
				result.addErrorMessage(ValidationMessageKey.EVENT_DOMAIN_DOES_NOT_EXIST, Arrays.asList(new String[]{"applications"}));
				ValidationResult.throwAsValidationException(result);
			}
			
			ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
			messageHeader.setCompanyId(organization.getId());
			messageHeader.setPresentationId(systemMessagePanel.getPresentation().getId());
			messageHeader.setCompanyName(organization.getName());
			messageHeader.setSystemMessageType(SystemMessageType.DEVICE_VALIDATION);
			messageHeader.setSenderTargetName(sender.getTargetName());
			messageHeader.setSenderFullName(sender.getFullName());
			messageHeader.setDomainName("applications");
			
			List<String> targetNames = new ArrayList<String>();
			Recipients recipients = new Recipients();
			// The recipient is given as owner target name and device name joined by a pipe, for
			// example "owner1|Work Phone".
			targetNames.add(device.getOwner().getTargetName() + "|" + device.getName());
			
			recipients.setTargetNames(targetNames);
			messageHeader.setRecipients(recipients);
			
			List<OrgDeviceName> deviceNames = new ArrayList<OrgDeviceName>();
			deviceNames.add(device.getDeviceName());
			// The device filter holds only this device's name, so the message is meant for this
			// one device rather than all of the owner's devices.
			messageHeader.setDeviceFilter(RelevanceEngineUtility.getDeviceFilter(deviceNames));
			
			messageHeader.setOptionHandling(new OptionHandling());
			
			List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
			// Sent with an empty property list, a null third argument and false.
			messageService.sendApplicationMessage(messageHeader, propertyValues, null,false);
		}
	}

	@Override
	public void resetDevices(List<String> deviceIds) 
	{
		// A null list does nothing; each id is parsed, reset to UNTESTED with its code cleared,
		// and saved one at a time.
		if (deviceIds == null)
		{
			return;
		}
		
		for (String s : deviceIds)
		{	
			long deviceId =	Long.parseLong(s);		
			Device d =  getDevice(deviceId);
			
			d.setTestStatus(DeviceTestStatus.UNTESTED);
			d.setValidationCode(null);
			this.saveOrUpdateDevice(d);
		}
	}

	@Override
	public Collection<Long> validateDevices(Map<Long, String> validationCodes) 
	{
		// Returns the ids whose validation failed. For example, {5:"1234"} where device 5 is
		// PENDING with code 1234 marks it TESTED and leaves it out of the result, while {6:""} or
		// a wrong code puts 6 in the result.
		Collection<Long> failedIds = new ArrayList<Long>();
		boolean valid = false;
		
		if (validationCodes == null) 
		{
			return failedIds;
		}

		for (Map.Entry<Long, String> entry : validationCodes.entrySet()) 
		{
			Device d = getDevice(entry.getKey().longValue());
			String validationCodeStr = entry.getValue();
					
			// An empty code or an unknown device id counts as a failure.
			if (!StringUtility.isEmptyString(validationCodeStr) &&  d != null)
			{
				// A non-numeric code makes parseInt throw NumberFormatException, which stops the
				// loop for the entries that remain.
				int validationCode = Integer.parseInt(validationCodeStr);
				if (d.getTestStatus().equals(DeviceTestStatus.PENDING)
					&& validationCode == d.getValidationCode().intValue())
				{
					d.setTestStatus(DeviceTestStatus.TESTED);
					d.setValidationCode(null);
					this.saveOrUpdateDevice(d);
					valid = true;
				}
			}
			
			if (!valid)
			{
				failedIds.add(entry.getKey());
			}
			
			// Resets the flag so each entry is judged on its own.
			valid = false;
		}
		
		return failedIds;
	}

	@Override
	public Device createEmailDevice(Person owner, OrgDeviceName deviceName)
	{
		Device d;
		
	    	// Builds an unsaved email device whose provider object carries only id 1 and the
	    	// owner's organization. The type comes from a DAO lookup of "email", and the caller
	    	// gives the org device name.
	    	d = new EmailDevice();
	    	OrgUserServiceProvider provider = new OrgUserServiceProvider();
	    	provider.setId(1L);
	    	provider.setOrganization(owner.getOrganization());
	    	d.setProvider(provider);
	    	d.setOwner(owner);
	    	d.setOrganization(owner.getOrganization());
	    	DeviceType deviceType = this.getDeviceDAO().getDeviceType("email");
	    	d.setType(deviceType);
	    	d.setCategory(RecipientCategory.DEVICE);
	    	d.setDeviceName(deviceName);
	    	d.setTargetName(owner.getTargetName());	
		return d;
	}
	//create a new Device of the given type, preset default values
	@Override
	public Device createDevice(Person owner, DeviceType devType)
	{
		Device d;
		// Maps each supported type to its device class; ANDROID_PUSH and BLACKBERRY_PUSH both use
		// GCMPushDevice. A null type and any type not listed here, such as BROWSER, are rejected.
		if (devType == null)
		{
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_DETYPE));
		}
		else if (devType.equals(DeviceType.EMAIL))
	    {
	    	d = new EmailDevice();
	    }
	    else if (devType.equals(DeviceType.VOICE))
	    {
	    	d = new VoiceDevice();
	    }
	    else if (devType.equals(DeviceType.TEXT_PHONE))
	    {
	    	d = new TextPhoneDevice();
	    }
	    else if (devType.equals(DeviceType.TEXT_PAGER))
	    {
	    	d= new TextPagerDevice();
	    }
	    else if (devType.equals(DeviceType.NUMERIC_PAGER))
	    {
	    	d= new NumericPagerDevice();
	    }
	    else if (devType.equals(DeviceType.VIRTUAL))
	    {
	    	d = new VirtualDevice();
	    }
	    else if (devType.equals(DeviceType.IM))
	    {
	    	d = new InstantMsgDevice();
	    }
	    else if (devType.equals(DeviceType.GENERIC))
	    {
	    	d = new GenDevice();
	    }
	    else if (devType.equals(DeviceType.BES))
	    {
	    	 d = new BESDevice();
	    }
	    else if (devType.equals(DeviceType.APPLE_PUSH))
	    {
	    	d = new ApplePushDevice();
	    }
	    else if (devType.equals(DeviceType.FAX))
	    {
	    	 d = new FaxDevice();
	    }
	    else if(devType.equals(DeviceType.ANDROID_PUSH)){
	    	d = new GCMPushDevice();
	    }
	    else if(devType.equals(DeviceType.BLACKBERRY_PUSH)){
	    	d= new GCMPushDevice();
	    }
	    else if (devType.equals(DeviceType.VOICE_IVR))
	    {
	    	d = new VoiceIVRDevice();
	    }
	    else {
	    	throw new AlarmPointInvalidArgumentException(logString(LogMessages.UNKNOWN_DETYPE, devType));
	    }
	    
	    // Every new device shares these defaults: provider id 1 in the owner's organization, the
	    // owner, category DEVICE and the owner's target name. The device is not saved here.
	    OrgUserServiceProvider provider = new OrgUserServiceProvider();
	    provider.setId(1L);
	    provider.setOrganization(owner.getOrganization());
	    d.setProvider(provider);
	    d.setOwner(owner);
	    d.setOrganization(owner.getOrganization());
	    d.setType(devType);
	    d.setCategory(RecipientCategory.DEVICE);
	    d.setTargetName(owner.getTargetName());
				    
		return d;
	}

	@Override
	public Device putDevice(long userId, DeviceType deviceType, String deviceName, DeviceDTO deviceDto) {
		Device result;
		// The user must exist, and the device name must exist in the user's organization with the
		// same type. The DTO class then picks the Apple or GCM handler; any other DTO is rejected.
		Person user = getPersonService().getPerson(userId);
		if(user == null){
			throw new AlarmPointNotFoundException("Unknown user ID  " + userId);
		}
		Organization org = user.getOrganization( );
		OrgDeviceName orgDeviceName = getOrganizationDAO().getOrgDeviceNameByName(org, deviceName);
		if(null == orgDeviceName || !orgDeviceName.getType().equals(deviceType)){
			throw new AlarmPointNotFoundException("Unknown device  " + deviceType.getName() + " | " + deviceName);
		}
		if(deviceDto instanceof ApplePushDeviceDTO){
			result = putApplePushDevice(user, org, orgDeviceName, (ApplePushDeviceDTO)deviceDto);
		}else if (deviceDto instanceof GCMPushDeviceDTO){
			result = putGcmPushDevice(user, org, orgDeviceName, deviceType,(GCMPushDeviceDTO)deviceDto);
		}else {
			throw new AlarmPointInvalidArgumentException("Not supported - Device Type " + deviceType.getName());
		}
		return result;
	}

	/**
	 * Create new or update an existing GCM alike (e.g android, blackberry) push device for the given user
	 * @param user
	 * @param org
	 * @param orgDeviceName
	 * @param deviceType
	 * @param gcmPushDeviceDto
	 * @return updated device
	 */
	Device putGcmPushDevice(Person user, Organization org, OrgDeviceName orgDeviceName,
			DeviceType deviceType, GCMPushDeviceDTO gcmPushDeviceDto) {

		// Reuses the user's device with the same type and name if there is one. Otherwise it
		// creates one with defaults and the first non-deleted provider of the organization, and
		// throws if there is no such provider.
		GCMPushDevice gcmPushDevice = (GCMPushDevice)findUserDeviceFor(user, deviceType, orgDeviceName.getName());
		if(null == gcmPushDevice){
			gcmPushDevice = (GCMPushDevice)createDevice(user, deviceType);
			gcmPushDevice.setDeviceName(orgDeviceName);
			gcmPushDevice.setStatus(DeviceStatus.ACTIVE);
			gcmPushDevice.setDelay(0);
			gcmPushDevice.setPriorityThreshhold(NotificationPriority.LOW);
			gcmPushDevice.setEmergencyDevice(true);
			gcmPushDevice.setExternallyOwned(false);

			OrgUserServiceProvider provider = findOrgUserServiceProviderFor(org, deviceType);
			if(null == provider){
				throw new AlarmPointInvalidStateException("No User Service Provider found for device type " + deviceType);
			}
			gcmPushDevice.setProvider(provider);
			// Sequence 0 puts the new device first. Every device the user already owns moves down
			// one and is saved straight away: 0,1,2 become 1,2,3.
			gcmPushDevice.setSequence(0); // we want this to be first
			// we have to bump the sequence of all user devices
			for(Device d : user.getOrderedOwnedDevices()){
				d.incrementSequence();
				deviceDAO.saveOrUpdateDevice(d);
			}
		}
		// These DTO fields are applied to both new and existing devices; the DTO status replaces
		// the ACTIVE default set above.
		gcmPushDevice.setStatus(DeviceStatus.convertToEnumType(gcmPushDeviceDto.getDeviceStatus()));
		gcmPushDevice.setRegistrationId(gcmPushDeviceDto.getRegistrationId());
		// The account id is normalized on this path, while the Apple path stores it as given.
		gcmPushDevice.setAccountId(StringUtility.normalize(gcmPushDeviceDto.getAccountId()));
		
		return saveOrUpdateDevice(gcmPushDevice);
	}

	/**
	 * Create new or update an existing APN push device for the given user
	 * @param user
	 * @param org
	 * @param orgDeviceName
	 * @param applePushDeviceDto
	 * @return updated device
	 */
	Device putApplePushDevice(Person user, Organization org, OrgDeviceName orgDeviceName, ApplePushDeviceDTO applePushDeviceDto){

		// Same create-or-update flow as the GCM path, but fixed to APPLE_PUSH; on a new device the
		// user's other devices also move down one sequence.
		ApplePushDevice userApplePushDevice = (ApplePushDevice)findUserDeviceFor(user, DeviceType.APPLE_PUSH, orgDeviceName.getName());
		if(null == userApplePushDevice){
			userApplePushDevice = (ApplePushDevice)createDevice(user, DeviceType.APPLE_PUSH);
			userApplePushDevice.setDeviceName(orgDeviceName);
			userApplePushDevice.setStatus(DeviceStatus.ACTIVE);
			userApplePushDevice.setDelay(0);
			userApplePushDevice.setPriorityThreshhold(NotificationPriority.LOW);
			userApplePushDevice.setEmergencyDevice(true);
			userApplePushDevice.setExternallyOwned(false);

			OrgUserServiceProvider provider = findOrgUserServiceProviderFor(org, DeviceType.APPLE_PUSH);
			if(null == provider){
				throw new AlarmPointInvalidStateException("No User Service Provider found for device type " + DeviceType.APPLE_PUSH);
			}
			userApplePushDevice.setProvider(provider);
			userApplePushDevice.setSequence(0); // we want this to be first
			// we have to bump the sequence of all user devices
			for(Device d : user.getOrderedOwnedDevices()){
				d.incrementSequence();
				deviceDAO.saveOrUpdateDevice(d);
			}
		}
		// Token, sound settings and account id are copied from the DTO each time, then saved
		// through saveOrUpdateDevice.
		userApplePushDevice.setStatus(DeviceStatus.convertToEnumType(applePushDeviceDto.getDeviceStatus()));
		userApplePushDevice.setApnToken(applePushDeviceDto.getApnDeviceToken());
        userApplePushDevice.setAlertSound(applePushDeviceDto.getAlertSound());
        userApplePushDevice.setSoundStatus(Status.toEnum(applePushDeviceDto.getSoundStatus()));
        userApplePushDevice.setSoundThreshold(NotificationPriority.toEnum(applePushDeviceDto.getSoundThreshold()));
        userApplePushDevice.setAccountId(applePushDeviceDto.getAccountId());
        
		return saveOrUpdateDevice(userApplePushDevice);
	}

	@Override
	public Device findUserDeviceFor(Person user, DeviceType deviceType, String deviceName) {
		// Matches the name ignoring case and the type exactly; the first match in the person
		// service's list wins, and no match returns null.
		Device result = null;
		List<Device> userDeviceList = getPersonService().getDevicesIOwn(user);
		for(Device device : userDeviceList){
			if(device.getName().equalsIgnoreCase(deviceName) && device.getType().equals(deviceType)){
				result = device;
				break;
			}
		}
		return result;
	}

	public OrgUserServiceProvider findOrgUserServiceProviderFor(Organization org, DeviceType deviceType){
		OrgUserServiceProvider result = null;
		// Returns the first provider that is not deleted, reloaded by id through the service; a
		// null or empty list, or only deleted providers, gives null.
		List<OrgUserServiceProvider> providerList = getServiceProviderService().getOrgUserServiceProviderByOrgNameDeviceType(org.getName(), deviceType);
		if(null != providerList && !providerList.isEmpty()){
			for(OrgUserServiceProvider provider : providerList){
				if(!provider.getIsDeleted()){
					result = getServiceProviderService().getOrgUserServiceProvider(provider.getId());
					break;
				}
			}
		}
		return result;
	}
	@Override
	public void deleteDevice(Device device) {
		removeDevice(device);
	}

	void removeDevice(Device device) {
		// References are removed in order: enhanced messages are orphaned and notifications
		// unlinked, then the device is detached from its owner and its teams, and only then
		// deleted.
		getEnhancedMessageDAO().orphanRecipientEnhancedMessages(device);
		getNotificationService().delinkDeviceNotifications(device);

		Person owner = device.getOwner();
		if(null != owner){
			owner.removeOwnedDevice(device);
		}
		// Goes through a copy so the loop is not affected if removeMember changes the device's own
		// membership collection.
		Collection<Team> memberships = new ArrayList<Team>(device.getGroupMemberships());
		for(Team membership : memberships){
			membership.removeMember(device);
		}
		
		getDeviceDAO().deleteDevice(device);
	}

	@Override
	public void deleteDeviceTimeframeRules(String deviceId, Collection<String> ruleIds) 
	{
		// At least one inclusive rule is always kept. With 3 rules and 3 ids, the first two ids
		// are removed and the third is skipped. The counter goes down for each removal call,
		// whether or not that id matched a rule.
		Device d = getDevice(Long.parseLong(deviceId));
		if ( d != null)
		{
			int numberOfRules =  d.getDeviceTimeframe().getRules().getInclusiveRules().size();
			for(String id: ruleIds)
			{
				if (numberOfRules > 1)
				{
					d.removeInclusiveRule(Long.parseLong(id));
					numberOfRules--;
				}
			}
		}
	}

	@Override
	public DevicesPage getPageOfDevices(Person user, Organization org, SearchCriteria initialCriteria, SearchCriteria deviceCriteria,
			SearchCriteria customFieldCriteria,
			Collection<String> excludedDeviceIds, 
			String permission,
			String memberOfGroupName, 
			boolean filterActive, 
			DefaultAdministrativeGroupImpl role, 
			int pageNumber, 
			int pageSize, 
			Comparator<Group> comparator, 
			String sortDirectionLabel ) {
		
		Group group = null;
		// When a group name is given, the group is looked up by target name. With ALL logic, a
		// missing group or one with no team members means nothing can match, so null is returned
		// in place of a page.
		if ( ! StringUtility.isEmptyString( memberOfGroupName ) ) {
			group = getGroupDAO().getCoverageByTargetName( org, memberOfGroupName );
			// if there is no group or the group has no team members, then no matches for ALL
			if ( ( group == null || ! group.hasTeamMembers() ) && 
					initialCriteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ALL ) {
				return null;
			}			
		}
		
		// With no group, or a group without members, this is null and no member-of filter is
		// added.
		SearchCriteria memberOfCriteria = getMemberOfCriteria( group );
		
		return getDeviceDAO().getPageOfDevices( user, org, initialCriteria, deviceCriteria,
				customFieldCriteria,
				memberOfCriteria, 
				excludedDeviceIds,
				permission,
				filterActive,
				role,
				pageNumber,
				pageSize,
				comparator,
				sortDirectionLabel );
	}

	SearchCriteria getMemberOfCriteria( Group group) {
		// Builds ANY criteria with one IN criterion for each team the group owns, so a device in
		// any of those teams matches.
		if ( group != null && group.hasTeamMembers() ) {
			SearchCriteria criteria = new HibernateSearchCriteriaImpl();
			criteria.setSearchCriteriaLogic( SearchCriteriaLogic.ANY );
			
			for ( Team team: group.getOwnedTeams() ) {						
				BasicSearchCriterionImpl basicCriterion = new BasicSearchCriterionImpl();
				basicCriterion.setSearchFieldName( PersonSearchFieldName.GROUP_MEMBER.getAccessorName() );
				basicCriterion.setOperator(SearchType.IN);
				basicCriterion.setValue( team );
				criteria.addSearchCriterion( basicCriterion );
			}
			return criteria;
		}
		return null;
	}

	@Override
	public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit) {
		return getDeviceDAO().findWithMatchingTerm(person, term, limit);
	}
	
	@Override
	public Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType type) {
		return this.getDeviceDAO().getAllDeviceIDsInOrgByType(orgId, type);
	}

	
	@Override
	public boolean isTextPhoneUsingCountryCode()
	{
		return this.getDeviceDAO().isTextPhoneUsingCountryCode();
	}
	
	@Override
	public boolean validateTextPhoneNumber(String textPhoneNumber)
	{
		// The organization-wide country-code setting decides which validator check applies.
		if(isTextPhoneUsingCountryCode())
		{
			return phoneNumberValidator.validateTextPhoneNumberWithCountryCode(textPhoneNumber);
		}
		else
		{
			return phoneNumberValidator.validateTextPhoneNumberWithoutCountryCode(textPhoneNumber);
		}
	}
	
	@Override
	public boolean validateFaxPhoneNumber(String countryDialCode, String phoneNumber)
	{
		// Joins dial code and number with no separator, for example "1" and "5550100" give
		// "15550100", and checks the result as a text-phone number.
		String fullNumber = countryDialCode + phoneNumber;
		return this.validateTextPhoneNumber(fullNumber);
	}
	
	@Override
	public boolean validateTextPhone(TextPhoneDevice textPhoneDevice)
	{
		// Both the global PIN and the country code must pass; the PIN must be non-null because of
		// toString.
		return validateTextPhoneNumber(textPhoneDevice.getGlobalPIN().toString())
				&& validateTextPhoneCountryCode(textPhoneDevice.getCountry());
	}
	
	@Override
	public boolean validateTextPhoneCountryCode(String countryCode)
	{
		// When country codes are in use, the code must be non-empty and known to the locale DAO;
		// when they are not, it must be empty.
		if (isTextPhoneUsingCountryCode()) 
		{
			return !StringUtility.isEmptyString(countryCode) &&
				getLocaleDAO().getCountryByCode(countryCode) != null;
		}
		else
		{
			return StringUtility.isEmptyString(countryCode);
		}
	}
	
	private DeviceDAO getDeviceDAO() {
		return deviceDAO;
	}

	public void setDeviceDAO(DeviceDAO deviceDAO) {
		this.deviceDAO = deviceDAO;
	}

	@Override
	public DeviceType getDeviceType(String deviceTypeString) {
		return this.getDeviceDAO().getDeviceType(deviceTypeString);
	}

	@Override
	public DeviceType getDeviceTypeById(String deviceId) {
		return this.getDeviceDAO().getDeviceTypeById(deviceId);
	}

	@Override
	public Collection<DeviceType> getDeviceTypesById(Collection<String> deviceTypeIds) {
		// A TreeSet sorts the result and drops duplicates; a null input gives an empty set.
		if(deviceTypeIds == null){
			return new TreeSet<DeviceType>();
		}else{
			Collection<DeviceType> deviceTypes = new TreeSet<DeviceType>();
			for(String deviceTypeID : deviceTypeIds){
				deviceTypes.add(getDeviceTypeById(deviceTypeID));
			}
			return deviceTypes;
		}
	}

	@Override
	public SortedSet<DeviceType> getDeviceTypeList() {
		SortedSet<DeviceType> types = new TreeSet<DeviceType>();
		// Each call builds a new set, so callers such as getAvailableDeviceTypes can remove from
		// it freely.
		types.addAll(DeviceType.VIEWABLE_DEVICE_TYPES);
		return types;
	}
	
	@Override
	public SortedSet<DeviceType> getDeviceTypeList(Organization org) {
		List<DeviceType> result = new ArrayList<DeviceType>();
		
		if (org != null) {
			// A null organization gives an empty sorted set.
			result.addAll(org.getValidDeviceTypes());
		}
		
		return new TreeSet<DeviceType>(result);

		
	}
	
	@Override
	public SortedSet<DeviceType> getAvailableDeviceTypes(Collection<DeviceType> deviceTypes) {
		// Starts from all viewable types, then removes the given types and BROWSER.
		SortedSet<DeviceType> availableDevices = getDeviceTypeList();
		availableDevices.removeAll(deviceTypes);
		availableDevices.remove(DeviceType.BROWSER);

		return availableDevices;
	}
	
	public OrganizationDAO getOrganizationDAO() {
		return organizationDAO;
	}

	public void setOrganizationDAO(OrganizationDAO organizationDAO) {
		this.organizationDAO = organizationDAO;
	}

	public PersonService getPersonService() {
		return personService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public NotificationService getNotificationService() {
		return notificationService;
	}

	public void setNotificationService(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	public EnhancedMessageDAO getEnhancedMessageDAO() {
		return enhancedMessageDAO;
	}

	public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO) {
		this.enhancedMessageDAO = enhancedMessageDAO;
	}
	
	@Override
	public void validateDevice(long deviceId)
	{
		// An id of 0 is ignored. An existing device is marked TESTED and its code cleared without
		// any code check; one already TESTED is left as it is.
		if (deviceId != 0)
		{
			Device device = this.getDeviceDAO().getDevice(deviceId);
			ensureValidParameter(device);
			if (device.getTestStatus() != DeviceTestStatus.TESTED)
			{
				device.setTestStatus(DeviceTestStatus.TESTED);
				device.setValidationCode(null);
				this.saveOrUpdateDevice(device);
			}
		}
	}

	@Override
	public int getDeviceCount(Person p) {
		return this.getDeviceDAO().getDeviceCount(p);
	}		
	
	@Override
	public int getUserDeviceCount(Person p, DeviceType deviceType) {
		int count = 0;
		// Only EMAIL, TEXT_PHONE and VOICE are counted; every other type returns 0 without a DAO
		// call.
		switch (deviceType) {
		case EMAIL:
			count = this.getDeviceDAO().getUserDeviceCountByType(p, DeviceType.EMAIL);
			break;
		case TEXT_PHONE:
			count = this.getDeviceDAO().getUserDeviceCountByType(p, DeviceType.TEXT_PHONE);
			break;
		case VOICE:
			count = this.getDeviceDAO().getUserDeviceCountByType(p, DeviceType.VOICE);
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public int getOrgDeviceCount(Organization org, DeviceType deviceType) {
		int count = 0;
		// Same rule as the per-user count: only these three types are counted across the
		// organization, and any other type returns 0.
		switch (deviceType) {
		case EMAIL:
			count = this.getDeviceDAO().getDeviceCountInOrgByType(org, DeviceType.EMAIL);
			break;
		case TEXT_PHONE:
			count = this.getDeviceDAO().getDeviceCountInOrgByType(org, DeviceType.TEXT_PHONE);
			break;
		case VOICE:
			count = this.getDeviceDAO().getDeviceCountInOrgByType(org, DeviceType.VOICE);
			break;
		default:
			break;
		}
		return count;
	}
	@Override
	public ServiceProviderService getServiceProviderService() {
		return serviceProviderService;
	}

	public void setServiceProviderService(
			ServiceProviderService serviceProviderService) {
		this.serviceProviderService = serviceProviderService;
	}

	public GroupDAO getGroupDAO() {
		return groupDAO;
	}

	public void setGroupDAO(GroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}
	
	@Override
	public TextPagerDevice castToTextPagerDevice(Device device){
		// A cached proxy is unwrapped to its implementation and cast; any other device is
		// converted by the DAO.
		if(device instanceof DSCacheProxy){
			return (TextPagerDevice) ((DSCacheProxy)device).getImplementation(Device.class);
		}
		return getDeviceDAO().castToTextPagerDevice(device);
	}

	@Override
	public Device getDeviceFromDeviceTimeframeRule(Long dateRuleId) {
		return getDeviceDAO().getDeviceFromDeviceTimeframeRule(dateRuleId);
	}

	@Override
	public boolean checkIfDeviceTypeInUse(DeviceType deviceType, Organization org) {
		return getDeviceDAO().checkIfDeviceTypeInUse(deviceType, org.getId());
	}

	public void setLocaleDAO(LocaleDAO localeDAO) {
		this.localeDAO = localeDAO;
	}

	public LocaleDAO getLocaleDAO() {
		return localeDAO;
	}

	@Override
	public Collection<Long> getMatchingDevices(String pin, DeviceType type) {
		return getDeviceDAO().getDevicesWithSameEndings(pin, type);
	}

	@Override
	public Set<Person> disableMatchingTextPhoneDevices(Long deviceId) {
		// Builds the full dial number, adding the country's dial code when the country code
		// resolves, then disables every TEXT_PHONE whose number has the same ending. A device of
		// any other type returns an empty set.
		Device device = getDevice(deviceId);
		Set<Person> deviceOwners = new HashSet<Person>();
		if (device instanceof TextPhoneDevice)
		{
			TextPhoneDevice tdevice = (TextPhoneDevice) device;
			String dialNumber = tdevice.getPhoneNumber();
			if (tdevice.getCountry() != null)
			{
				Country country = getLocaleDAO().getCountryByCode(tdevice.getCountry());
				if (country != null)
				{
					dialNumber = country.getDialCode() + dialNumber;
				}
			}
			Collection<Long> deviceIds = getMatchingDevices(dialNumber, DeviceType.TEXT_PHONE);
			for (Long id : deviceIds)
			{
				// The owners go into a HashSet, so an owner of several matching devices appears
				// once.
				deviceOwners.add(disableDevice(id).getOwner());
			}
		}
		return deviceOwners;
	}
	
	@Override
	public Device disableDevice(long deviceId)
	{
		// Sets INACTIVE and UNTESTED on the loaded device and returns it; an unknown id returns
		// null.
		Device device = getDevice(deviceId);
		if (device != null)
		{
			device.setStatus(DeviceStatus.INACTIVE);
			device.setTestStatus(DeviceTestStatus.UNTESTED);
		}
		return device;
	}
	
	@Override
	public boolean isVoiceIVRDevice(Long deviceId) {
		return deviceDAO.isVoiceIVRDevice(deviceId);
	}

	@Override
	public List<RecipientDescription> findWithOwnersAndMatchingTerm(Person person, String term, int limit, String owners) {
		return getDeviceDAO().findWithOwnersAndMatchingTerm(person, term, limit, owners);
	}

	@Override
	public Person findEmailInitiator(String  emailAddress, Organization org, MessagePanel messagePanel) {
		
		// The DAO resolves the sender's address to a person id; no match returns null without
		// calling the person service.
		Long personId = getDeviceDAO().findEmailInitiator(emailAddress,org, messagePanel);
		if ( personId == null) {
			return null;
		}
	
		return getPersonService().getPerson(personId.longValue());
		
	}

	@Override
	public void updateDevices(long personId, List<Device> devices)
			throws ValidationException {
		// All devices are checked before any is saved. On an error the caller's list is cleared
		// and a ValidationException carrying the results is thrown.
		DeviceServerSideValidation validator = new DeviceServerSideValidation(this);
		ValidationResults results = validator.validateDevices(devices);
		if (results.hasErrors()) {
			devices.clear();
			ValidationException ex = new ValidationException();
			ex.setValidationResults(results);
			throw ex;
		}
		for (Device device : devices) {
			getDeviceDAO().saveOrUpdateDevice(device);
		}
	}

	
	@Override
	public void saveNewDevices(long personId, List<Device> deviceModels)
			throws ValidationException {

		DeviceServerSideValidation validator = new DeviceServerSideValidation(
				this);
		ValidationResults results = validator.validateDevices(deviceModels);
		if (results.hasErrors()) {
			deviceModels.clear();
			ValidationException ex = new ValidationException();
			ex.setValidationResults(results);
			throw ex;
		}
		// Each device is saved, then an SMS confirmation is tried, looking up the person again for
		// each device.
		for (Device device : deviceModels) {
			getDeviceDAO().saveDevice(device);
			sendSmsConfirmation(personService.getPerson(personId), device);
		}
	}

	@Override
	public void sendShortCodeComplianceMessage(long personId, List<Long> listOfModifiedSmSDevice){
		for (Long l : listOfModifiedSmSDevice) {
			// Each id is loaded and sent a confirmation whether or not it is an SMS device;
			// sendSmsConfirmation decides from its compliance status.
			long deviceId = l;
			Device device = getDevice(deviceId);
			sendSmsConfirmation(getPersonService().getPerson(personId), device);
		}
	}
		
	private void sendSmsConfirmation(Person person,Device device){
		
		// A message is sent only when the device's short-code compliance passes. Its name goes
		// into the predicate map, and the "sms_confirmation" template is sent to the person for
		// this device.
		ShortCodeCompliance shortCodeCompliance=serviceProviderService.getShortCodeCompliance(device);
		boolean compliant = ShortCodeCompliance.isCompliant(shortCodeCompliance);
		if(compliant){
			Map<String, String> predicateMap = new HashMap<String, String>();
			predicateMap.put("shortCodeCompliance", shortCodeCompliance.name());
			getNotificationService().injectNewMessage(person,
					Collections.singletonList(person.getTargetName()), "", "",Collections.singletonList(device.getName()),
					"sms confirmation", null, predicateMap, "sms_confirmation");
		}
	}

	@Override
	public List<Long> getActiveDeviceIdsByDescriptionInOrg(String descrion, long orgId) {
		return getDeviceDAO().getActiveDeviceIdsByDescriptionInOrg(descrion,orgId);
	}

	@Override
	public void invalidateDevicesWithDescription(String descrion) {
		getDeviceDAO().invalidateDevicesWithDescription(descrion);		
	}

	@Override
	public List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId) {
		return getDeviceDAO().getActiveDeviceIdsByEmailAddress(emailAddress, orgId);
	}

	@Override
	public void invalidateDevicesWithEmailAddress(String emailAddress) {
		getDeviceDAO().invalidateDevicesWithEmailAddress(emailAddress);		
	}

	@Override
	public List<Long> getDeviceIdsInEvent(long eventId) {
		return getDeviceDAO().getDeviceIdsInEvent(eventId);
	}

	@Override
	public Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId) {
		return this.getDeviceDAO().getMatchingVoiceDeviceIdsInOrg(device, orgId);
	}

	@Override
	public List<Device> getDevicesByIds(Collection<Long> deviceIds) {
		return getDeviceDAO().getDevicesByIds(deviceIds);
	}

	@Override
	public void invalidateAllMatchingVoiceDevicesInSystem(Device device) {
		this.getDeviceDAO().invalidateAllMatchingVoiceDevicesInSystem(device);
	}

	@Override
	public boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId, DeviceType deviceType) {
		return this.getDeviceDAO().checkIfServiceProviderDeviceTypeConflicts(serviceProviderId, deviceType);
	}
}
