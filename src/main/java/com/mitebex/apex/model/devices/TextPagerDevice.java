package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.DeviceImpl;

/**
 * A pager that receives text messages.
 */
public class TextPagerDevice extends DeviceImpl
{
    /**
     * Keep at 1 so serialized pagers still read back; change it only when the serialized form
     * stops being compatible.
     */
    private static final long serialVersionUID = 1L;
}
