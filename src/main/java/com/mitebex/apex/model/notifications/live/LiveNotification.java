package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.model.notifications.Notification;

import java.util.Date;

/** One attempt to deliver a notification to a device. */
public interface LiveNotification extends Notification {

    /**
     * CREATED on a new attempt; a device notification sets QUEUED when it creates one.
     */
    LiveNotificationState getState();

    String getCompanyName();

    /** The device the attempt goes to. */
    long getDeviceId();

    /** When the delivery state of the attempt was last queried from its provider. */
    void setLastQueryDate(Date lastQueryDate);
}
