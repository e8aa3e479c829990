/*
 * Represents a single delivery attempt to one device, the leaf of the notification tree. It begins
 * in CREATED state; the device notification that creates it fills in its device, its company and
 * the QUEUED state. Its process method reacts only to DELINKED, by deactivating, so its state
 * changes only through setState.
 */
package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.model.notifications.AbstractNotificationImpl;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventStatus;

import java.util.Date;

/** One attempt to deliver a notification to a device; the device engines that send it are outside the project. */
public class LiveNotificationImpl extends AbstractNotificationImpl implements LiveNotification {

    private static final long serialVersionUID = 1L;

    /**
     * Stays CREATED until a caller moves it; DeviceNotificationImpl sets QUEUED right after
     * creating one.
     */
    private LiveNotificationState state = LiveNotificationState.CREATED;
    private String companyName;
    private long deviceId;
    private Date lastQueryDate;

    @Override
    public NotificationCategory getCategory() {
        return NotificationCategory.LIVE;
    }

    /** A delinked attempt ends; the device engines handle the rest. */
    @Override
    public void process(NotificationEvent event) {
        if (event.getStatus() == NotificationEventStatus.DELINKED) {
            // Unlike DeviceNotificationImpl, nothing is passed on to children here.
            setActive(false);
        }
    }

    @Override
    public LiveNotificationState getState() {
        return state;
    }

    public void setState(LiveNotificationState state) {
        this.state = state;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setLastQueryDate(Date lastQueryDate) {
        this.lastQueryDate = lastQueryDate;
    }
}
