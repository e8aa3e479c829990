package com.mitebex.apex.component.communication.messages;

/** Asks the node to delink (stop) the listed notifications of an event. */
public class DelinkNotificationsMessage extends NotificationsMessage {

    private static final long serialVersionUID = 1L;
}
