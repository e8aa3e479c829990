package com.mitebex.apex.component.communication;

/** The content a notification shows on one type of device: data fields like an event's. */
public class NotificationCommodity extends EventCommodity {

    private static final long serialVersionUID = 1L;
}
