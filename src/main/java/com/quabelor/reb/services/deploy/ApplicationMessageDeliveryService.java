package com.quabelor.reb.services.deploy;

import com.mitebex.apex.model.event.Event;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;
import java.util.Map;

/** Turns an application message (header and property values) into an event and sends it. */
public interface ApplicationMessageDeliveryService {

  /**
   * Sends the message; scenarioUuid names the panel scenario whose defaults apply (null for none).
   * Returns the event created. A ValidationException tells what in the message is invalid.
   */
  Event sendApplicationMessage(ApplicationMessageHeader header, List<PropertyValue> propertyValues,
      String scenarioUuid, boolean preview) throws ValidationException;

  /** As above, with extra tokens stored on the event. */
  Event sendApplicationMessage(ApplicationMessageHeader header, List<PropertyValue> propertyValues,
      String scenarioUuid, boolean preview, Map<String, String> eventTokens) throws ValidationException;
}
