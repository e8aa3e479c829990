package com.quabelor.reb.services.integrations;

/** Access to the integrations of organizations. */
public interface IntegrationDAO {

  /** Whether the integration was built with the flow designer. */
  boolean hasFlowDesigner(long integrationId);
}
