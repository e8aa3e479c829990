/*
 * Collects the ids of an incident's stored events as strings, in the order they are added, along
 * with the incident id.
 */
package com.mitebex.apex.component.communication.messages;

import java.util.ArrayList;
import java.util.List;

/** The inbound event message carried on the message bus. */
public class InboundEventMessageImpl extends InboundEventMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Adding the same id twice keeps both.
     */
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
