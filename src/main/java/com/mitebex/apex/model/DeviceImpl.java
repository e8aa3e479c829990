package com.mitebex.apex.model;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.DeviceTimeframeImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.JDOMUtility;
import com.mitebex.foundation.utility.StringUtility;

import com.quabelor.domain.recipient.DeviceStatus;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The base class for all Device objects.
 * 
 */
public class DeviceImpl extends GroupableRecipientImpl implements Device
{

    /** Default serial version ID. */
    private static final long serialVersionUID = -2672567524134936272L;

    // ==========================================================
    // Instance Data
    // ==========================================================
    private String description;
    private String details;
    private OrgUserServiceProvider provider;
    private DeviceType type;
    private boolean emergencyDevice;
    private DeviceTimeframe deviceTimeframe;
    private Person owner;
    private NotificationPriority priorityThreshhold = NotificationPriority.LOW;
    private DeviceStatus deviceStatus;
    /**
     * -1 marks a device that has not been placed in its owner's notification order yet.
     */
    private int sequence = -1;
    /**
     * Delay in minutes before this device is notified; 0 means notify at once.
     */
    private Integer delay = 0;
    private Integer validationCode;
    private DeviceTestStatus testStatus = DeviceTestStatus.UNTESTED;
    private Long webUpdated;
    
    private boolean lock24x7; 
    
    /**
     * A public, mutable instance field, used as the display name of deleted devices.
     */
    public String DELETED = "DELETED";
    /**
     * Local copy that wins over the superclass value when set; see getOrgUuid.
     */
    private UUID orgUuid;
    private UUID updatedByUuid;
    
    public DeviceImpl()
    {
        super();
    }
    
    /**
     * Links both ways: the device records its owner and is added to the owner's device list. A
     * null owner throws before the list is touched.
     */
    public DeviceImpl(Person owner)
    {
        super();
        setOwner(owner);
        owner.addOwnedDevice(this);
    }

    /**
     * Returns the timeframe during which this device can be notified.
     * 
     * @return the device timeframe, or null if the device is always active
     */
    public DeviceTimeframe getDeviceTimeframe()
    {
        return deviceTimeframe;
    }

    /**
     * Returns the recipient's user timezone if set. If not it will retrieve the site default timezone.
     * 
     * @return The correct timezone for the device
     */
    public OrgTimeZone getOwnerOrgTimeZone()
    {
        // Assumes an owner is set; with no preferred timezone it falls back to the owner's current
        // site, which must then also be present.
        if (getOwner().getPreferredTimezone() != null)
        {
            return getOwner().getPreferredTimezone();
        }
        else
        {
            return getOwner().getCurrentSite().getTimezone();
        }
    }

    /**
     * Build the XML Document for the DeviceTimeframe
     * 
     * @return xml string of device timeframe
     */
    public String getTimeframeXML()
    {
        Element root = new Element("device-timeframe");

        if (getDeviceTimeframe() != null)
        {
            // removeContent() detaches the children from the timeframe document, because a JDOM
            // element cannot be added while it still has a parent.
            root.addContent(getDeviceTimeframe().toDocument().removeContent()); // must detach the element from the
                                                                                // source document
        }
        else
        {
            // No timeframe means the device is always available, so it is written out as the "24 x
            // 7" pattern.
            Element nameElement = new Element("pattern-name");
            nameElement.setText("24 x 7");
            root.addContent(nameElement);
        }

        Document document = new Document();
        document.setRootElement(root);
        return JDOMUtility.getXMLOutputter(false).outputString(document);
    }

    /**
     * @param deviceTimeframe
     *            The deviceTimeframe to set.
     */
    public void setDeviceTimeframe(DeviceTimeframe deviceTimeframe)
    {
        this.deviceTimeframe = deviceTimeframe;
    }

    /**
     * Removes every included rule with the given id from the timeframe of the device.
     * 
     * @param ruleId
     *            -- the id of the rule to remove
     */
    public void removeInclusiveRule(long ruleId)
    {
        // Uses the iterator's remove so that entries can be dropped while walking the list; every
        // rule with a matching id goes, not just the first.
        if (getDeviceTimeframe() != null)
        {
            DeviceTimeframe timeFrame = getDeviceTimeframe();
            Iterator<DateRule> iter = timeFrame.getIncludedRules().iterator();
            while (iter.hasNext())
            {
                DateRule rule = iter.next();
                if (rule.getId() == ruleId)
                {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Indicates whether this device is designated as an emergency device.
     * 
     * @return the value of the emergencyDevice attribute
     */
    public boolean isEmergencyDevice()
    {
        return emergencyDevice;
    }

    /**
     * Sets the emergencyDevice attribute to indicate whether this is an emergency device (TRUE) or not (FALSE).
     * 
     * @param emergencyDevice
     *            value the emergencyDevice attribute is set to
     */
    public void setEmergencyDevice(boolean emergencyDevice)
    {
        this.emergencyDevice = emergencyDevice;
    }

    /**
     * Returns the name of this device as selected by the user (e.g. Fax).
     * 
     * @return the device name as selected by the user
     */
    public String getName()
    {
        String result = ""; //$NON-NLS-1$

        if (getDeviceName() != null)
        {
            result = super.getDeviceName().getName();
        }
        return result;
    }

    /**
     * Sets the device name, which describes this device in a more friendly manner or is the code Apex uses to identify
     * this device in generic reports or incidents (e.g. Home Phone)
     * 
     * @param deviceName
     *            OrgDeviceName to assign this recipientDevice or null to delete the name
     * @throws AlarmPointInvalidDataException
     *             thrown if the orgDeviceName parameter does not have the same type as the devices current provider
     */
    public void setDeviceName(OrgDeviceName deviceName)
    {
        // The first name or provider to arrive fixes the device type; later ones must match it. A
        // name with no type is accepted without a check.
        if (deviceName != null)
        {
            if (type == null)
            {
                type = deviceName.getType();
            }
            else if (deviceName.getType() != null && type != deviceName.getType())
            {
                // Thrown before the name is stored, so a mismatch leaves the device unchanged.
                throw new AlarmPointInvalidDataException(logString(LogMessages.DEVICET_NO_MATCH));
            }
        }

        super.setDeviceName(deviceName);
    }

    /**
     * The user that is associated with this device. Recipients associated with this device should only have this user
     * in these lists.
     * 
     * @return the user who created or is the current recipient of this device
     */
    public Person getOwner()
    {
        return owner;
    }

    /**
     * Get the owner id
     * 
     * @return The id of the owner of this device if there is one otherwise 0
     */
    public long getOwnerId()
    {
        if (getOwner() == null)
        {
            return 0;
        }

        return getOwner().getId();
    }

    /**
     * Get the owner full name
     * 
     * @return The full name of the owner of this device if there is one otherwise empty string
     */
    public String getOwnerFullName()
    {
        if (getOwner() == null)
        {
            return "";
        }

        return getOwner().getFullName();

    }

    /**
     * Sets the user that is the current recipient of this device.
     * 
     * @param owner
     *            User that will be associated with this device.
     */
    public void setOwner(Person owner)
    {
        this.owner = owner;
    }

    /**
     * Gets the service provider the notification engine uses to send a notification. This also defines the set of
     * device names that can be selected for this service provider device.
     * 
     * @return the service provider that address and selected the notification
     * @see com.mitebex.apex.model.devices.OrgDeviceName
     */
    public OrgUserServiceProvider getProvider()
    {
        return provider;
    }

    /**
     * Sets the service provider this device uses to get notifications.
     * 
     * @param provider
     *            the service provider this device uses to get notifications
     * @throws AlarmPointInvalidDataException
     *             thrown if the provider parameter does not have the same type as the devices current device name type
     */
    public void setProvider(OrgUserServiceProvider provider)
    {
        // Same rule as setDeviceName: an unset type is taken from the provider, and a conflicting
        // provider type is refused. Null clears the provider with no check.
        if (type == null)
        {
            if (provider != null)
            {
                type = provider.getDeviceType();
            }
        }
        else if (provider != null && provider.getDeviceType() != null && type != provider.getDeviceType())
        {
            throw new AlarmPointInvalidDataException(logString(LogMessages.PROVIDET_NO_MATCH));
        }

        this.provider = provider;
    }

    /**
     * Gets the device type this service provider device is.
     * 
     * @return the device type this service provider device is
     */
    public DeviceType getType()
    {
        return type;
    }

    /**
     * Sets the device type this service provider device is. This must be done before setting the name or provider.
     * 
     * @param type
     *            the DeviceType of this device
     * @throws AlarmPointInvalidDataException
     *             thrown if the argument would result in the device name or provider having different types than the
     *             argument
     * @see #setDeviceName(OrgDeviceName)
     * @see #setProvider(OrgUserServiceProvider)
     */
    public void setType(DeviceType type)
    {
        // Both checks run before the type is stored, so a conflict leaves the old type in place. A
        // null type is refused if the name or provider has a type.
        if (getDeviceName() != null)
        {
            DeviceType deviceNameType = getDeviceName().getType();

            if (deviceNameType != null && deviceNameType != type)
            {
                throw new AlarmPointInvalidDataException(logString(LogMessages.DEVICET_NO_MATCH));
            }
        }

        if (getProvider() != null)
        {
            DeviceType providerType = getProvider().getDeviceType();

            if (providerType != null && providerType != type)
            {
                throw new AlarmPointInvalidDataException(logString(LogMessages.PROVIDET_NO_MATCH));
            }
        }

        this.type = type;
    }

    /**
     * Additional description for this device besides the this device's alias.
     * 
     * @return the description of this device
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the additional descriptin of the device besides the device's alias.
     * 
     * @param description
     *            the descriptin of this device
     */
    public void setDescription(String description)
    {
        // Limited to 200 characters; the check throws if the text is longer.
        checkLength("Description", description, null, 200);
        this.description = description;
    }

    /**
     * Indicates whether the device is in an active state or inactive.
     * 
     * @return the status of the device
     */
    public DeviceStatus getStatus()
    {
        return deviceStatus;
    }

    /**
     * Checks whether this Recipient is active to receive notifications.
     * 
     * @return true if the recipient can participate in notifications, false otherwise.
     */
    public boolean isActive()
    {
        // Throws NullPointerException when no status has been set; getBooleanStatus handles that
        // case.
        return getStatus().isActive();
    }

    /**
     * Indicates whether the device is in an active state or inactive.
     * 
     * @param deviceStatus
     *            the status of the device
     */
    public void setStatus(DeviceStatus deviceStatus)
    {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Sets the status of the device using a String.
     * 
     * @param statusString
     *            the new status
     */
    public void setStatus(String statusString)
    {
        setStatus(DeviceStatus.convertToEnumType(statusString));
    }

    /**
     * Indicates whether the device is in an active state (true) or inactive (false).
     * 
     * @return the active status of the device
     */
    public boolean getBooleanStatus()
    {
        // ACTIVE is the only status treated as true; a null status is false.
        return (getStatus() != null && getStatus().equals(DeviceStatus.ACTIVE));
    }

    /**
     * * Sets the active status of the device to be active (true) or inactive (false).
     * 
     * @param active
     *            the new active status of the device
     */
    public void setBooleanStatus(boolean active)
    {
        if (active)
        {
            setStatus(DeviceStatus.ACTIVE);
        }
        else
        {
            setStatus(DeviceStatus.INACTIVE);
        }
    }

    /**
     * Indicates the current status of the device in relation to validation testing.
     * 
     * @return the test status of the device
     */
    public DeviceTestStatus getTestStatus()
    {
        return testStatus;
    }

    /**
     * Sets the test status for this device.
     * 
     * @param testStatus the test status to set
     */
    public void setTestStatus(DeviceTestStatus testStatus)
    {
        this.testStatus = testStatus;
    }

    /**
     * Returns the unique code associated with this device generated and sent when this device is designated as
     * untested
     * 
     * @return code generated for this device that has not been validated
     */
    public Integer getValidationCode()
    {
        return validationCode;
    }

    /**
     * Sets the code associated with this device.
     * 
     * @param code
     *            the validation code to set
     */
    public void setValidationCode(Integer code)
    {
        this.validationCode = code;
    }

    /**
     * Returns the name of the object to be displayed in listings of all devices for an organization.
     * 
     * @return the name such Firstname Lastname - Pager
     */
    public String getDisplayName()
    {
        String name = DELETED;

        // Deleted devices show DELETED without touching the owner or device name, which may be
        // gone; live ones need both set.
        if (!this.getIsDeleted())
        {
            name = getOwner().getFullName() + " - " + getDeviceName().getName(); //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Returns a composite of the device name and the device details value.
     * 
     * @return the details of the device in a name/details String
     */
    public String getDisplayDetails()
    {
        return getName() + " - " + getDetails(); //$NON-NLS-1$
    }

    /**
     * Retrieves the full name and target name of the user owning this device, followed by the device name.
     * 
     * @return the searchable name of the device
     */
    public String getSearchableName()
    {
        // Needs an owner and a device name; either being null throws.
        return getOwner().getFullName() + " " + getOwner().getTargetName() + " " + getDeviceName().getName(); //$NON-NLS-1$
    }

    /**
     * Returns the RecipientName object to be used to identify this recipientDevice for notification purposes. This
     * name will be Person Name (User ID) [].
     * 
     * @return the object identifying this object for logging a notification
     *         <p>
     *         TODO: Need to throw up this hierarchy where getTargetName() / getSearchableName() are abstract. Need to
     *         find a good solution for kept track of recipients in notifications with this name in a more abstract
     *         manner.
     */
    public String getNotificationTargetName()
    {
        return getTargetName() + "|" + getDeviceName().getName();
    }

    /**
     * Confirms whether the device can be notified at the specified time.
     * 
     * @param target
     *            the time to check against
     * @return true if the device is active at the specified time
     */
    public boolean isActive(Date target)
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();
        // A device without a timeframe is treated as always active.
        return timeframe == null || getDeviceTimeframe().isActive(target);
    }

    /**
     * Indicates whether the manually changed status is set to "Active"
     * 
     * @return status
     */
    public boolean isActiveStatus()
    {
        return this.getStatus().isActive();
    }

    /**
     * Returns the next active device timeframe according to any timezone rules that have been applied
     * 
     * @param target
     *            date with which to get the inactive timframes
     * @return active device timeframe
     */
    public Date getNextActiveTimeframe(Date target)
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();

        if (timeframe != null)
        {
            return getDeviceTimeframe().getNextActiveTimeframe(target);
        }
        else
        {
            // With no timeframe the device is always active, so "now" is returned whatever the
            // target date.
            return new Date();
        }
    }

    /**
     * Returns the inactive device timeframe according to any timezone rules that have been applied
     * 
     * @param target
     *            date with which to get the inactive timframes
     * @return inactive device timeframe
     */
    public Date getPreviousTimeframe(Date target)
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();

        if (timeframe != null)
        {
            return getDeviceTimeframe().getPreviousActiveTimeframe(target);
        }
        else
        {
            // Like getNextActiveTimeframe, this returns the current time when there is no
            // timeframe, not the target.
            return new Date();
        }
    }

    /**
     * Indicates the order of the devices for their notification or query ordering.
     * 
     * @return the position of this device in the notification/query order
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * Sets the order for this device in the notification or query order.
     * 
     * @param pos
     *            position of the device in the ordering
     */
    public void setSequence(int pos)
    {
        this.sequence = pos;
    }

    /**
     * Sets the position of the device in the notification order to the next available device sequence number of
     * the owner.
     * 
     * @return true if the sequence value changed
     */
    public boolean setNextSequence()
    {
        int seq = getSequence();

        // Requires an owner. The return value lets callers skip saving when the number did not
        // change.
        setSequence(getOwner().getNextDeviceSequenceNumber());

        return (seq != getSequence());
    }

    /**
     * Provides a utility to quickly add to the device position value.
     */
    public void incrementSequence()
    {
        // Adds or subtracts 1 with no bounds check, so moving a device at -1 down gives -2.
        setSequence(getSequence() + 1);
    }

    /**
     * Provides a utility to quickly subtract from the device position value.
     */
    public void decrementSequence()
    {
        setSequence(getSequence() - 1);
    }

    /**
     * This tells us how long to wait before attempting to notify this device. Defined in Minutes.
     * 
     * @return the delay in minutes
     */
    public Integer getDelay()
    {
        return delay;
    }

    /**
     * This tells us how long to wait before attempting to notify this device. Defined in Minutes.
     * 
     * @param delay
     *            the delay in minutes
     */
    public void setDelay(Integer delay)
    {
        this.delay = delay;
    }

    /**
     * Returns the details for the specified device name.
     * 
     * @return the String value for the details of this object
     */
    public String getDetails()
    {
        return details;
    }

    /**
     * Set the details for this device.
     * 
     * @param details
     *            that vary depending upon the recipient device
     */
    public void setDetails(String details)
    {
        this.details = details;
    }

    /**
     * Get a GlobalPIN for this Recipient.
     * 
     * @return a new GlobalPIN
     */
    public GlobalPIN getGlobalPIN()
    {
        return new GlobalPIN();
    }

    /**
     * Compares two Recipients for their order. This is primarily for test cases where order is important.
     * <p>
     * This sorts the recipient first by owner, then by type, then by name.
     * 
     * @param o
     *            the Recipient to compare with
     * @return a positive int if this recipient is it is less, 0 if it is equal, and negative otherwise
     * @see Comparable#compareTo(Object)
     */
    public int compareTo(Recipient o)
    {
        if (o == null)
        {
            // Compares in reverse (other against this) by owner, then type, then name. A device
            // with no owner, type or name throws.
            throw new NullPointerException(logString(LogMessages.INVALID_COMPARE));
        }

        Device other = (Device) o;
        int result = other.getOwner().compareTo(getOwner());

        if (result == 0)
        {
            result = other.getType().compareTo(getType());
        }
        if (result == 0)
        {
            result = other.getName().compareTo(getName());
        }

        return result;
    }

    /**
     * Returns the notification priority that must be met at minimum before the device is notified.
     * 
     * @return the lowest priority level
     */
    public NotificationPriority getPriorityThreshhold()
    {
        return priorityThreshhold;
    }

    /**
     * Sets the notification priority that must be met at minimum before the device is notified.
     * 
     * @param priorityThreshhold
     *            the lowest priority level
     */
    public void setPriorityThreshhold(NotificationPriority priorityThreshhold)
    {
        this.priorityThreshhold = priorityThreshhold;
    }

    /**
     * Sets the notification priority that must be met at minimum before the device is notified.
     * 
     * @param thresholdName
     *            name of the priority level
     */
    public void setPriorityThresholdByName(String thresholdName)
    {
        // valueOf needs the exact constant name and throws IllegalArgumentException for an unknown
        // name or null.
        NotificationPriority newPriorityThreshold = NotificationPriority.valueOf(thresholdName);

        setPriorityThreshhold(newPriorityThreshold);
    }

    /**
     * Returns the set of key names and key descriptions for determining the notification priority of a device.
     * Currently, this is based solely upon the Apex 
     * {@link com.mitebex.apex.model.notifications.NotificationPriority NotificationPriority} that is stored in
     * its database mapping.
     * 
     * @return the map of device notification priority keys, paired with their values and descriptions
     */
    public SortedMap<String, String> getPriorityThresholdSet()
    {
        // TreeMap keeps the entries sorted by priority name, not by priority order.
        SortedMap<String, String> priorityThresholdMap = new TreeMap<String, String>();

        for (NotificationPriority currType : NotificationPriority.getDisplayValues())
        {
            priorityThresholdMap.put(currType.getName(), currType.getDescription());
        }

        return priorityThresholdMap;
    }

    /**
     * @param rule
     *            The DateRule to add.
     */
    public void addTimeframeRule( DateRule rule )
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();
        // Creates the timeframe on demand and links it back to this device before adding the first
        // rule.
        if ( timeframe == null )
        {
            timeframe = new DeviceTimeframeImpl();
            setDeviceTimeframe(timeframe);
            timeframe.setDevice(this);
        }
        timeframe.addIncludeRule(rule);
    }

    /**
     * @param rule
     *            The DateRule to remove.
     */
    public void removeTimeframeRule( DateRule rule )
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();
        if ( timeframe != null )
        {
            timeframe.removeIncludeRule(rule);
        }
    }

    /**
     * @param rule
     *            The DateRule to search for.
     * @return True if the specified rule is attached to this DeviceTimeframe.
     */
    public boolean hasTimeframeRule( DateRule rule )
    {
        DeviceTimeframe timeframe = getDeviceTimeframe();
        return (timeframe != null && timeframe.hasInclusiveRule(rule));
    }

    /**
     * Retrieves the amount of validation performed on this object to determine if the Recipient can be notified.
     * 
     * @return the more complex validation performed by this Recipient
     */
    public NotifiableStatus getNotifiableStatus()
    {
        // An owner that is not notifiable decides the result; only a notifiable owner lets the
        // device's own status count, and only ACTIVE passes.
        NotifiableStatus ownerStatus = getOwner().getNotifiableStatus();
        if (ownerStatus == NotifiableStatus.NOTIFIABLE)
        {
            return (getStatus() == DeviceStatus.ACTIVE) ? NotifiableStatus.NOTIFIABLE
                    : NotifiableStatus.INACTIVE_RECIPIENT;
        }
        else
        {
            return ownerStatus;
        }
    }

    /**
     * Returns the end of the next holiday for the device.
     * 
     * @param target
     *            The relative starting point for the holiday. Must not be null.
     * @return The end of the relative holiday, null if there were no relative holidays.
     */
    public Date getEndOfHoliday( Date target )
    {
        Date result = null;
        DeviceTimeframe timeframe = getDeviceTimeframe();
        if ( timeframe != null )
        {
            result = timeframe.getEndOfHoliday(target);
        }

        return result;
    }

    /**
     * If a device is assigned a new timezone, change any date rules related to the devices to match this new timezone.
     * 
     * @param timeZone
     *            new timezone that the date ranges are being changed to.
     */
    public void changeTimeZone( OrgTimeZone timeZone )
    {
        if ( getDeviceTimeframe() != null )
        {
            getDeviceTimeframe().changeTimeZone(timeZone);
        }
    }

    public static Comparator<Device> getDefaultComparator()
    {
        return new DefaultDeviceComparator();
    }

    /**
     * Method to compare 2 devices. Sort by user display name
     */
    static public class DefaultDeviceComparator implements Comparator<Device>
    {
        public int compare( Device device1, Device device2 )
        {
            // Sorted by owner display name, ignoring case; both devices need an owner.
            return (device1.getOwner().getDisplayName()
                    .compareToIgnoreCase(device2.getOwner().getDisplayName()));
        }
    }

    public static Comparator<Device> getDeviceNameComparator()
    {
        return new DeviceNameDeviceComparator();
    }

    /**
     * Method to compare 2 devices. Sort by device name
     */
    static public class DeviceNameDeviceComparator implements Comparator<Device>
    {
        public int compare( Device device1, Device device2 )
        {
            if (device1 == null || device2 == null)
            {
                // Null devices raise ClassCastException, not NullPointerException.
                throw new ClassCastException(new LogProxy(DefaultDeviceComparator.class)
                        .format(LogMessages.INVALID_PER_NULL_COMPARE));
            }

            // The emptiness test reads the device description, but the final comparison uses the
            // device name's description, which must then be present on both devices.
            if (StringUtility.isEmptyString(device1.getDescription())
                    && StringUtility.isEmptyString(device2.getDescription()))
            {
                return 0;
            }

            else if (StringUtility.isEmptyString(device1.getDescription()))
            {
                // Devices with an empty description sort first.
                return -1;
            }
            else if (StringUtility.isEmptyString(device2.getDescription()))
            {
                return 1;
            }
            else
            {
                return (device1.getDeviceName().getDescription()
                        .compareToIgnoreCase(device2.getDeviceName().getDescription()));
            }
        }
    }
    
    
    /**
     * Retrieves the Timestamp for when this object was last update from the web.
     * @return the time in milliseconds since January 1, 1970 The longValue() is used to get the (long) value
     */
    public Long getWebUpdated()
    {
        return webUpdated;
    }

    /**
     * Sets the Timestamp for when this object was last update from the web.
     * 
     * @param webUpdated the time in milliseconds since January 1, 1970
     */
    public void setWebUpdated(Long webUpdated)
    {
        this.webUpdated = webUpdated;
    }
    
    
    /**
     * Determines if a notification can be sent to this device, based on its notifiable status.
     * <p/>
     * @param reason StringBuffer containing the reason why notification cannot be sent.
     * @return boolean Returns true if the Recipient can be notified, false otherwise.
     */
    @Override
    protected boolean doNotificationReachableCheck(StringBuffer reason, Map<String, Recipient> visitedRecipients)
    {
        NotifiableStatus result = getNotifiableStatus();
        switch (result)
        {
            // Any of these statuses means the device cannot be reached. The earlier reason is
            // cleared so only this device's reason is logged.
            case EMPTY_CHILDREN:
            case INACTIVE_ORGANIZATION:
            case INACTIVE_RECIPIENT:
            case INACTIVE_SITE:
            {
                /*
                 * Change in Notification Status Type needs to be reflected in the log
                 * message. To reflect this accordingly, the previous reason buffer is cleared
                 * and the new error string is added to the buffer.
                 */
                //CHECKSTYLE IGNORE LineLength FOR NEXT 2 LINES
                reason.setLength(0);
                reason.append( logString( LogMessages.DEVICE_INVALID_NOW ));
                return false;

            }
            case NOTIFIABLE:
            {
                return true;
            }
            // Any status not listed here is refused loudly instead of being treated as reachable.
            default:
            {
                throw new IllegalArgumentException("Invalid notifiable status " + result);
            }
        }
    }

    /**
     * Retrieves the time-specific amount of validation performed on this object to determine if the Recipient can be
     * notified.
     * <p/>
     * @param checkTime Time to use for doing time-sensitive checks. For example, if we want to know if a particular
     * object would be notifiable "right now" then we would use new Date() as the checkTime. However, if we wanted to
     * know if an object would be notifiable one hour from now we would use a Date that was one hour in the future as
     * the checkTime. If we wanted to know know if a recipient would be notifiable exactly one week in the past we would
     * use a Date that was 7 days into the past as the checkTime.
     * <p/>
     * @return the more complex validation performed by this Recipient
     */
    @Override
    protected boolean doNotificationReachableCheck(
            StringBuffer reason, Map<String, Recipient> visitedRecipients, Date checkTime)
    {
        // The status check runs first; the schedule is only checked for devices that are otherwise
        // reachable, so the reason names the first failure.
        boolean isNotifiable = doNotificationReachableCheck(reason, visitedRecipients);
        if ( !isNotifiable )
        {
            return false;
        }
        else if ( !isActive( checkTime ))
        {
            /*
             * Change in Notification Status Type needs to be reflected in the log
             * message. To reflect this accordingly, the previous reason buffer is cleared
             * and the new error string is added to the buffer.
             */
            //CHECKSTYLE IGNORE LineLength FOR NEXT 2 LINES
            reason.setLength(0);
            reason.append( logString( LogMessages.DEVICE_NOT_INSCHEDULE ));
            return false;
        }

        return true;
    }
    

    /**
     * Indicates if the lock 24 * 7 value is set to true or not.
     * 
     * @return the active status of lock 24 * 7
     */
    public boolean isLock24x7()
    {
        return lock24x7;
    }



    public void setLock24x7(boolean lock24x7)
    {
        this.lock24x7 = lock24x7;
    }
    
    /**
     * Mark this recipient as deleted.
     * 
     * @param isDeleted
     *            If true, the recipient IS deleted. If false, recipient is NOT deleted.
     */
    @Override
    public void setIsDeleted(boolean isDeleted)
    {
        super.setIsDeleted(isDeleted);
        if (isDeleted)
        {
            // Deleting a device also drops its provider and timeframe. Undeleting does not bring
            // them back.
            setProvider(null);
            setDeviceTimeframe(null);
        }
    }

    /**
     * Returns the user name, target name and a string representing the recipientDevice name. For example: Joe User (Joe)
     * Work email NOTE: Target names may have no value
     * 
     * @return the string representation of the name of this immediate recipient
     */
    public String getTypeAheadDisplayName()
    {
        // Format: First Last (target name) - device name
        if (getOwner() == null)
        {
            return ("");
        }
        Person owner = getOwner();
        
        //Strings which could possbly be null
        String fn = (owner.getFirstName() == null) ? "" : owner.getFirstName();
        // Null parts become empty strings, giving e.g. "Jo Smith () - Work Email" when there is no
        // target name.
        String ln = (owner.getLastName() == null) ? "" : owner.getLastName();
        String tn = (this.getTargetName() == null) ? "" : this.getTargetName();
        String dn = "";
        if (getDeviceName() != null)
        {
            dn = (this.getDeviceName().getName() == null) ? "" : this.getDeviceName().getName();
        }
        
        return (fn + " " + ln + " (" + tn + ") - " + dn);
        
    }


    public boolean isTargetDirectly()
    {
        // Not supported on devices; any call throws.
        throw new UnsupportedOperationException();
    }

    public UUID getOrgUuid() {
        // The local value is used when set; otherwise the superclass value is returned.
        return (orgUuid == null) ? super.getOrgUuid() : orgUuid;
    }

    public void setOrgUuid(UUID orgUuid) {
        // Sets both the superclass and the local copy so that the two getters agree.
        super.setOrgUuid(orgUuid);
        this.orgUuid = orgUuid;
    }

    public UUID getUpdatedByUuid() {
        // Same pattern as getOrgUuid: the local value wins when set.
        return (updatedByUuid == null) ? super.getUpdatedByUuid() : updatedByUuid;
    }

    public void setUpdatedByUuid(UUID updatedBy) {
        super.setUpdatedByUuid(updatedBy);
        this.updatedByUuid = updatedBy;
    }
    
}
