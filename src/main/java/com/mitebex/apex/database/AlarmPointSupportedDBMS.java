package com.mitebex.apex.database;

/**
 * The databases the server runs on, with the SQL that differs between them.
 */
public enum AlarmPointSupportedDBMS {
    /**
     * pg_backend_pid is the id of the server process that serves this connection, one per session.
     */
    POSTGRES("SELECT pg_backend_pid()");

    private final String sessionIdQuery;

    AlarmPointSupportedDBMS(String sessionIdQuery) {
        this.sessionIdQuery = sessionIdQuery;
    }

    /** A query whose single row and column is the database's id of the connection's session. */
    public String getSessionIdQuery() {
        return sessionIdQuery;
    }
}
