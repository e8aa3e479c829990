package com.mitebex.apex.component.communication.messages;

/** Tells the node that the listed notifications of an event were delivered. */
public class DeliverNotificationsMessage extends NotificationsMessage {

    /**
     * Adds no fields; the event and notification ids come from the parent.
     */
    private static final long serialVersionUID = 1L;
}
