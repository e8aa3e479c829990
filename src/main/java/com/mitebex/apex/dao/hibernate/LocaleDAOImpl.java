/*
 * Finds stored countries by their numeric id given as text, or by country code, through the shared
 * session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.model.location.Country;

/**
 * Looks up the stored countries.
 */
public class LocaleDAOImpl extends GenericDAOImpl implements LocaleDAO {

    private static final String QUERY_COUNTRY_BY_CODE =
            "from com.mitebex.apex.model.location.Country c where c.countryCode = :countryCode order by c.id";

    @Override
    public Country getCountryById(String countryId) {
        // Long.valueOf throws NumberFormatException when the id is not a decimal number.
        return get(Country.class, Long.valueOf(countryId));
    }

    /** The first stored country with the code. */
    @Override
    public Country getCountryByCode(String countryCode) {
        // Ordered by id, so when several countries share a code the one with the lowest id is
        // returned.
        return (Country) findFirstBy(QUERY_COUNTRY_BY_CODE, "countryCode", countryCode);
    }
}
