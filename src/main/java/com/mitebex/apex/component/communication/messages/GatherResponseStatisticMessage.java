package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.ArrayList;
import java.util.List;

/** Asks for the response statistics of the ended events of an incident to be gathered. */
public class GatherResponseStatisticMessage extends MessageBusMessage {

    private static final long serialVersionUID = 1L;

    private final String incidentId;
    private final List<Long> eventIds;

    public GatherResponseStatisticMessage(String incidentId, List<Long> eventIds) {
        this.incidentId = incidentId;
        // Copied, so later changes to the caller's list do not alter the message. A null list
        // throws.
        this.eventIds = new ArrayList<Long>(eventIds);
    }
}
