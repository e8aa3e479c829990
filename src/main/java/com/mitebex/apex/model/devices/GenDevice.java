package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A generic device, reached through a generic (custom) protocol provider.
 */
public class GenDevice extends DeviceImpl
{
    /**
     * No fields of its own; everything comes from DeviceImpl.
     */
    private static final long serialVersionUID = 1L;
}
