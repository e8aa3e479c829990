package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.List;

/** A message about notifications of one event of a company (the company name is the bus message's). */
public abstract class NotificationsMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private long eventId;
    /**
     * Null until set. The setter keeps the caller's list rather than a copy, so both see the same
     * changes.
     */
    private List<Long> notificationIds;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public List<Long> getNotificationIds() {
        return notificationIds;
    }

    public void setNotificationIds(List<Long> notificationIds) {
        this.notificationIds = notificationIds;
    }
}
