package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A phone reached by voice calls.
 */
public class VoiceDevice extends DeviceImpl
{
    /**
     * Keep at 1 so serialized voice devices still read back.
     */
    private static final long serialVersionUID = 1L;
}
