package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventMetadata;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Iterator;
import java.util.List;

/** An event raised in an organization, and the data it carries to its recipients. */
public interface Event {

    String getCompanyName();

    /** The event's data fields. */
    Iterator<CommodityField> getVariables();

    /** The system message the event sends, or null for any other event. */
    SystemMessageType getSystemMessageType();

    EventMetadata getEventMetadata();

    /** The trace of the flow that raised the event, as its designer records it. */
    String getFlowTrace();

    /** The values of a list variable of the event's data, such as "recipients". */
    List<String> getListVariable(String name);
}
