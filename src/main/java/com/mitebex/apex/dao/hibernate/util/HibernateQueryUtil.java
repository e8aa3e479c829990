/*
 * Collects one HQL query in mutable state: a where clause built by the and methods, an order-by,
 * and a map of named parameters. The query is put together only when getQuery, getCountQuery or
 * list is called. Each criterion value gets the name p0, p1 and so on from the current size of the
 * map, and clauses and parameters keep piling up for as long as the instance lives. The session
 * and entity class must be set before building, except that getQuery with a whole query string
 * ignores everything collected.
 */
package com.mitebex.apex.dao.hibernate.util;

import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Builds an HQL query on one entity (aliased by its name without "Impl", e.g. {@code person} for
 * PersonImpl) from search criteria and clauses, binding every criterion value as a named
 * parameter; or runs a query string given whole. Long IN lists are split into chunks of
 * {@value #MAX_IN_CLAUSE_SIZE}.
 */
public class HibernateQueryUtil {

    /**
     * With 2,500 values the chunks hold 1000, 1000 and 500.
     */
    public static final int MAX_IN_CLAUSE_SIZE = 1000;

    private Session hibernateSession;
    private Class<?> entityClass;
    private String queryString;
    private boolean includeSelect;
    private boolean selectDistinct;
    private final StringBuilder where = new StringBuilder();
    private String orderBy = "";
    /** The order-by expressions, which a distinct query must also select. */
    private List<String> orderExpressions = new ArrayList<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    /** Escapes the LIKE wildcards % and _ with a backslash. */
    public static String escapeDBWildcardCharacters(String value) {
        // Backslash matches the escape character that like() declares, so "50%_off" becomes
        // "50\%\_off" and is matched literally.
        return value == null ? null : value.replace("%", "\\%").replace("_", "\\_");
    }

    public void and(SearchCriterion criterion) {
        and(toHql(criterion, getAlias()));
    }

    public void and(SearchCriteria criteria) {
        // Empty criteria give an empty string, which is skipped so that no empty "()" enters the
        // where clause.
        String hql = toHql(criteria, getAlias());
        if (!hql.isEmpty()) {
            and(hql);
        }
    }

    /**
     * Adds a clause on another entity, such as an exists sub-query: the criteria are written on
     * the alias given and put in place of %s in the template. Empty criteria add nothing.
     */
    public void and(String template, String alias, SearchCriteria criteria) {
        // The template needs exactly one %s. The sub-clause's values go into this query's
        // parameter map and are bound along with the rest.
        String hql = toHql(criteria, alias);
        if (!hql.isEmpty()) {
            and(String.format(template, hql));
        }
    }

    /**
     * Each clause is trimmed and put in parentheses so that an or inside it cannot bind to its
     * neighbours: "a = 1 or b = 2" followed by "c = 3" gives "(a = 1 or b = 2) and (c = 3)".
     */
    public void and(String clause) {
        where.append(where.length() == 0 ? "" : " and ").append('(').append(clause.trim()).append(')');
    }

    /** Appends a clause as it stands, after "and" when asked to. */
    public void addClause(String clause, boolean prependAnd) {
        // Without prependAnd the clause is appended raw, with no space or parentheses, so the
        // caller supplies the joining words.
        if (prependAnd) {
            and(clause);
        } else {
            where.append(clause);
        }
    }

    public void orderBy(List<String> columns, boolean ascending, boolean ignoreCase) {
        List<String> orders = new ArrayList<>();
        // Each call replaces any earlier ordering, including the expressions a distinct select
        // must repeat.
        orderExpressions = new ArrayList<>();
        for (String column : columns) {
            String path = getAlias() + "." + column;
            String expression = ignoreCase ? "lower(" + path + ")" : path;
            orderExpressions.add(expression);
            orders.add(expression + (ascending ? " asc" : " desc"));
        }
        // Columns [lastName, firstName], descending and ignoring case, on alias person give "
        // order by lower(person.lastName) desc, lower(person.firstName) desc".
        orderBy = orders.isEmpty() ? "" : " order by " + String.join(", ", orders);
    }

    /** " conjunction field in (:name)", or for a long list the chunks :name0, :name1 ... joined by or. */
    public String buildInClause(String conjunction, String field, String parameterName, Collection<?> values) {
        int chunks = chunkCount(values);
        if (chunks <= 1) {
            return " " + conjunction + " " + field + " in (:" + parameterName + ") ";
        }
        List<String> ins = new ArrayList<>();
        for (int i = 0; i < chunks; i++) {
            ins.add(field + " in (:" + parameterName + i + ")");
        }
        // 1,500 values for field p.id and name ids give " and (p.id in (:ids0) or p.id in (:ids1))
        // ". The parentheses keep the or group as a single condition.
        return " " + conjunction + " (" + String.join(" or ", ins) + ") ";
    }

    /** Binds the values of a clause made by {@link #buildInClause}. */
    public void setInClauseParameters(Query query, String parameterName, Collection<?> values) {
        // Pass the same values given to buildInClause so the chunk count and parameter names
        // match.
        int chunks = chunkCount(values);
        if (chunks <= 1) {
            query.setParameterList(parameterName, values);
            return;
        }
        // The values are copied into a list so subList can slice them; with 2,500 values the third
        // chunk runs from index 2000 to min(2500, 3000) = 2500.
        List<?> list = new ArrayList<>(values);
        for (int i = 0; i < chunks; i++) {
            query.setParameterList(parameterName + i,
                list.subList(i * MAX_IN_CLAUSE_SIZE, Math.min(list.size(), (i + 1) * MAX_IN_CLAUSE_SIZE)));
        }
    }

    public Query getQuery() {
        // A whole query string wins: no clauses, no ordering and no collected parameters are
        // applied.
        if (queryString != null) {
            return hibernateSession.createQuery(queryString);
        }
        // PostgreSQL orders a distinct select only by what it selects, so each row then also holds
        // the order-by values after the entity.
        String select = includeSelect ? "select " + (selectDistinct ? "distinct " : "") + getAlias()
            + (selectDistinct && !orderExpressions.isEmpty() ? ", " + String.join(", ", orderExpressions) : "") + " " : "";
        // In a distinct query with an ordering, each row is an Object[] holding the entity and
        // then the order values, not the entity alone.
        return bind(hibernateSession.createQuery(select + fromWhere() + orderBy));
    }

    public Query getCountQuery() {
        // Uses the same where clause and parameters as getQuery but no ordering, and counts
        // distinct aliases when the query is distinct.
        return bind(hibernateSession.createQuery(
            "select count(" + (selectDistinct ? "distinct " : "") + getAlias() + ") " + fromWhere()));
    }

    public <T> List<T> list() {
        return HibernateCastUtil.list(getQuery());
    }

    private String fromWhere() {
        return "from " + entityClass.getName() + " " + getAlias() + (where.length() == 0 ? "" : " where " + where);
    }

    private Query bind(Query query) {
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            // A Collection is bound as a parameter list for an IN; any other value, null included,
            // is bound as a single value.
            if (parameter.getValue() instanceof Collection) {
                query.setParameterList(parameter.getKey(), (Collection<?>) parameter.getValue());
            } else {
                query.setParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return query;
    }

    private String toHql(SearchCriteria criteria, String alias) {
        List<String> parts = new ArrayList<>();
        if (criteria.hasCriterion()) {
            for (SearchCriterion criterion : criteria.getSearchCriterion()) {
                parts.add(toHql(criterion, alias));
            }
        }
        if (criteria.hasCriteria()) {
            for (SearchCriteria nested : criteria.getSearchCriteria()) {
                String hql = toHql(nested, alias);
                if (!hql.isEmpty()) {
                    parts.add(hql);
                }
            }
        }
        // Any logic other than ANY, null included, joins with and; ANY over name and email gives
        // "(person.name = :p0 or person.email = :p1)".
        String joiner = criteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ANY ? " or " : " and ";
        return parts.isEmpty() ? "" : "(" + String.join(joiner, parts) + ")";
    }

    private String toHql(SearchCriterion criterion, String alias) {
        String field = alias + "." + criterion.getSearchFieldName();
        // The name comes from the map's size, so the third value stored is named p2.
        String parameter = "p" + parameters.size();
        Object value = criterion.getValue();
        SearchType operator = criterion.getOperator() == null ? SearchType.EQUALS : criterion.getOperator();
        switch (operator) {
            case IN:
                parameters.put(parameter, value);
                // A collection value tests the field against the list. A single value instead
                // tests membership in a collection field, as ":p0 in elements(person.roles)".
                return value instanceof Collection ? field + " in (:" + parameter + ")"
                    : ":" + parameter + " in elements(" + field + ")";
            case CONTAINS:
                // The value is lowercased and escaped before it is wrapped: CONTAINS "Ann_B" gives
                // the pattern "%ann\_b%".
                return like(field, parameter, "%" + escapeDBWildcardCharacters(lower(value)) + "%");
            case STARTS_WITH:
                return like(field, parameter, escapeDBWildcardCharacters(lower(value)) + "%");
            case ENDS_WITH:
                return like(field, parameter, "%" + escapeDBWildcardCharacters(lower(value)));
            default:
                // Any other operator, EQUALS included, becomes an equality test.
                parameters.put(parameter, value);
                return field + " = :" + parameter;
        }
    }

    private String like(String field, String parameter, String pattern) {
        parameters.put(parameter, pattern);
        // The field is lowercased here and the pattern in lower(), so the match ignores case.
        return "lower(" + field + ") like :" + parameter + " escape '\\'";
    }

    private static String lower(Object value) {
        // String.valueOf turns null into "null", so a null value searches for that text.
        return String.valueOf(value).toLowerCase();
    }

    private static int chunkCount(Collection<?> values) {
        // Ceiling division: 0 values give 0 chunks, 1000 give 1, and 1001 give 2.
        return (values.size() + MAX_IN_CLAUSE_SIZE - 1) / MAX_IN_CLAUSE_SIZE;
    }

    protected String getAlias() {
        // PersonImpl becomes "person". Introspector leaves a name that starts with two capitals
        // unchanged, so URLAliasImpl becomes "URLAlias".
        return Introspector.decapitalize(entityClass.getSimpleName().replaceFirst("Impl$", ""));
    }

    public void setHibernateSession(Session hibernateSession) {
        this.hibernateSession = hibernateSession;
    }

    public void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setIncludeSelect(boolean includeSelect) {
        this.includeSelect = includeSelect;
    }

    public void setSelectDistinct(boolean selectDistinct) {
        this.selectDistinct = selectDistinct;
    }
}
