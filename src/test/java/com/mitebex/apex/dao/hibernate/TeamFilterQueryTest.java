/*
 * Captures the HQL and bound parameters that TeamDAOImpl and HibernateQueryUtil produce, with
 * dynamic proxies standing in for the Hibernate session factory, session and query. The session
 * records the first argument of every call as HQL and returns a new recording query. The query
 * puts each named parameter into bound and returns the shared rows list from list().
 */
package com.mitebex.apex.dao.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.Test;

/**
 * The HQL that the DAOs build from search criteria, read from a session that records what it is
 * asked to run.
 */
class TeamFilterQueryTest {

    private final List<String> hql = new ArrayList<>();
    private final Map<String, Object> bound = new LinkedHashMap<>();
    private final List<Object> rows = Collections.singletonList(new Object());

    private Query query() {
        // Implements the newer query interface, which extends the legacy one it is cast to. Every
        // method other than list returns the proxy itself, so chained setters keep working.
        return (Query) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {org.hibernate.query.Query.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("setParameter")) {
                // Only named parameters fit: the first argument is cast to String, so a positional
                // index would throw ClassCastException.
                bound.put((String) args[0], args[1]);
            }
            return method.getName().equals("list") ? rows : proxy;
        });
    }

    private Session session() {
        return (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Session.class}, (proxy, method, args) -> {
            // Every session call must pass a String first, such as the query text. A call without
            // arguments would meet a null args array and throw.
            hql.add((String) args[0]);
            return query();
        });
    }

    private static SearchCriterion criterion(String field, SearchType operator, Object value) {
        SearchCriterion criterion = new BasicSearchCriterionImpl();
        criterion.setSearchFieldName(field);
        criterion.setOperator(operator);
        criterion.setValue(value);
        return criterion;
    }

    @Test
    void teamsAreFilteredByOrganizationAndAnyCriterion() {
        Session session = session();
        TeamDAOImpl dao = new TeamDAOImpl();
        // The factory fake returns the same recording session for any call.
        dao.setSessionFactory((SessionFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SessionFactory.class}, (proxy, method, args) -> session));
        Organization org = new Organization();
        HibernateSearchCriteriaImpl criteria = new HibernateSearchCriteriaImpl();
        // ANY joins the criteria with or inside one group, which is still anded with the
        // organization filter.
        criteria.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);
        criteria.addSearchCriterion(criterion("name", SearchType.CONTAINS, "Ops_50%"));
        criteria.addSearchCriterion(criterion("type", SearchType.EQUALS, "BASIC"));

        assertSame(rows, dao.filterTeams(org, criteria));
        assertEquals(Collections.singletonList("from com.mitebex.apex.model.TeamImpl team where (team.organization = :p0)"
            + " and ((lower(team.name) like :p1 escape '\\' or team.type = :p2))"), hql);
        assertSame(org, bound.get("p0"));
        // CONTAINS lowercases Ops_50%, escapes _ and % with a backslash and wraps the result in %,
        // giving %ops\_50\%%.
        assertEquals("%ops\\_50\\%%", bound.get("p1"));
        assertEquals("BASIC", bound.get("p2"));
    }

    @Test
    void longInListsAreSplitIntoChunksOfAThousand() {
        HibernateQueryUtil util = new HibernateQueryUtil();
        // 2500 ids, more than a thousand, so both the clause and the parameters are split.
        Collection<Long> ids = LongStream.range(0, 2500).boxed().collect(Collectors.toList());

        // Each chunk's parameter name takes its index as a suffix, ids0 to ids2.
        assertEquals(" and (p.id in (:ids0) or p.id in (:ids1) or p.id in (:ids2)) ", util.buildInClause("and", "p.id", "ids", ids));
        util.setInClauseParameters(query(), "ids", ids);
        // The LinkedHashMap keeps insertion order, so the chunk sizes read 1000, 1000, then the
        // remaining 500.
        assertEquals(List.of(1000, 1000, 500), bound.values().stream().map(v -> ((Collection<?>) v).size()).collect(Collectors.toList()));
        // Three ids fit one chunk and keep the plain parameter name.
        assertEquals(" and p.id in (:ids) ", util.buildInClause("and", "p.id", "ids", ids.stream().limit(3).collect(Collectors.toList())));
    }
}
