package com.mitebex.apex.dao.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Base of the Hibernate DAOs: the session bound to the current transaction of the session
 * factory, and the entity operations the DAOs share.
 */
public abstract class GenericDAOImpl extends HibernateDaoSupport {

    public Session getSession() {
        // Uses the session the factory holds for the current context, so calls in one transaction
        // share one session and its first-level cache.
        return currentSession();
    }

    public <T> T get(Class<T> entityClass, Serializable id) {
        return getSession().get(entityClass, id);
    }

    @SuppressWarnings("unchecked")
    public <T> T merge(T entity) {
        // Returns the managed copy; the entity passed in stays detached. Callers must go on with
        // the returned instance.
        return (T) getSession().merge(entity);
    }

    public void saveOrUpdate(Object entity) {
        getSession().saveOrUpdate(entity);
    }

    public void delete(Object entity) {
        getSession().delete(entity);
    }

    public void flush() {
        getSession().flush();
    }

    public void clear() {
        getSession().clear();
    }

    /** Runs an HQL query without parameters and returns its rows. */
    @SuppressWarnings("rawtypes")
    public List find(String hql) {
        return findBy(hql);
    }

    /** Runs an HQL query with one named parameter and returns its rows. */
    @SuppressWarnings("rawtypes")
    public List findByNamedParam(String hql, String name, Object value) {
        return findBy(hql, name, value);
    }

    /**
     * Runs an HQL query with named parameters given as name, value, name, value ... and returns
     * its rows.
     */
    @SuppressWarnings("rawtypes")
    public List findBy(String hql, Object... namesAndValues) {
        return createQuery(hql, namesAndValues).list();
    }

    /**
     * Runs an HQL query with named parameters given as name, value, name, value ... and returns
     * its first row, or null when there is none.
     */
    public Object findFirstBy(String hql, Object... namesAndValues) {
        Query query = createQuery(hql, namesAndValues);
        // The database returns one row at most. Without an order by in the HQL, which matching row
        // comes back is not fixed.
        query.setMaxResults(1);
        List<?> rows = query.list();
        // A null result means no row matched. For count queries this never happens, since a count
        // always returns one row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Query createQuery(String hql, Object... namesAndValues) {
        Query query = getSession().createQuery(hql);
        // Items are read in pairs as name then value. i + 1 < length drops a trailing name that
        // has no value, so 5 items bind 2 parameters. A name that is not a String throws
        // ClassCastException.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            query.setParameter((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return query;
    }
}
