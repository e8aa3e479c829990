package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A device reached by email.
 */
public class EmailDevice extends DeviceImpl
{
    /**
     * No fields of its own; everything comes from DeviceImpl.
     */
    private static final long serialVersionUID = 1L;
}
