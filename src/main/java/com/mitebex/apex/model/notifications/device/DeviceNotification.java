package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.RecipientNotification;

/** The notification of one device of a person; its children are the live notifications. */
public interface DeviceNotification extends RecipientNotification {

    /**
     * The same device as getRecipient returns.
     */
    Device getDevice();

    /** The device notified, as a recipient. */
    Device getRecipient();
}
