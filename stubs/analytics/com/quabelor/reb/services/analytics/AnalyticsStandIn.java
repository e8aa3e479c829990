package com.quabelor.reb.services.analytics;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.location.Organization;

import org.apache.log4j.Logger;

/**
 * Stand-in for the product usage analytics service (an outside service, not part of this project):
 * the events it would receive are written to the log, and nothing is sent anywhere.
 */
public class AnalyticsStandIn implements TotangoService {

  private static final Logger LOG = Logger.getLogger(AnalyticsStandIn.class);

  @Override
  public void trackLoginEvent(Organization organization, Person person, SecurityAuditType type) {
    LOG.info("login " + type + " in organization " + organization.getId()
        + (person == null ? "" : " by person " + person.getId()));
  }

  @Override
  public void trackResponseEvent(Organization organization, Person person, String deviceTypeDescription) {
    LOG.info("response on " + deviceTypeDescription + " in organization " + organization.getId() + " by person " + person.getId());
  }
}
