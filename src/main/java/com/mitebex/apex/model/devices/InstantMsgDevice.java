package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A device reached by instant messages.
 */
public class InstantMsgDevice extends DeviceImpl
{
    /**
     * No fields of its own; everything comes from DeviceImpl.
     */
    private static final long serialVersionUID = 1L;
}
