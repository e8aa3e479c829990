package com.quabelor.reb.services;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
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

  /** The response as the audit shows it: the text of the notification's response choice it matched. */
  String getTextResponseForAuditByNotificationId(Notification notification, String textResponse);

  /** Whether a response choice of the event's presentation contributes positively. */
  boolean hasPostiveContribution(Event event);
}
