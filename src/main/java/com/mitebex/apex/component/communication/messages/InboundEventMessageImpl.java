package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.ArrayList;
import java.util.List;

/** The inbound event message carried on the message bus (company name and priority are the bus message's). */
public class InboundEventMessageImpl extends MessageBusMessage implements InboundEventMessage {

    private static final long serialVersionUID = 1L;

    private final List<String> eventIds = new ArrayList<String>();
    private String incidentId;

    @Override
    public void addEventId(String eventId) {
        eventIds.add(eventId);
    }

    @Override
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }
}
