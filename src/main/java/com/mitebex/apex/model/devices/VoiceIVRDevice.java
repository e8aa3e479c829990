package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A phone that calls in to the voice response system (IVR) to get its messages.
 */
public class VoiceIVRDevice extends DeviceImpl
{
    /**
     * Keep at 1 so serialized IVR devices still read back.
     */
    private static final long serialVersionUID = 1L;
}
