package com.mitebex.apex.model.notifications.live;

/** A live notification as it is sent out: what its links to the web server are built from. */
public interface DispatchLiveNotification {

    /**
     * Identifies the live notification in its links.
     */
    long getId();

    long getOrgId();

    String getHostnamePrefix();

    String getCompanyWebServerUrl();
}
