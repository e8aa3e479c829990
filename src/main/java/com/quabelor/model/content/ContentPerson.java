package com.quabelor.model.content;

/**
 * What message content needs of a person: the name and the language and country to render in.
 */
public interface ContentPerson {
    /**
     * All ids are primitive longs, so none of them can be null.
     */
    long getId();

    String getFirstName();

    String getLastName();

    String getPreferredLanguageCode();

    String getSiteLanguageCode();

    long getOrgId();

    long getCurrentCountryId();
}
