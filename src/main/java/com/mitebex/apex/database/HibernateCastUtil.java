package com.mitebex.apex.database;

import java.util.Iterator;
import java.util.List;
import org.hibernate.Criteria;
import org.hibernate.Query;

/**
 * Typed access to the raw results of Hibernate queries, in one place.
 */
@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public final class HibernateCastUtil {

    private HibernateCastUtil() {
    }

    // The element type is not checked; a wrong T fails with ClassCastException where an element is
    // used.
    public static <T> List<T> list(Query query) {
        return query.list();
    }

    public static <T> List<T> list(Criteria criteria) {
        return criteria.list();
    }

    /** The first result, or {@code defaultValue} when there is none. */
    public static <T> T listFirst(Query query, T defaultValue) {
        List<T> results = list(query);
        // Every result is loaded in order to take the first.
        return results.isEmpty() ? defaultValue : results.get(0);
    }

    public static <T> Iterator<T> iterate(Query query) {
        return query.iterate();
    }
}
