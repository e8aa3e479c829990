/*
 * Serves device data through the GenericDAOImpl helpers, driven by the HQL constants below, with
 * native SQL for the deletion mark, the recipient time stamp and the purge. The owner, type,
 * description, e-mail, address-ending and count queries filter on deletedId = -1. The id, uuid,
 * org-and-id and timeframe-rule lookups do not. Deletion must run in order: mark the entity,
 * flush, then update the dvc and recipients rows, which is the time the purge later measures its
 * retention against. The term search builds its HQL with one LIKE clause per word; the paged
 * search assembles its query through HibernateQueryUtil.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.domain.recipient.DeviceStatus;
import com.quabelor.reb.client.panel.MessagePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Hibernate;
import org.hibernate.Query;

/**
 * Devices, their types and names, and the service providers that serve them. A device is deleted by marking it
 * (its deleted id becomes its own id) and purged later; the lists, counts and searches leave deleted devices out.
 * Text phones are numbered with country codes once the system holds countries.
 */
public class DeviceDAOImpl extends GenericDAOImpl implements DeviceDAO {

    /**
     * No deletedId filter here, so a device marked deleted is still found by its uuid.
     */
    private static final String QUERY_DEVICE_BY_UUID =
            "from com.mitebex.apex.model.DeviceImpl d where d.uuid = :uuid";
    /**
     * Ordered by sequence: getDevice takes the first row, the one with the lowest sequence, and
     * getDevices takes all of them in that order.
     */
    private static final String QUERY_DEVICES_BY_OWNER_EXTERNAL_KEY =
            "from com.mitebex.apex.model.DeviceImpl d where d.organization.id = :orgId and d.type = :type"
            + " and d.owner.externalKey = :externalKey and d.deletedId = -1 order by d.sequence";
    /**
     * Both the id and the organization must match, so a device that exists in another organization
     * is not found. Deleted devices are not filtered out here.
     */
    private static final String QUERY_DEVICE_IN_ORG =
            "from com.mitebex.apex.model.DeviceImpl d where d.id = :id and d.organization.id = :orgId";
    /**
     * getDevicesByIds returns early on an empty collection, so this query is never run with an
     * empty in-list.
     */
    private static final String QUERY_DEVICES_BY_IDS =
            "from com.mitebex.apex.model.DeviceImpl d where d.id in (:ids)";
    private static final String QUERY_OWNED_DEVICES =
            "from com.mitebex.apex.model.DeviceImpl d where d.owner.id = :ownerId and d.deletedId = -1 order by d.sequence";
    /**
     * Bound with a collection of types; getDevices returns early when that collection is empty.
     */
    private static final String QUERY_OWNED_DEVICES_OF_TYPES =
            "from com.mitebex.apex.model.DeviceImpl d where d.owner.id = :ownerId and d.type in (:types)"
            + " and d.deletedId = -1 order by d.sequence";
    /**
     * One push token can belong to several devices that are not deleted, so the query returns
     * every one of them.
     */
    private static final String QUERY_APPLE_DEVICES_BY_TOKEN =
            "from com.mitebex.apex.model.devices.ApplePushDevice d where d.apnToken = :apnToken and d.deletedId = -1";
    /**
     * Goes from the timeframe to its device; the rule has to be one of the timeframe's inclusive
     * rules.
     */
    private static final String QUERY_DEVICE_BY_TIMEFRAME_RULE =
            "select tf.device from com.mitebex.apex.model.time.DeviceTimeframeImpl tf join tf.rules.inclusiveRules rule"
            + " where rule.id = :ruleId";
    private static final String QUERY_OWNER_ID =
            "select d.owner.id from com.mitebex.apex.model.DeviceImpl d where d.id = :id";
    private static final String QUERY_DEVICE_TYPE =
            "select d.type from com.mitebex.apex.model.DeviceImpl d where d.id = :id";
    /**
     * Each row is a [type, name] pair. Ordering by name keeps each type's list alphabetical once
     * namesByType groups the pairs.
     */
    private static final String QUERY_ORG_DEVICE_NAMES =
            "select n.type, n.name from com.mitebex.apex.model.devices.OrgDeviceName n where n.organization.id = :orgId"
            + " order by n.name";
    private static final String QUERY_ORG_PROVIDER_NAMES =
            "select p.deviceType, p.name from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider p"
            + " where p.organization.id = :orgId and p.isDeleted = false order by p.name";
    /**
     * distinct: a provider offered more than once for the same type and organization comes back
     * only once.
     */
    private static final String QUERY_PROVIDERS_FOR_TYPE =
            "select distinct p.userServiceProvider from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider p"
            + " where p.organization = :org and p.deviceType = :type and p.isDeleted = false";
    private static final String QUERY_STANDARD_NAMES =
            "from com.mitebex.apex.model.devices.StandardDeviceName n where n.type = :type";
    private static final String COUNT_DEVICES_OF_TYPE_IN_ORG =
            "select count(d) from com.mitebex.apex.model.DeviceImpl d where d.type = :type and d.organization.id = :orgId"
            + " and d.deletedId = -1";
    private static final String COUNT_PROVIDER_DEVICES_OF_OTHER_TYPES =
            "select count(d) from com.mitebex.apex.model.DeviceImpl d where d.provider.id = :providerId"
            + " and d.type <> :type and d.deletedId = -1";
    /**
     * Counts every country row; a single row is enough to make isTextPhoneUsingCountryCode true.
     */
    private static final String COUNT_COUNTRIES =
            "select count(c) from com.mitebex.apex.model.location.Country c";
    private static final String COUNT_OWNED_DEVICES =
            "select count(d) from com.mitebex.apex.model.DeviceImpl d where d.owner = :owner and d.deletedId = -1";
    private static final String COUNT_OWNED_DEVICES_OF_TYPE =
            "select count(d) from com.mitebex.apex.model.DeviceImpl d where d.owner = :owner and d.type = :type"
            + " and d.deletedId = -1";
    private static final String COUNT_ORG_DEVICES_OF_TYPE =
            "select count(d) from com.mitebex.apex.model.DeviceImpl d where d.organization = :org and d.type = :type"
            + " and d.deletedId = -1";
    private static final String QUERY_IDS_OF_TYPE_IN_ORG =
            "select d.id from com.mitebex.apex.model.DeviceImpl d where d.organization.id = :orgId and d.type = :type"
            + " and d.deletedId = -1";
    /** A text phone's address is its country's dial code followed by its number. */
    private static final String QUERY_TEXT_PHONE_IDS_ENDING_WITH =
            "select d.id from com.mitebex.apex.model.devices.TextPhoneDevice d where d.deletedId = -1"
            + " and concat(coalesce((select max(c.dialCode) from com.mitebex.apex.model.location.Country c"
            + " where c.countryCode = d.country), ''), d.phoneNumber) like :ending escape '\\'";
    /**
     * :ending is "%" followed by the escaped pin, so this is a suffix match on the description:
     * "%1234" matches "5551234".
     */
    private static final String QUERY_IDS_OF_TYPE_ENDING_WITH =
            "select d.id from com.mitebex.apex.model.DeviceImpl d where d.type = :type and d.deletedId = -1"
            + " and d.description like :ending escape '\\'";
    /**
     * Exact description equality within one organization, used to find the devices that share a
     * voice number.
     */
    private static final String QUERY_IDS_OF_TYPE_AND_DESCRIPTION_IN_ORG =
            "select d.id from com.mitebex.apex.model.DeviceImpl d where d.organization.id = :orgId and d.type = :type"
            + " and d.description = :description and d.deletedId = -1";
    private static final String QUERY_DEVICES_OF_TYPE_AND_DESCRIPTION =
            "from com.mitebex.apex.model.DeviceImpl d where d.type = :type and d.description = :description"
            + " and d.deletedId = -1";
    /**
     * Only ACTIVE devices that are not deleted count; callers bind DeviceStatus.ACTIVE to :active.
     */
    private static final String QUERY_ACTIVE_IDS_BY_DESCRIPTION_IN_ORG =
            "select d.id from com.mitebex.apex.model.DeviceImpl d where d.description = :description"
            + " and d.organization.id = :orgId and d.deviceStatus = :active and d.deletedId = -1";
    private static final String QUERY_DEVICES_BY_DESCRIPTION =
            "from com.mitebex.apex.model.DeviceImpl d where d.description = :description and d.deletedId = -1";
    /** E-mail addresses match without regard to case. */
    private static final String QUERY_ACTIVE_EMAIL_IDS_BY_ADDRESS_IN_ORG =
            "select d.id from com.mitebex.apex.model.devices.EmailDevice d where lower(d.description) = :address"
            + " and d.organization.id = :orgId and d.deviceStatus = :active and d.deletedId = -1";
    /**
     * Only the stored side is lower-cased in the query, so the caller must pass :address already
     * in lower case; the callers do so with toLowerCase.
     */
    private static final String QUERY_EMAIL_DEVICES_BY_ADDRESS =
            "from com.mitebex.apex.model.devices.EmailDevice d where lower(d.description) = :address and d.deletedId = -1";
    private static final String QUERY_EMAIL_OWNER_IN_ORG =
            "select d.owner.id from com.mitebex.apex.model.devices.EmailDevice d where lower(d.description) = :address"
            + " and d.organization = :org and d.deletedId = -1 order by d.owner.id";
    /** Each part of the term is matched in the owner's names, the target name or the device name. */
    private static final String QUERY_MATCHING_TERM =
            "select d from com.mitebex.apex.model.DeviceImpl d join d.owner o join d.deviceName n"
            + " where d.organization = :org and d.deletedId = -1";
    /**
     * The %d becomes the part's index, giving parameters :term0, :term1 and so on. coalesce keeps
     * a missing first, last or target name from making the whole concatenation null. The inner
     * joins in the base query leave out devices without an owner or a device name.
     */
    private static final String MATCHING_TERM_PART =
            " and lower(concat(coalesce(o.firstName, ''), ' ', coalesce(o.lastName, ''), ' ', coalesce(d.targetName, ''),"
            + " ' ', n.name)) like :term%d escape '\\'";
    /**
     * Compared with the owner's lowerTargetName, which is why findWithOwnersAndMatchingTerm
     * lower-cases each owner name.
     */
    private static final String MATCHING_OWNERS = " and o.lowerTargetName in (:owners)";
    private static final String ORDER_BY_MATCHING_TERM = " order by o.lowerTargetName, n.name";
    /**
     * Native SQL: deleted_id is set to the device's own id, so every deletedId = -1 filter drops
     * the device from then on.
     */
    private static final String SQL_MARK_DVC_DELETED =
            "update dvc set deleted_id = :deletedId where dvc_id = :id";
    /**
     * Stamps the deletion time on the recipients row; the purge measures the retention period from
     * this value.
     */
    private static final String SQL_STAMP_RECIPIENT_UPDATED =
            "update recipients set when_updated = :now where recipient_id = :id";
    /** The detail, timeframe and rule rows of a purged device go with its recipient row. */
    private static final String SQL_PURGE_DELETED_DEVICES =
            "delete from recipients where recipient_cat = 'DEVICE' and deleted_id != -1 and when_updated <= :date";

    @Override
    public Device getDevice(long deviceId) {
        // Plain load by primary key, with no deleted filter.
        return get(DeviceImpl.class, deviceId);
    }

    @Override
    public Device getDevice(UUID deviceUuid) {
        // findFirstBy takes the query, then parameter names and values in alternating pairs.
        return (Device) findFirstBy(QUERY_DEVICE_BY_UUID, "uuid", deviceUuid);
    }

    /** The external key is the owner's; the first of the owner's devices of the type is taken. */
    @Override
    public Device getDevice(long orgId, DeviceType deviceType, String externalKey) {
        return (Device) findFirstBy(QUERY_DEVICES_BY_OWNER_EXTERNAL_KEY,
                "orgId", orgId, "type", deviceType, "externalKey", externalKey);
    }

    @Override
    public Device getDeviceInOrg(long deviceId, long orgId) {
        // Deleted devices are found too.
        return (Device) findFirstBy(QUERY_DEVICE_IN_ORG, "id", deviceId, "orgId", orgId);
    }

    /** The devices of the type that the person with the external key owns in the organization. */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<Device> getDevices(long orgId, DeviceType deviceType, String externalKey) {
        // Same query as the single-device getDevice, with all matching rows returned in sequence
        // order.
        return findBy(QUERY_DEVICES_BY_OWNER_EXTERNAL_KEY, "orgId", orgId, "type", deviceType, "externalKey", externalKey);
    }

    @Override
    public Collection<Device> getDevices(List<String> deviceIds) {
        List<Long> ids = new ArrayList<Long>();
        // Each id is parsed with Long.valueOf; a non-numeric entry throws NumberFormatException
        // before any query runs.
        for (String deviceId : deviceIds) {
            ids.add(Long.valueOf(deviceId));
        }
        return getDevicesByIds(ids);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Device> getDevices(long ownerId, Collection<DeviceType> deviceTypes) {
        // An empty set of types returns a new empty list without querying, so the in-list is never
        // empty.
        if (deviceTypes.isEmpty()) {
            return new ArrayList<Device>();
        }
        return findBy(QUERY_OWNED_DEVICES_OF_TYPES, "ownerId", ownerId, "types", deviceTypes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Device> getDevices(long ownerId) {
        return findByNamedParam(QUERY_OWNED_DEVICES, "ownerId", ownerId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Device> getDevicesByIds(Collection<Long> deviceIds) {
        // Early return for an empty collection; it also avoids binding an empty in-list.
        if (deviceIds.isEmpty()) {
            return new ArrayList<Device>();
        }
        return findByNamedParam(QUERY_DEVICES_BY_IDS, "ids", deviceIds);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ApplePushDevice> getAppleDevice(String apnToken) {
        return findByNamedParam(QUERY_APPLE_DEVICES_BY_TOKEN, "apnToken", apnToken);
    }

    @Override
    public Device getDeviceFromDeviceTimeframeRule(Long dateRuleId) {
        // The rule's device is returned whether or not that device is deleted.
        return (Device) findFirstBy(QUERY_DEVICE_BY_TIMEFRAME_RULE, "ruleId", dateRuleId);
    }

    /** A device the session holds as a proxy is cast as the device behind it. */
    @Override
    public TextPagerDevice castToTextPagerDevice(Device device) {
        // Hibernate.unproxy initializes the proxy if needed and returns the entity behind it. The
        // cast throws ClassCastException when that entity is not a TextPagerDevice.
        return (TextPagerDevice) Hibernate.unproxy(device);
    }

    @Override
    public void saveDevice(Device device) {
        // session.save always persists the device as a new row; saveOrUpdateDevice is the path for
        // devices that may already exist.
        getSession().save(device);
    }

    @Override
    public void saveOrUpdateDevice(Device device) {
        saveOrUpdate(device);
    }

    /**
     * Marks the device deleted, which drops its provider and timeframe; the dvc row takes the mark too, and the
     * recipient row the time of the deletion, from which the purge counts.
     */
    @Override
    public void deleteDevice(Device device) {
        // Goes through the entity first so its mapped side effects, such as dropping the provider
        // and timeframe, are saved with it.
        device.setIsDeleted(true);
        saveOrUpdate(device);
        // The flush sends the entity's pending update to the database before the native statements
        // touch the same rows, so a later flush cannot write stale state over them.
        flush();
        getSession().createSQLQuery(SQL_MARK_DVC_DELETED)
                .setParameter("deletedId", device.getId())
                .setParameter("id", device.getId())
                .executeUpdate();
        // new Date() is the deletion time that purgeDeletedDevices compares against.
        getSession().createSQLQuery(SQL_STAMP_RECIPIENT_UPDATED)
                .setParameter("now", new Date())
                .setParameter("id", device.getId())
                .executeUpdate();
    }

    @Override
    public long purgeDeletedDevices(long retentionPeriod) {
        // The cutoff is now minus retentionPeriod in milliseconds: with 86,400,000 only devices
        // deleted at least a day ago are purged. The result is executeUpdate's count of deleted
        // recipient rows.
        return getSession().createSQLQuery(SQL_PURGE_DELETED_DEVICES)
                .setParameter("date", new Date(System.currentTimeMillis() - retentionPeriod))
                .executeUpdate();
    }

    /** The type by its name, in any case (such as "email"); null for no such type. */
    @Override
    public DeviceType getDeviceType(String deviceType) {
        return DeviceType.get(deviceType);
    }

    /** The type by its numeric code (such as "0" for EMAIL). */
    @Override
    public DeviceType getDeviceTypeById(String deviceTypeId) {
        // Short.parseShort throws NumberFormatException for text that is not a number or lies
        // outside the short range.
        return DeviceType.getType(Short.parseShort(deviceTypeId));
    }

    @Override
    public Map<DeviceType, List<String>> getDeviceTypeMap(long orgId) {
        return namesByType(findByNamedParam(QUERY_ORG_DEVICE_NAMES, "orgId", orgId));
    }

    /** The organization's providers that are not deleted. */
    @Override
    public Map<DeviceType, List<String>> getProviderMap(long orgId) {
        return namesByType(findByNamedParam(QUERY_ORG_PROVIDER_NAMES, "orgId", orgId));
    }

    /**
     * Groups the [type, name] rows while keeping their query order. The EnumMap iterates in
     * DeviceType declaration order, and a type with no rows has no entry at all rather than an
     * empty list. Example: rows (EMAIL,"Home"), (TEXT_PHONE,"Cell"), (EMAIL,"Work") give EMAIL ->
     * [Home, Work] and TEXT_PHONE -> [Cell].
     */
    private static Map<DeviceType, List<String>> namesByType(List<?> rows) {
        Map<DeviceType, List<String>> names = new EnumMap<DeviceType, List<String>>(DeviceType.class);
        for (Object row : rows) {
            Object[] typeAndName = (Object[]) row;
            names.computeIfAbsent((DeviceType) typeAndName[0], type -> new ArrayList<String>()).add((String) typeAndName[1]);
        }
        return names;
    }

    @Override
    public boolean checkIfDeviceTypeInUse(DeviceType deviceType, long orgId) {
        // Only devices that are not deleted count, so a type whose devices were all deleted is no
        // longer in use.
        return count(COUNT_DEVICES_OF_TYPE_IN_ORG, "type", deviceType, "orgId", orgId) > 0;
    }

    /** Whether devices of another type are reached through the provider. */
    @Override
    public boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId, DeviceType deviceType) {
        // Counts the provider's devices whose type differs from the given type; any such device is
        // a conflict.
        return count(COUNT_PROVIDER_DEVICES_OF_OTHER_TYPES, "providerId", serviceProviderId, "type", deviceType) > 0;
    }

    @Override
    public boolean isTextPhoneUsingCountryCode() {
        return count(COUNT_COUNTRIES) > 0;
    }

    @Override
    public boolean isVoiceIVRDevice(Long deviceId) {
        // The query yields the device's type, or nothing for an unknown id. The == compares enum
        // identity, so an unknown id gives false.
        return findFirstBy(QUERY_DEVICE_TYPE, "id", deviceId) == DeviceType.VOICE_IVR;
    }

    /** The providers behind the organization's offers for the type that are not deleted. */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<UserServiceProvider> getServiceProvidersForDeviceType(DeviceType deviceType, Organization organization) {
        return findBy(QUERY_PROVIDERS_FOR_TYPE, "org", organization, "type", deviceType);
    }

    /** Sorted by name. */
    @Override
    @SuppressWarnings("unchecked")
    public SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType) {
        // The TreeSet treats two names with the same getName as one, so duplicate names collapse
        // to a single entry.
        SortedSet<StandardDeviceName> names = new TreeSet<StandardDeviceName>(Comparator.comparing(StandardDeviceName::getName));
        names.addAll(findByNamedParam(QUERY_STANDARD_NAMES, "type", deviceType));
        return names;
    }

    @Override
    public void saveStandardDeviceName(StandardDeviceName standardDeviceName) {
        saveOrUpdate(standardDeviceName);
    }

    @Override
    public OrgDeviceName mergeOrgDeviceName(OrgDeviceName orgDeviceName) {
        return merge(orgDeviceName);
    }

    @Override
    public void saveOrUpdateOrgDeviceName(OrgDeviceName orgDeviceName) {
        saveOrUpdate(orgDeviceName);
    }

    @Override
    public int getDeviceCount(Person person) {
        // The count is a long narrowed to int.
        return (int) count(COUNT_OWNED_DEVICES, "owner", person);
    }

    @Override
    public int getUserDeviceCountByType(Person person, DeviceType deviceType) {
        return (int) count(COUNT_OWNED_DEVICES_OF_TYPE, "owner", person, "type", deviceType);
    }

    @Override
    public int getDeviceCountInOrgByType(Organization org, DeviceType deviceType) {
        return (int) count(COUNT_ORG_DEVICES_OF_TYPE, "org", org, "type", deviceType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType deviceType) {
        return findBy(QUERY_IDS_OF_TYPE_IN_ORG, "orgId", orgId, "type", deviceType);
    }

    /**
     * A text phone's address is its country's dial code and its number; that of another device its description.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getDevicesWithSameEndings(String pin, DeviceType deviceType) {
        // The helper escapes the pin so that % and _ inside it match themselves, which relies on
        // the backslash escape both queries declare. The leading % makes this a suffix match.
        String ending = "%" + HibernateQueryUtil.escapeDBWildcardCharacters(pin);
        // The text-phone query selects TextPhoneDevice directly and ignores deviceType. It matches
        // the dial code joined to the number: with dial code "44" and number "7700900123", the
        // address "447700900123" matches the ending "%0123". A country with no dial code leaves
        // the number alone.
        if (deviceType == DeviceType.TEXT_PHONE) {
            return findByNamedParam(QUERY_TEXT_PHONE_IDS_ENDING_WITH, "ending", ending);
        }
        return findBy(QUERY_IDS_OF_TYPE_ENDING_WITH, "type", deviceType, "ending", ending);
    }

    /** The organization's devices of the device's type with the same description (its number). */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId) {
        // The device itself is among the results when it belongs to orgId and is not deleted.
        return findBy(QUERY_IDS_OF_TYPE_AND_DESCRIPTION_IN_ORG,
                "orgId", orgId, "type", device.getType(), "description", device.getDescription());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invalidateAllMatchingVoiceDevicesInSystem(Device device) {
        // Covers every organization. The status change is made on the loaded, session-managed
        // entities and is written at flush, with no explicit save.
        invalidate(findBy(QUERY_DEVICES_OF_TYPE_AND_DESCRIPTION, "type", device.getType(), "description", device.getDescription()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getActiveDeviceIdsByDescriptionInOrg(String description, long orgId) {
        return findBy(QUERY_ACTIVE_IDS_BY_DESCRIPTION_IN_ORG,
                "description", description, "orgId", orgId, "active", DeviceStatus.ACTIVE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invalidateDevicesWithDescription(String description) {
        invalidate(findByNamedParam(QUERY_DEVICES_BY_DESCRIPTION, "description", description));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId) {
        // The address is lower-cased to match lower(description) in the query.
        return findBy(QUERY_ACTIVE_EMAIL_IDS_BY_ADDRESS_IN_ORG,
                "address", emailAddress.toLowerCase(), "orgId", orgId, "active", DeviceStatus.ACTIVE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invalidateDevicesWithEmailAddress(String emailAddress) {
        invalidate(findByNamedParam(QUERY_EMAIL_DEVICES_BY_ADDRESS, "address", emailAddress.toLowerCase()));
    }

    /** An invalid device is one whose address was found not to reach it. */
    private static void invalidate(List<Device> devices) {
        // Only the in-memory entities change here; the callers' session writes them to the
        // database at flush.
        for (Device device : devices) {
            device.setTestStatus(DeviceTestStatus.INVALID);
        }
    }

    @Override
    public Long findOwnerID(long deviceId) {
        // Follows d.owner.id for the device, with no deleted filter.
        return (Long) findFirstBy(QUERY_OWNER_ID, "id", deviceId);
    }

    /** The owner of the organization's e-mail device with the address (lowest owner id first). */
    @Override
    public Long findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel) {
        // Ordered by owner id, so findFirstBy returns the lowest owner id when several owners
        // share the address.
        return (Long) findFirstBy(QUERY_EMAIL_OWNER_IN_ORG, "address", emailAddress.toLowerCase(), "org", org);
    }

    @Override
    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit) {
        // A null owner list means no owner restriction, which differs from an empty list; the
        // other overload returns early on an empty one.
        return findWithMatchingTerm(person, term, limit, null);
    }

    /** Owners: target names separated by commas; only their devices are found. */
    @Override
    public List<RecipientDescription> findWithOwnersAndMatchingTerm(Person person, String term, int limit, String owners) {
        List<String> ownerNames = new ArrayList<String>();
        // Splits on commas, trims, drops blank parts and lower-cases the rest: " Ann Lee, ,Bob"
        // becomes ["ann lee", "bob"].
        for (String owner : owners.split(",")) {
            if (!owner.trim().isEmpty()) {
                ownerNames.add(owner.trim().toLowerCase());
            }
        }
        // With no usable owner names, an empty list is returned without a query, so the owners
        // in-list is never empty.
        if (ownerNames.isEmpty()) {
            return new ArrayList<RecipientDescription>();
        }
        return findWithMatchingTerm(person, term, limit, ownerNames);
    }

    /** Devices of the person's organization matching every part of the term (parts split by spaces). */
    private List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit, List<String> ownerNames) {
        // A blank term gives no parts, and the query then returns all of the organization's
        // devices that are not deleted. Otherwise the term is trimmed, lower-cased, escaped and
        // split on runs of spaces: "  Ann  Pag " becomes ["ann", "pag"].
        String[] termParts = term.trim().isEmpty() ? new String[0]
                : HibernateQueryUtil.escapeDBWildcardCharacters(term.trim().toLowerCase()).split(" +");
        StringBuilder hql = new StringBuilder(QUERY_MATCHING_TERM);
        // Each part adds its own AND clause, so every part must appear somewhere in the combined
        // text, in any order.
        for (int i = 0; i < termParts.length; i++) {
            hql.append(String.format(MATCHING_TERM_PART, i));
        }
        if (ownerNames != null) {
            hql.append(MATCHING_OWNERS);
        }
        // The ORDER BY is appended last, after all the WHERE clauses.
        Query query = getSession().createQuery(hql.append(ORDER_BY_MATCHING_TERM).toString());
        query.setParameter("org", person.getOrganization());
        for (int i = 0; i < termParts.length; i++) {
            // The % on both sides makes each part a substring match.
            query.setParameter("term" + i, "%" + termParts[i] + "%");
        }
        if (ownerNames != null) {
            query.setParameterList("owners", ownerNames);
        }
        // A limit of zero or less means no limit.
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        List<RecipientDescription> descriptions = new ArrayList<RecipientDescription>();
        for (Device device : HibernateCastUtil.<Device>list(query)) {
            // The query selects DeviceImpl rows, so the cast needed for getTypeAheadDisplayName
            // holds.
            descriptions.add(new RecipientDescription(device.getId(), device.getNotificationTargetName(),
                    ((DeviceImpl) device).getTypeAheadDisplayName()));
        }
        return descriptions;
    }

    /**
     * A page of the organization's devices that are not deleted: the initial and member-of criteria are on the
     * owner (alias person), the device criteria on the device, the custom field criteria on the owner's custom
     * values (alias cvm); the excluded devices are left out, and only active ones kept when filterActive. Sorted,
     * when a comparator is given, by target name and device name (REVERSE: descending). The viewer, permission and
     * role narrow nothing yet: the permissions of the persons' administrative groups have no mapping.
     */
    @Override
    public DevicesPage getPageOfDevices(Person user, Organization org, SearchCriteria initialCriteria, SearchCriteria deviceCriteria,
            SearchCriteria customFieldCriteria, SearchCriteria memberOfCriteria, Collection<String> excludedDeviceIds,
            String permission, boolean filterActive, DefaultAdministrativeGroupImpl role, int pageNumber, int pageSize,
            Comparator<Group> comparator, String sortDirectionLabel) {
        // The clause templates below refer to the queried entity by the alias device, and the
        // subqueries link back to it through device.owner and device.id.
        HibernateQueryUtil util = new HibernateQueryUtil();
        util.setHibernateSession(getSession());
        util.setEntityClass(DeviceImpl.class);
        // Organization and not-deleted are always applied; the active filter only when
        // filterActive is true.
        util.and(criterion("organization", org));
        util.and(criterion("deletedId", -1L));
        if (filterActive) {
            util.and(criterion("deviceStatus", DeviceStatus.ACTIVE));
        }
        if (deviceCriteria != null) {
            util.and(deviceCriteria);
        }
        // An exists subquery, rather than a join, keeps one result row per device even when the
        // owner or several custom values match. The %s is filled with the criteria rendered
        // against the alias passed with them.
        String ownerTemplate = "exists (select 1 from com.mitebex.apex.model.PersonImpl person where person = device.owner and %s)";
        if (initialCriteria != null) {
            util.and(ownerTemplate, "person", initialCriteria);
        }
        if (memberOfCriteria != null) {
            util.and(ownerTemplate, "person", memberOfCriteria);
        }
        if (customFieldCriteria != null) {
            util.and("exists (select 1 from com.mitebex.apex.model.PersonImpl cfp join cfp.customValueMap cvm"
                    + " where cfp = device.owner and %s)", "cvm", customFieldCriteria);
        }
        // Excluded ids arrive as strings; a non-numeric one throws NumberFormatException.
        List<Long> excludedIds = new ArrayList<Long>();
        if (excludedDeviceIds != null) {
            for (String excludedId : excludedDeviceIds) {
                excludedIds.add(Long.valueOf(excludedId));
            }
        }
        if (!excludedIds.isEmpty()) {
            // The clause binds the :excludedIds list, so the list has to be set again on each
            // query built from util, as done for both the count and the page query.
            util.addClause(util.buildInClause("and not", "device.id", "excludedIds", excludedIds), false);
        }

        // The count is taken before the ordering is added, over the same filters as the page.
        Query countQuery = util.getCountQuery();
        if (!excludedIds.isEmpty()) {
            util.setInClauseParameters(countQuery, "excludedIds", excludedIds);
        }
        int total = ((Long) countQuery.uniqueResult()).intValue();

        if (comparator != null) {
            // A non-null comparator only turns on the ordering, by targetName and then
            // deviceName.name, ascending unless the label is exactly "REVERSE".
            util.orderBy(Arrays.asList("targetName", "deviceName.name"), !"REVERSE".equals(sortDirectionLabel), true);
        }
        Query query = util.getQuery();
        if (!excludedIds.isEmpty()) {
            util.setInClauseParameters(query, "excludedIds", excludedIds);
        }
        // Page numbers start at 1, and anything at or below 1 starts at row 0. The start is
        // clamped to total: with pageSize 20 and total 45, page 3 starts at 40 and holds 5 rows,
        // and page 5 starts at 45 and is empty.
        int firstRecord = Math.min(Math.max(pageNumber - 1, 0) * pageSize, total);
        // A pageSize of zero or less sets no maximum, so every remaining row is returned.
        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }

        DevicesPage page = new DevicesPage();
        page.setDevices(HibernateCastUtil.<Device>list(query));
        page.setTotal(total);
        // Ceiling division: total 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages, and total 0
        // gives 0 pages. Without a page size the result counts as one page.
        page.setNumberOfPages(pageSize > 0 ? (total + pageSize - 1) / pageSize : 1);
        return page;
    }

    /**
     * Builds an EQUALS criterion on a device field, which HibernateQueryUtil turns into a where
     * clause.
     */
    private static BasicSearchCriterionImpl criterion(String field, Object value) {
        BasicSearchCriterionImpl criterion = new BasicSearchCriterionImpl();
        criterion.setSearchFieldName(field);
        criterion.setOperator(SearchType.EQUALS);
        criterion.setValue(value);
        return criterion;
    }

    private long count(String hql, Object... namesAndValues) {
        // A count query returns a single numeric row; going through Number leaves the concrete
        // numeric type open.
        return ((Number) findFirstBy(hql, namesAndValues)).longValue();
    }

    // Members the device service calls whose data (device notifications) has no mapping in this context yet

    /** The devices notified in the event: device notifications are not mapped yet. */
    @Override
    public List<Long> getDeviceIdsInEvent(long eventId) {
        // Each call throws.
        throw new UnsupportedOperationException("getDeviceIdsInEvent");
    }
}
