package com.mitebex.apex.dao.jdbc;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Base of the DAOs that work through Spring's JdbcTemplate on a data source.
 */
public abstract class SpringJDBCDAOImpl extends JdbcDaoSupport {

    /** A new unique key from the database's key sequence. */
    public long newPrimaryKey() {
        // This is PostgreSQL syntax. Each call uses up one sequence value, even when the key is
        // never stored.
        return getJdbcTemplate().queryForObject("SELECT nextval('hibernate_sequence')", Long.class);
    }
}
