package com.quabelor.reb.services.analytics;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.location.Organization;

/** Reports user activity (logins, responses) of an organization to product usage analytics. */
public interface TotangoService {

  /** A person of the organization logged in, in the way the audit type names. */
  void trackLoginEvent(Organization organization, Person person, SecurityAuditType type);

  /** A person of the organization responded to a notification on a device of the given type. */
  void trackResponseEvent(Organization organization, Person person, String deviceTypeDescription);
}
