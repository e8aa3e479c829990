package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgTimeZone;

/**
 * A person's device: its type and name, its place in the owner's device order and its schedule.
 */
public interface Device extends GroupableRecipient {
    Person getOwner();

    /** The owner's full name, or "" without an owner. */
    String getOwnerFullName();

    /** The organization's name the device carries, or null. */
    OrgDeviceName getDeviceName();

    DeviceType getType();

    String getName();

    String getDescription();

    int getSequence();

    void setSequence(int sequence);

    void incrementSequence();

    void decrementSequence();

    /** Moves the device's schedule to the given time zone. */
    void changeTimeZone(OrgTimeZone timeZone);
}
