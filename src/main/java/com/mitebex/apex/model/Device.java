package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.OrgTimeZone;

/**
 * A person's device: its type and name, its place in the owner's device order and its schedule.
 */
public interface Device extends GroupableRecipient {
    Person getOwner();

    DeviceType getType();

    String getName();

    String getDescription();

    int getSequence();

    /** Whether the device is one of the owner's emergency (default) devices. */
    boolean isEmergencyDevice();

    void setSequence(int sequence);

    void incrementSequence();

    void decrementSequence();

    /** Moves the device's schedule to the given time zone. */
    void changeTimeZone(OrgTimeZone timeZone);
}
