/*
 * Reads message panel data with native SQL through the current Hibernate session and turns each
 * result row into a client panel object. Each row is an Object array in the order of its select
 * list. Single-row lookups return null when nothing matches, and list lookups return an empty
 * list. Numeric ids are read through Number because the driver decides their exact Java type, and
 * no state beyond the session factory is kept between calls.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.client.system.SystemPanelSectionItem;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * The message panels on the database: the system message panels stored per type (system_message_panels) with the
 * properties of their custom sections (system_panel_section_items), the panels of applications (message_panel) and
 * their handling options (message_panel_handling). A panel's presentation is given by its id only.
 */
public class MessagePanelServiceImpl implements MessagePanelService {

  /**
   * Must be set before any query runs, since every method reaches the database only through it.
   */
  private SessionFactory sessionFactory;

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /**
   * getCurrentSession returns the session Hibernate binds to the current context, so the queries
   * here share that session instead of opening and closing their own.
   */
  private Session getSession() {
    return sessionFactory.getCurrentSession();
  }

  @Override
  public SystemMessagePanel retrieveSystemMessagePanelByType(SystemMessageType systemMessageType) {
    // uniqueResult gives null for no row and fails when the type matches more than one; the type
    // is matched by its enum constant name.
    Object[] row = (Object[]) getSession()
        .createSQLQuery("select system_message_panel_id, presentation_id from system_message_panels where type = :type")
        .setParameter("type", systemMessageType.name())
        .uniqueResult();
    if (row == null) {
      return null;
    }
    Presentation presentation = row[1] == null ? null : new Presentation(((Number) row[1]).longValue());
    return new SystemMessagePanel(((Number) row[0]).longValue(), systemMessageType, presentation);
  }

  @Override
  public List<SystemPanelSection> getSystemPanelCustomSections(long systemMessagePanelId) {
    @SuppressWarnings("unchecked")
    List<Object[]> rows = getSession()
        .createSQLQuery("select section_idx, property_name, property_base_type, property_uuid, is_external"
            + " from system_panel_section_items where system_message_panel_id = :panelId order by section_idx, idx")
        .setParameter("panelId", systemMessagePanelId)
        .list();
    // Rows come sorted by section_idx, then idx, so one pass groups them: a new section starts
    // whenever section_idx differs from the previous row's. For indexes 0, 0, 2 this gives two
    // sections, the first holding two items; the index values themselves are not kept, and no rows
    // give an empty list.
    List<SystemPanelSection> sections = new ArrayList<>();
    SystemPanelSection section = null;
    Object sectionIdx = null;
    for (Object[] row : rows) {
      if (section == null || !row[0].equals(sectionIdx)) {
        section = new SystemPanelSection();
        sections.add(section);
        sectionIdx = row[0];
      }
      // PropertyBaseType.valueOf throws IllegalArgumentException for a stored name with no
      // matching constant.
      Property property = new Property((String) row[1], PropertyBaseType.valueOf((String) row[2]), (String) row[3],
          (Boolean) row[4]);
      section.getItems().add(new SystemPanelSectionItem(property));
    }
    return sections;
  }

  @Override
  public FormHandlingOptionSection getHandlingPanelSection(long messagePanelId) {
    Object[] row = (Object[]) getSession()
        .createSQLQuery("select expiration, expiration_unit, override_device_rest, require_phone_password"
            + " from message_panel_handling where message_panel_id = :panelId")
        .setParameter("panelId", messagePanelId)
        .uniqueResult();
    // No handling row for the panel gives null rather than a section with empty options.
    if (row == null) {
      return null;
    }
    DurationDisplayType unit = row[1] == null ? null : DurationDisplayType.valueOf((String) row[1]);
    return new FormHandlingOptionSection((String) row[0], unit, (Boolean) row[2], (Boolean) row[3]);
  }

  @Override
  public List<MessagePanel> getPanelsByAppId(long orgId, long applicationId) {
    @SuppressWarnings("unchecked")
    List<Object[]> rows = getSession()
        .createSQLQuery("select mp.message_panel_id, mp.presentation_id from message_panel mp"
            + " inner join application app on mp.application_id = app.application_id"
            + " where app.org_id = :orgId and app.application_id = :applicationId order by mp.message_panel_id")
        .setParameter("orgId", orgId)
        .setParameter("applicationId", applicationId)
        .list();
    // The join with application keeps only panels of that application inside the organization, so
    // an application of another organization gives an empty list; panels come in id order.
    List<MessagePanel> panels = new ArrayList<>();
    for (Object[] row : rows) {
      Presentation presentation = row[1] == null ? null : new Presentation(((Number) row[1]).longValue());
      panels.add(new MessagePanel(((Number) row[0]).longValue(), applicationId, null, presentation));
    }
    return panels;
  }
}
