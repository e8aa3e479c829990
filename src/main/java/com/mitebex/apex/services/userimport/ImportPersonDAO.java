package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.Person;

/**
 * Looks up the persons of the organization an import job runs in.
 */
public interface ImportPersonDAO {

    /** The person with the user name (target name), or null. */
    Person getByTargetName(String targetName);

    /** Whether a person of the organization logs in with that web login. */
    boolean webLoginExists(String webLogin);
}
