/*
 * Declares the device operations the services call. It covers lookups of device types and standard
 * device names, and loading devices by id, UUID, owner or external key. It also covers creating,
 * saving, testing, validating, disabling and deleting devices, and checks of phone numbers.
 * Several operations come as overloads that take an organization either as an object or by its id.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.dto.DeviceDTO;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.exceptions.ValidationException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

/**
 * Saving, deleting, validating and testing the devices of persons.
 */
public interface DeviceService
{
	DeviceType getDeviceTypeByName(String deviceTypeName);

	boolean isConfiguredDeviceType(DeviceType deviceType, Organization organization);

	SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType);

	Map<DeviceType, List<String>> getDeviceTypeMap(long orgId);

	Map<DeviceType, List<String>> getProviderMap(long orgId);

	SortedSet<StandardDeviceName> getAvailableStandardDeviceNames(DeviceType deviceType, Collection<OrgDeviceName> namesInUse);

	/**
	 * This overload takes a device id as a string and a repeating pattern rule; the one below
	 * takes a whole Device, and both return the Device.
	 */
	Device saveOrUpdateDevice(String deviceId, RepeatingPattern rule);

	void saveStandardDeviceName(StandardDeviceName stdDeviceName);

	Device saveOrUpdateDevice(Device device);

	Device getDevice(long deviceId);

	/**
	 * Devices can be fetched by numeric id above, by UUID here, or, with getDeviceInOrg, by id
	 * within one org.
	 */
	Device getDeviceByUuid(UUID deviceUuid);

	Collection<ApplePushDevice> getAppleDevice(String apnToken);

	Collection<ApplePushDevice> disableAppleDevice(FormattedLogging logger, Map<String, Date> feedback);

	Device getDeviceInOrg(long deviceId, long orgId);

	Device getDeviceByOrgExternalKey(long orgId, DeviceType deviceType, String externalKey);

	/**
	 * The external key lookup has a single-device form above and this collection form, both keyed
	 * by org id, device type and key.
	 */
	Collection<Device> getDevicesByOrgExternalKey (long orgId, DeviceType deviceType, String externalKey);

	/**
	 * getDevices has three overloads: string ids here, an owner id with device types giving a map
	 * grouped by type, or an owner id alone.
	 */
	Collection<Device> getDevices(List<String> deviceIds);

	Map<DeviceType, Collection<Device>> getDevices(long ownerId, Collection<DeviceType> deviceTypes);

	Collection<Device> getDevices(long ownerId);

	/**
	 * Tests the devices named by string ids on behalf of the sender, using message templates keyed
	 * by string; testDevice below does the same for one device.
	 */
	void testDevices(Person sender, List<String> deviceIds, Map<String, String> messageTemplates);

	void testDevice(Person sender, String deviceId, Map<String, String> messageTemplates);

	void resetDevices(List<String> deviceIds);

	Collection<Long> validateDevices(Map<Long, String> validationCodes);

	Device createEmailDevice(Person owner, OrgDeviceName deviceName);

	Device createDevice(Person owner, DeviceType devType);

	Device putDevice(long userId, DeviceType deviceType, String deviceName, DeviceDTO deviceDto);

	Device findUserDeviceFor(Person user, DeviceType deviceType, String deviceName);

	void deleteDevice(Device device);

	void deleteDeviceTimeframeRules(String deviceId, Collection<String> ruleIds);

	/**
	 * Takes all its filters, its paging (page number and page size) and its ordering (a Group
	 * comparator and a sort direction label) in one call and returns a DevicesPage.
	 */
	DevicesPage getPageOfDevices(Person user, Organization org, SearchCriteria initialCriteria, SearchCriteria deviceCriteria, SearchCriteria customFieldCriteria, Collection<String> excludedDeviceIds, String permission, String memberOfGroupName, boolean filterActive, DefaultAdministrativeGroupImpl role, int pageNumber, int pageSize, Comparator<Group> comparator, String sortDirectionLabel );

	List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit);

	Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType type);

	boolean isTextPhoneUsingCountryCode();

	/**
	 * The phone checks take a text phone number or country code as a string, a fax number as dial
	 * code plus number, or a whole TextPhoneDevice; each returns a boolean.
	 */
	boolean validateTextPhoneNumber(String textPhoneNumber);

	boolean validateFaxPhoneNumber(String countryDialCode, String phoneNumber);

	boolean validateTextPhone(TextPhoneDevice textPhoneDevice);

	boolean validateTextPhoneCountryCode(String countryCode);

	/**
	 * A device type can be resolved from a type string here, or from device ids below, one id or a
	 * collection of them.
	 */
	DeviceType getDeviceType(String deviceTypeString);

	DeviceType getDeviceTypeById(String deviceId);

	Collection<DeviceType> getDeviceTypesById(Collection<String> deviceTypeIds);

	SortedSet<DeviceType> getDeviceTypeList();

	SortedSet<DeviceType> getDeviceTypeList(Organization org);

	SortedSet<DeviceType> getAvailableDeviceTypes(Collection<DeviceType> deviceTypes);

	void validateDevice(long deviceId);

	int getDeviceCount(Person p);

	int getUserDeviceCount(Person p, DeviceType deviceType);

	int getOrgDeviceCount(Organization org, DeviceType deviceType);

	ServiceProviderService getServiceProviderService();

	TextPagerDevice castToTextPagerDevice(Device device);

	Device getDeviceFromDeviceTimeframeRule(Long dateRuleId);

	boolean checkIfDeviceTypeInUse(DeviceType deviceType, Organization org);

	Collection<Long> getMatchingDevices(String pin, DeviceType type);

	Set<Person> disableMatchingTextPhoneDevices(Long deviceId);

	Device disableDevice(long deviceId);

	boolean isVoiceIVRDevice(Long deviceId);

	List<RecipientDescription> findWithOwnersAndMatchingTerm(Person person, String term, int limit, String owners);

	Person findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel);

	/**
	 * Both batch methods take a person id and a list of devices and declare ValidationException,
	 * so callers must handle a rejected batch.
	 */
	void updateDevices(long personId, List<Device> devices) throws ValidationException;

	void saveNewDevices(long personId, List<Device> deviceModels) throws ValidationException;

	/**
	 * Takes the person id and the ids of the changed SMS devices; per ShortCodeCompliance,
	 * compliant providers need a confirmation message when such a device is added or changed.
	 */
	void sendShortCodeComplianceMessage(long personId, List<Long> listOfModifiedSmSDevice);

	/**
	 * Active device ids are found within an org by description here, or by email address below;
	 * the matching invalidate methods take only the value, with no org id.
	 */
	List<Long> getActiveDeviceIdsByDescriptionInOrg(String descrion, long orgId);

	void invalidateDevicesWithDescription(String descrion);

	List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId);

	void invalidateDevicesWithEmailAddress(String emailAddress);

	List<Long> getDeviceIdsInEvent(long eventId);

	Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId);

	List<Device> getDevicesByIds(Collection<Long> deviceIds);

	/**
	 * Takes no org id, unlike getMatchingVoiceDeviceIdsInOrg above.
	 */
	void invalidateAllMatchingVoiceDevicesInSystem(Device device);

	boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId, DeviceType deviceType);
}
