package com.mitebex.apex.model;

/**
 * The person fields a search by field value may look at.
 */
public enum PersonFieldType {
    /**
     * Each constant selects the one person field a search value is compared with.
     */
    FIRSTNAME,
    LASTNAME,
    USERID,
    LANGUAGE,
    SITE,
    TIMEZONE
}
