package com.quabelor.reb.client.user;

/**
 * The person attributes the user list can be searched by.
 */
public enum UserAttribute {
    USERNAME,
    FIRST_NAME,
    LAST_NAME,
    SITE;

    /** Whether a search term may be given for it. */
    public boolean isSearchable() {
        // Every attribute is searchable; no constant overrides this.
        return true;
    }
}
