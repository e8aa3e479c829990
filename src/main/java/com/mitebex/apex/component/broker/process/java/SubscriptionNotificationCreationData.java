package com.mitebex.apex.component.broker.process.java;

import java.util.List;

/**
 * A subscription to create a notification for, with the device names the notification is limited
 * to.
 */
public class SubscriptionNotificationCreationData {

    private long id;
    /**
     * Null until set, so check it before iterating.
     */
    private List<String> deviceFilters;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<String> getDeviceFilters() {
        return deviceFilters;
    }

    public void setDeviceFilters(List<String> deviceFilters) {
        this.deviceFilters = deviceFilters;
    }
}
