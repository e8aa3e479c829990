package com.quabelor.reb.services.registration;

import com.mitebex.apex.model.location.Organization;

/**
 * Access to the stored trial registrations.
 */
public interface RegistrationTrialDAO {

  /** The trial registration of the organization, or null when it was not registered as a trial. */
  RegistrationTrial findByOrganization(Organization organization);
}
