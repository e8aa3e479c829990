package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventMetadata;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Iterator;

/** An event raised in an organization, and the data it carries to its recipients. */
public interface Event {

    String getCompanyName();

    /** The event's data fields. */
    Iterator<CommodityField> getVariables();

    /** The system message the event sends, or null for any other event. */
    SystemMessageType getSystemMessageType();

    EventMetadata getEventMetadata();
}
