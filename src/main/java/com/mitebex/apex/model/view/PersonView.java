/*
 * Carries a person's id, target name, first and last names, site name and time zone; all fields
 * are final and set once by the constructor.
 */
package com.mitebex.apex.model.view;

import com.mitebex.apex.model.location.TimeZone;

/**
 * A read-only summary of a person as lists show it, built by queries.
 */
public class PersonView {

    private final long id;
    private final String targetName;
    private final String firstName;
    private final String lastName;
    private final String siteName;
    private final TimeZone timeZone;

    public PersonView(long id, String targetName, String firstName, String lastName, String siteName, TimeZone timeZone) {
        this.id = id;
        this.targetName = targetName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.siteName = siteName;
        this.timeZone = timeZone;
    }
}
