package com.quabelor.reb.services.registration;

import com.mitebex.apex.model.location.Organization;

/**
 * The registration of a trial organization.
 */
public class RegistrationTrial {

  /** The row id, from hibernate_sequence. */
  private long id;
  /** The organization registered as a trial; none once that organization is deleted. */
  private Organization organization;
}
