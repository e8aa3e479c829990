package com.quabelor.model.content;

/** What message content needs of a notification: its id. */
public interface ContentNotification {
    /**
     * A primitive long, so an implementation cannot report a missing id.
     */
    long getId();
}
