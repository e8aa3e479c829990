/*
 * Adds no state or behaviour of its own to a device.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A fax machine.
 */
public class FaxDevice extends DeviceImpl
{
    private static final long serialVersionUID = 1L;
}
