package com.mitebex.apex.dao.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done on a connection by {@link SimpleJDBCExecutor}, which hands it any exception.
 */
public interface SimpleJDBCExecutionCallback {

    /**
     * A thrown SQLException goes to handleException.
     */
    void doInConnection(Connection connection) throws SQLException;

    void handleException(Exception exception);
}
