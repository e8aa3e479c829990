package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Country;

/**
 * Access to the stored locales.
 */
public interface LocaleDAO {

    /** The country with this id, or null. */
    Country getCountryById(String countryId);

    /** The country with this code (such as "US"), or null. */
    Country getCountryByCode(String countryCode);
}
