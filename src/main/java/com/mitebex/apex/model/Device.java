package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.quabelor.domain.recipient.DeviceStatus;

/**
 * A person's device: its type and name, its place in the owner's device order and its schedule.
 */
public interface Device extends GroupableRecipient {
    Person getOwner();

    /** The owner's full name, or "" without an owner. */
    String getOwnerFullName();

    /** The organization's name the device carries, or null. */
    OrgDeviceName getDeviceName();
    /**
     * Changing the owner changes getOwnerFullName and the owner time zone the schedule falls back
     * on.
     */
    void setOwner(Person owner);

    DeviceType getType();

    void setType(DeviceType type);

    void setProvider(OrgUserServiceProvider provider);

    void setDescription(String description);

    /** The details that vary with the kind of device (such as its address or number). */
    String getDetails();

    void setStatus(DeviceStatus deviceStatus);

    DeviceTestStatus getTestStatus();

    void setTestStatus(DeviceTestStatus testStatus);

    /** The code sent by a device test, which the user enters to confirm the device. */
    Integer getValidationCode();

    /**
     * Boxed, so a device with no test code can hold null.
     */
    void setValidationCode(Integer code);

    /** The timeframe during which the device can be notified, or null if it is always active. */
    DeviceTimeframe getDeviceTimeframe();

    /**
     * Null makes the device always active.
     */
    void setDeviceTimeframe(DeviceTimeframe deviceTimeframe);

    /** Removes the timeframe's inclusive rule with this id. */
    void removeInclusiveRule(long ruleId);

    /** The owner's preferred time zone, else that of the owner's current site. */
    OrgTimeZone getOwnerOrgTimeZone();

    /** A device not stored yet has id 0. */
    default boolean isNew() {
        // Saved devices get a non-zero id, so this turns false once the device is stored.
        return getId() == 0;
    }

    String getName();

    String getDescription();

    /**
     * The device's position in its owner's device order.
     */
    int getSequence();

    /** Whether the device is one of the owner's emergency (default) devices. */
    boolean isEmergencyDevice();

    /**
     * Sets the position directly; setNextSequence picks the owner's next free number instead.
     */
    void setSequence(int sequence);

    /** Gives the device the owner's next free sequence number; true when the number changed. */
    boolean setNextSequence();

    /**
     * Shifts the position by one; together with decrementSequence, used to move the device within
     * the owner's order.
     */
    void incrementSequence();

    void decrementSequence();

    /** Moves the device's schedule to the given time zone. */
    void changeTimeZone(OrgTimeZone timeZone);
}
