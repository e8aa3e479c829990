package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

/**
 * Tells the node that events of an incident came in and are stored, ready to process (company
 * name and priority are the bus message's).
 */
public abstract class InboundEventMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Event ids are strings here, unlike the numeric event ids of the other messages.
     */
    public abstract void addEventId(String eventId);

    public abstract void setIncidentId(String incidentId);
}
