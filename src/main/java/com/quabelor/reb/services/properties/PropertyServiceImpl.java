/*
 * Loads an application's properties with one native SQL query through the current Hibernate
 * session and builds a Property from each row.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;

/** The properties of applications on the database (application_properties, in order). */
public class PropertyServiceImpl implements PropertyService {

  private SessionFactory sessionFactory;

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  @Override
  public List<Property> retrieveSystemPropertiesByApplicationId(long orgId, long applicationId) {
    // The join with application returns rows only when the application belongs to the
    // organization; rows come in idx order and map column by column onto the Property constructor,
    // with the base type matched by enum constant name.
    @SuppressWarnings("unchecked")
    List<Object[]> rows = sessionFactory.getCurrentSession()
        .createSQLQuery("select p.property_name, p.property_base_type, p.property_uuid, p.is_external"
            + " from application_properties p inner join application app on app.application_id = p.application_id"
            + " where app.org_id = :orgId and app.application_id = :applicationId order by p.idx")
        .setParameter("orgId", orgId)
        .setParameter("applicationId", applicationId)
        .list();
    List<Property> properties = new ArrayList<>();
    for (Object[] row : rows) {
      properties.add(new Property((String) row[0], PropertyBaseType.valueOf((String) row[1]), (String) row[2],
          (Boolean) row[3]));
    }
    return properties;
  }
}
