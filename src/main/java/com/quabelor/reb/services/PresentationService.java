package com.quabelor.reb.services;

import com.mitebex.apex.model.event.Event;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.util.Map;
import java.util.Set;

/** The stored presentations (content and properties) of message panels. */
public interface PresentationService {

  /** UUID to name of the presentation's properties among the given names. */
  Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(Long presentationId, Set<String> propertyNames);

  /** UUID to name of the presentation's external properties. */
  Map<String, String> getExternalPropertyUUIDsFromPresentationId(Long presentationId);

  /** The response choice of the event's presentation whose text is the given response, or null. */
  ResponseChoice getResponseChoiceByTextResponse(Event event, String textResponse);

  /** Whether a response choice of the event's presentation contributes positively. */
  boolean hasPostiveContribution(Event event);
}
