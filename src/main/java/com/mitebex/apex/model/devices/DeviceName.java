package com.mitebex.apex.model.devices;

/**
 * A name a device can carry (such as "Work Email"), for one device type.
 */
public interface DeviceName {
    String getName();

    /**
     * Each name belongs to one device type.
     */
    DeviceType getType();

    String getDescription();
}
