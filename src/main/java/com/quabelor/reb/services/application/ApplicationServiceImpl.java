/*
 * Lists an organization's applications of one type with a native SQL query through a Hibernate
 * session factory, turning each row into an Application in application_id order.
 */
package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;

/** The applications of organizations on the database (application; every stored application is active). */
public class ApplicationServiceImpl implements ApplicationService {

  /**
   * Set through setSessionFactory before any query; the query uses its current session, so a
   * session must be bound to the calling context.
   */
  private SessionFactory sessionFactory;

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  @Override
  public List<Application> retrieveActiveApplicationsByType(ApplicationType type, long orgId) {
    // The type is matched by its enum name and the id read as a Number, since drivers differ in
    // the numeric type they return; no matching rows gives an empty list.
    @SuppressWarnings("unchecked")
    List<Object[]> rows = sessionFactory.getCurrentSession()
        .createSQLQuery("select application_id, name from application where org_id = :orgId and type = :type"
            + " order by application_id")
        .setParameter("orgId", orgId)
        .setParameter("type", type.name())
        .list();
    List<Application> applications = new ArrayList<>();
    for (Object[] row : rows) {
      applications.add(new Application(((Number) row[0]).longValue(), orgId, (String) row[1]));
    }
    return applications;
  }
}
