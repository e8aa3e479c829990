package com.mitebex.apex.model;

import java.io.Serializable;

/** A reply token sent with a live notification, so that a reply carrying it finds the notification. */
public class TokenizedLiveNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private long liveNotificationId;
    /**
     * The token a reply carries back.
     */
    private String token;

    /**
     * Both fields are fixed here; there are no setters.
     */
    public TokenizedLiveNotification(long liveNotificationId, String token) {
        this.liveNotificationId = liveNotificationId;
        this.token = token;
    }

    public long getLiveNotificationId() {
        return liveNotificationId;
    }

    public String getToken() {
        return token;
    }
}
