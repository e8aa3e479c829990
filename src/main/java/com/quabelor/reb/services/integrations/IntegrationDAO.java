package com.quabelor.reb.services.integrations;

/** Access to the integrations of organizations. */
public interface IntegrationDAO {

  /** Whether the integration was built with the flow designer. */
  boolean hasFlowDesigner(long integrationId);

  /** Deletes the integration tickets older than the number of days. */
  void purgeExpiredIntegrationTickets(int days);

  /** Deletes the integration logs older than the number of days. */
  void purgeExpiredIntegrationLogs(int days);
}
