/*
 * Models the device level of the notification tree, reacting in process to three event statuses
 * and ignoring the rest. PUBLISH adds a new live notification child aimed at the device, in QUEUED
 * state, and counts the attempt. DELINKED deactivates this node and hands the event to
 * delinkChildren. RECEIVED_RESPONSE is retargeted at the parent and processed there, so responses
 * travel up toward the person notification. The device field doubles as the recipient, so
 * getDevice, getRecipient and getIntendedRecipient return the same object.
 */
package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;

/**
 * The notification of one device of a person. Published, it queues a live notification, the attempt to deliver to
 * the device; delinked, it ends with its live notifications; a response goes up to the person's notification.
 */
public class DeviceNotificationImpl extends AbstractNotificationImpl implements DeviceNotification {

    private static final long serialVersionUID = 1L;

    /** The device notified, the recipient of the notification. */
    private Device recipient;
    private int escalationLevel;
    private int numberOfAttemptsMade;
    private String lastResponseValue;

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.DEVICE;
    }

    @Override
    public void process(NotificationEvent event) {
        if (event.getStatus() == NotificationEventStatus.PUBLISH) {
            LiveNotificationImpl live = new LiveNotificationImpl();
            // The child is attached before its fields are filled in; every PUBLISH makes another
            // live notification, so two publishes leave two QUEUED attempts and
            // numberOfAttemptsMade at 2.
            addChild(live);
            // The device must be set through setDevice before a PUBLISH arrives, or this line
            // throws NullPointerException.
            live.setDeviceId(recipient.getId());
            live.setCompanyName(event.getCompanyName());
            live.setState(LiveNotificationState.QUEUED);
            numberOfAttemptsMade++;
        } else if (event.getStatus() == NotificationEventStatus.DELINKED) {
            // Deactivation comes first, so this node is already inactive while its children are
            // being delinked.
            setActive(false);
            delinkChildren(event);
        } else if (event.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE && getParent() != null) {
            // The same event object is retargeted, so after this call the caller's event points at
            // the parent rather than at this device notification.
            event.setTargetNotification(getParent());
            getParent().process(event);
        }
    }

    @Override
    public Device getDevice() {
        return recipient;
    }

    public void setDevice(Device device) {
        this.recipient = device;
    }

    @Override
    public Device getRecipient() {
        return recipient;
    }

    @Override
    public long getRecipientId() {
        // 0 stands for no device, since a primitive long cannot be null.
        return recipient == null ? 0 : recipient.getId();
    }

    @Override
    public Recipient getIntendedRecipient() {
        return recipient;
    }

    /** The highest recipient notification above this one (this one when none is above). */
    @Override
    public RecipientNotification getAncestorRecipientNotification() {
        return getAncestorRecipientNotification(this);
    }

    @Override
    public int getEscalationLevel() {
        return escalationLevel;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        return numberOfAttemptsMade;
    }

    @Override
    public boolean isPersonNotification() {
        return false;
    }

    @Override
    public boolean isRecipientNotification() {
        return true;
    }

    @Override
    public String getLastResponseValue() {
        return lastResponseValue;
    }
}
