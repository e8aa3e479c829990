package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A device reached through a BlackBerry Enterprise Server.
 */
public class BESDevice extends DeviceImpl
{
    /**
     * No fields of its own; everything comes from DeviceImpl.
     */
    private static final long serialVersionUID = 1L;
}
