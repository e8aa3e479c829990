package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Person;
import java.util.TimeZone;

/**
 * Services on persons.
 */
public interface PersonService {
    /** Whether the first person supervises the second. */
    boolean isSupervisor(long supervisorId, long superviseeId);

    /** The time zone the person's times are shown in. */
    TimeZone getPersonTimeZone(long personId);

    /** The person of the organization with the target name, or null. */
    Person getPersonByTargetNameInOrg(String targetName, long orgId);
}
