package com.mitebex.apex.dao;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.reb.client.panel.MessagePanel;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;

/**
 * Data access for devices, their types and names, and the service providers that serve them.
 */
public interface DeviceDAO {

    /**
     * The device is looked up by its numeric id here, and by its UUID in the overload below.
     */
    Device getDevice(long deviceId);

    Device getDevice(UUID deviceUuid);

    /** The device of the organization with the given type and external key. */
    Device getDevice(long orgId, DeviceType deviceType, String externalKey);

    /**
     * Looks the device up only within the given organization.
     */
    Device getDeviceInOrg(long deviceId, long orgId);

    /**
     * Same key as getDevice(orgId, deviceType, externalKey), but gives every match rather than
     * one.
     */
    Collection<Device> getDevices(long orgId, DeviceType deviceType, String externalKey);

    /**
     * Takes ids as strings. getDevicesByIds takes longs and gives a List.
     */
    Collection<Device> getDevices(List<String> deviceIds);

    /** The owner's devices of the given types. */
    Collection<Device> getDevices(long ownerId, Collection<DeviceType> deviceTypes);

    /**
     * Every device of the owner, whatever its type.
     */
    Collection<Device> getDevices(long ownerId);

    List<Device> getDevicesByIds(Collection<Long> deviceIds);

    /**
     * Every Apple push device with this APN token; there may be more than one.
     */
    Collection<ApplePushDevice> getAppleDevice(String apnToken);

    Device getDeviceFromDeviceTimeframeRule(Long dateRuleId);

    TextPagerDevice castToTextPagerDevice(Device device);

    void saveDevice(Device device);

    void saveOrUpdateDevice(Device device);

    void deleteDevice(Device device);

    /**
     * Removes the devices deleted longer ago than the retention period (milliseconds).
     * @return the number removed
     */
    long purgeDeletedDevices(long retentionPeriod);

    DeviceType getDeviceType(String deviceType);

    DeviceType getDeviceTypeById(String deviceTypeId);

    /** Device type to the device names the organization has for it. */
    Map<DeviceType, List<String>> getDeviceTypeMap(long orgId);

    /** Device type to the names of the organization's providers for it. */
    Map<DeviceType, List<String>> getProviderMap(long orgId);

    boolean checkIfDeviceTypeInUse(DeviceType deviceType, long orgId);

    boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId, DeviceType deviceType);

    boolean isTextPhoneUsingCountryCode();

    boolean isVoiceIVRDevice(Long deviceId);

    Collection<UserServiceProvider> getServiceProvidersForDeviceType(DeviceType deviceType, Organization organization);

    SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType);

    void saveStandardDeviceName(StandardDeviceName standardDeviceName);

    OrgDeviceName mergeOrgDeviceName(OrgDeviceName orgDeviceName);

    void saveOrUpdateOrgDeviceName(OrgDeviceName orgDeviceName);

    /**
     * These counts are ints, per person or per organization and type.
     */
    int getDeviceCount(Person person);

    int getUserDeviceCountByType(Person person, DeviceType deviceType);

    int getDeviceCountInOrgByType(Organization org, DeviceType deviceType);

    Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType deviceType);

    /** Ids of the devices of the type whose address ends with the pin. */
    Collection<Long> getDevicesWithSameEndings(String pin, DeviceType deviceType);

    /**
     * Only the matches within the organization given.
     */
    Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId);

    /**
     * The invalidate methods take no organization, unlike the look-ups beside them.
     */
    void invalidateAllMatchingVoiceDevicesInSystem(Device device);

    List<Long> getActiveDeviceIdsByDescriptionInOrg(String description, long orgId);

    void invalidateDevicesWithDescription(String description);

    List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId);

    void invalidateDevicesWithEmailAddress(String emailAddress);

    List<Long> getDeviceIdsInEvent(long eventId);

    /** Id of the device's owner. */
    Long findOwnerID(long deviceId);

    /** Id of the person of the organization who sent an e-mail from the address, or null. */
    Long findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel);

    /**
     * limit caps how many descriptions come back; the owners are passed as one string.
     */
    List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit);

    List<RecipientDescription> findWithOwnersAndMatchingTerm(Person person, String term, int limit, String owners);

    /**
     * pageNumber and pageSize pick the page. The result also carries the page count and the total
     * found.
     */
    DevicesPage getPageOfDevices(Person user, Organization org, SearchCriteria initialCriteria, SearchCriteria deviceCriteria,
            SearchCriteria customFieldCriteria, SearchCriteria memberOfCriteria, Collection<String> excludedDeviceIds,
            String permission, boolean filterActive, DefaultAdministrativeGroupImpl role, int pageNumber, int pageSize,
            Comparator<Group> comparator, String sortDirectionLabel);
}
