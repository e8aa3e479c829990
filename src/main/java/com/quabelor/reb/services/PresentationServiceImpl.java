/*
 * Answers the presentation queries with native SQL on the current Hibernate session. The property
 * lookups share one base query over section items joined to panels by presentation, each adding
 * its own condition. Response choices are loaded fresh on each call, grouped by choice UUID, and a
 * response is matched against every language's text, ignoring case. The audit text and the choice
 * lookup share that matching, so both resolve a response the same way.
 */
package com.quabelor.reb.services;

import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;

/**
 * The presentations on the database: the response choices of a presentation (presentation_response_choices, with the
 * contribution each gives) and their texts per language (presentation_response_choice_texts), and the properties of
 * the system message panels that show it (system_panel_section_items of system_message_panels.presentation_id).
 */
public class PresentationServiceImpl implements PresentationService {

  /**
   * Must be set before any service method is called, since getSession reads it on every query.
   */
  private SessionFactory sessionFactory;

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  private Session getSession() {
    return sessionFactory.getCurrentSession();
  }

  @Override
  public Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(Long presentationId, Set<String> propertyNames) {
    // A null id or an empty name set gives an empty map without running a query, so no empty
    // in-list reaches the SQL.
    if (presentationId == null || propertyNames.isEmpty()) {
      return new HashMap<>();
    }
    // The names are bound as a list parameter for the in-list that the condition adds.
    return uuidToName(propertyItems(" and i.property_name in (:names)", presentationId)
        .setParameterList("names", propertyNames));
  }

  @Override
  public Map<String, String> getExternalPropertyUUIDsFromPresentationId(Long presentationId) {
    if (presentationId == null) {
      return new HashMap<>();
    }
    return uuidToName(propertyItems(" and i.is_external", presentationId));
  }

  /**
   * The condition is appended after the base where clause, so it must begin with " and ". Rows
   * with a null property UUID are excluded, so every key of the resulting map is non-null.
   */
  private NativeQuery<?> propertyItems(String condition, Long presentationId) {
    return getSession()
        .createSQLQuery("select i.property_uuid, i.property_name from system_panel_section_items i"
            + " inner join system_message_panels p on p.system_message_panel_id = i.system_message_panel_id"
            + " where p.presentation_id = :presentationId and i.property_uuid is not null" + condition)
        .setParameter("presentationId", presentationId);
  }

  private static Map<String, String> uuidToName(NativeQuery<?> query) {
    Map<String, String> names = new HashMap<>();
    for (Object row : query.list()) {
      // Each row holds the UUID and then the name. If the same UUID appears on two panels of the
      // presentation, the later row's name is kept.
      names.put((String) ((Object[]) row)[0], (String) ((Object[]) row)[1]);
    }
    return names;
  }

  @Override
  public ResponseChoice getResponseChoiceByTextResponse(Event event, String textResponse) {
    // Returns null without a query when the event has no presentation or there is no response to
    // match.
    if (event.getPresentationId() == null || textResponse == null) {
      return null;
    }
    // Choices come in idx order, so if two choices share a text, the first one wins.
    for (ResponseChoice choice : responseChoices(event.getPresentationId())) {
      if (matchingText(choice, textResponse) != null) {
        return choice;
      }
    }
    return null;
  }

  @Override
  public String getTextResponseForAuditByNotificationId(Notification notification, String textResponse) {
    ResponseChoice choice = getResponseChoiceByTextResponse(notification.getEvent(), textResponse);
    // An unmatched response comes back unchanged; a matched one comes back as stored, so "yes"
    // against a stored "Yes" gives "Yes".
    return choice == null ? textResponse : matchingText(choice, textResponse);
  }

  @Override
  public boolean hasPostiveContribution(Event event) {
    if (event.getPresentationId() == null) {
      return false;
    }
    // A native count may come back as different number types, so it is read through Number. The
    // contribution is bound by its enum name.
    Number positive = (Number) getSession()
        .createSQLQuery("select count(*) from presentation_response_choices"
            + " where presentation_id = :presentationId and contribution = :contribution")
        .setParameter("presentationId", event.getPresentationId())
        .setParameter("contribution", Contribution.POSITIVE.name())
        .uniqueResult();
    return positive.intValue() > 0;
  }

  /** The response choices of the presentation, in order, each with its texts. */
  private Collection<ResponseChoice> responseChoices(Long presentationId) {
    @SuppressWarnings("unchecked")
    List<Object[]> rows = getSession()
        .createSQLQuery("select c.response_choice_uuid, t.language_code, t.text_response"
            + " from presentation_response_choices c"
            + " inner join presentation_response_choice_texts t on t.response_choice_uuid = c.response_choice_uuid"
            + " where c.presentation_id = :presentationId order by c.idx, t.language_code")
        .setParameter("presentationId", presentationId)
        .list();
    // Keeps the query's idx order. The inner join gives one row per choice and language, so a
    // choice with English and French texts yields two rows merged into one choice, and a choice
    // without texts is not loaded at all.
    Map<String, ResponseChoice> choices = new LinkedHashMap<>();
    for (Object[] row : rows) {
      ResponseChoice choice = choices.computeIfAbsent((String) row[0], uuid -> {
        ResponseChoice newChoice = new ResponseChoice();
        newChoice.setId(uuid);
        newChoice.setResponseChoiceUuid(new GwtFriendlyUuid(uuid));
        return newChoice;
      });
      choice.getInternationalizedChoices().add(new InternationalizedResponseChoice((String) row[1], (String) row[2], null));
    }
    return choices.values();
  }

  /** The choice's text, in any language, that is the response, case ignored; null when none is. */
  private static String matchingText(ResponseChoice choice, String textResponse) {
    for (InternationalizedResponseChoice text : choice.getInternationalizedChoices()) {
      // A stored text that is null never matches, because equalsIgnoreCase returns false for it.
      if (textResponse.equalsIgnoreCase(text.getTextResponse())) {
        return text.getTextResponse();
      }
    }
    return null;
  }
}
