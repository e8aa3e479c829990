package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A device with no delivery of its own (a placeholder in the owner's device order).
 */
public class VirtualDevice extends DeviceImpl
{
    /**
     * Keep at 1 so serialized virtual devices still read back.
     */
    private static final long serialVersionUID = 1L;
}
