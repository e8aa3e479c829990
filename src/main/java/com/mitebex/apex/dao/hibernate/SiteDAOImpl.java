package com.mitebex.apex.dao.hibernate;

import java.util.Collections;
import java.util.List;

/** Looks up the sites of an organization. */
public class SiteDAOImpl extends GenericDAOImpl {

    private static final String QUERY_SITE_IDS_BY_NAMES =
            "select s.id from com.mitebex.apex.model.location.Site s where s.organization.id = :orgId and s.name in (:names)";

    /** The ids of the organization's sites that have one of the names; none for no names. */
    @SuppressWarnings("unchecked")
    public List<Long> getSitesByNames(long orgId, List<String> names) {
        // An empty IN list is not valid SQL, so a null or empty names list returns an empty list
        // without a query.
        if (names == null || names.isEmpty()) {
            return Collections.emptyList();
        }
        // A name that matches no site is simply absent, so the result may be shorter than names.
        return getSession().createQuery(QUERY_SITE_IDS_BY_NAMES)
                .setParameter("orgId", orgId)
                .setParameterList("names", names)
                .list();
    }
}
