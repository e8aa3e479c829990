package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.DatabaseConnection;

/**
 * Runs a callback on one connection to the database it was made for.
 */
public interface SimpleJDBCExecutor {

    void execute(SimpleJDBCExecutionCallback callback);

    /**
     * Describes the database that every callback given to execute runs on.
     */
    DatabaseConnection getConnectionInfo();
}
