package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.type.Priority;

/** Tells the node that events of an incident came in and are stored, ready to process. */
public interface InboundEventMessage {

    void setCompanyName(String companyName);

    void addEventId(String eventId);

    void setIncidentId(String incidentId);

    void setPriority(Priority priority);
}
