/*
 * Wraps a c3p0 ComboPooledDataSource behind the JDBC DataSource interface and can record which
 * pooled connections are currently checked out. Setting the pool registers this wrapper in a
 * static registry under the pool's identity token and names AlarmPointConnectionCustomizer as the
 * pool's connection customizer, so that customizer can look the wrapper up. initialize copies
 * user, password, URL and driver class from the connection info into the pool, so both setters
 * must be called first. trackCheckOut stores each connection with the caller's stack and a
 * timestamp, and trackCheckIn removes it, logging long holds and a nearly full pool.
 */
package com.mitebex.apex.dao;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.database.AlarmPointSupportedDBMS;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * This class wraps a ComboPooledDataSource and exposes it through the DataSource interface
 * <p>
 * This class is intended to allow AlarmPointDB the ability to track how these are being used
 *
 */
public class AlarmPointDataSource extends AlarmPointObject implements DataSource {
    /**
     * Shared by every instance and keyed by the pool's identity token; setComboPooledDataSource is
     * the only place here that adds entries.
     */
    static final Map<String, AlarmPointDataSource> REGISTRY = new HashMap<>();
    private DatabaseConnection connectionInfo;
    private ComboPooledDataSource comboPooledDataSource;
    /**
     * Held as an Integer so it can stay null; this class only stores and returns it.
     */
    private Integer isolation;
    private boolean autocommit = true;
    // Maps open connections to the stack.
    private final Map<Connection, Record> connectionUsage = Collections.synchronizedMap(new HashMap<>());
    private boolean trackConnectionUsage;

    /**
     * static class to handle record tracking
     */
    public static class Record {
        private final StackTraceElement[] stack;
        /**
         * Set when the Record is built, which is at check-out, so trackCheckIn can subtract it
         * from the current time to get the hold duration.
         */
        private final long checkoutTimestamp = System.currentTimeMillis();

        private Record(StackTraceElement[] stack) {
            this.stack = stack;
        }

        //getter methods
        public StackTraceElement[] getStack() {
            return stack;
        }

        public long getCheckoutTimestamp() {
            return checkoutTimestamp;
        }
    }

    public void initialize() throws PropertyVetoException {
        // Throws NullPointerException if either the pool or the connection info has not been set
        // yet; setDriverClass is what can raise PropertyVetoException.
        getComboPooledDataSource().setUser(getConnectionInfo().getUser());
        getComboPooledDataSource().setPassword(getConnectionInfo().getPassword());
        getComboPooledDataSource().setJdbcUrl(getConnectionInfo().getJdbcUrl());
        getComboPooledDataSource().setDriverClass(getConnectionInfo().getDriverClass());
    }

    public void close() throws SQLException {
        getComboPooledDataSource().close();
    }

    ////
    //// DataSource implementation
    ////
    @Override
    public Connection getConnection() throws SQLException {
        // Connections returned here are not added to the usage map by this method.
        return getComboPooledDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getComboPooledDataSource().getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return getComboPooledDataSource().getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        getComboPooledDataSource().setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        getComboPooledDataSource().setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return getComboPooledDataSource().getLoginTimeout();
    }

    //// getter/setter methods for ComboPooledDataSource class
    public ComboPooledDataSource getComboPooledDataSource() {
        return comboPooledDataSource;
    }

    public void setComboPooledDataSource(ComboPooledDataSource comboPooledDataSource) {
        // The field is assigned before the registry put, so a null argument leaves the field null
        // and then fails at getIdentityToken.
        this.comboPooledDataSource = comboPooledDataSource;

        // Map this data source into the registry so the customizer can find it.
        REGISTRY.put(comboPooledDataSource.getIdentityToken(), this);
        // The customizer is named after registration, so by the time the pool uses it the registry
        // already maps this pool's token to this wrapper.
        this.comboPooledDataSource.setConnectionCustomizerClassName(AlarmPointConnectionCustomizer.class.getName());
    }

    public String getUsername() {
        return getComboPooledDataSource().getUser();
    }

    public String getPassword() {
        return getComboPooledDataSource().getPassword();
    }

    public String getUrl() {
        return getComboPooledDataSource().getJdbcUrl();
    }

    public String getDriverClassName() {
        return getComboPooledDataSource().getDriverClass();
    }

    //connection usage tracker map
    public Map<Connection, Record> getConnectionUsage() {
        return connectionUsage;
    }

    public boolean isTrackConnectionUsage() {
        return trackConnectionUsage;
    }

    public void setTrackConnectionUsage(boolean trackConnectionUsage) {
        this.trackConnectionUsage = trackConnectionUsage;
    }

    public DatabaseConnection getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(DatabaseConnection connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Reports no wrapped types, and unwrap below matches that by returning null for any
        // interface.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * Returns the database session id of the connection using the Postgres session query, or -1 if it fails.
     */
    private int getSession(Connection conn) {
        // Always runs the Postgres session query, whatever the DBMS is; any exception, including
        // an empty result, yields -1.
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(AlarmPointSupportedDBMS.POSTGRES.getSessionIdQuery());
            rs.next();
            int sessionId = rs.getInt(1);
            rs.close();
            stmt.close();
            return sessionId;
        } catch (Exception ex) {
            return -1;
        }
    }

    public boolean isAutocommit() {
        return autocommit;
    }

    public void setAutocommit(boolean autocommit) {
        this.autocommit = autocommit;
    }

    public Integer getIsolation() {
        return isolation;
    }

    public void setIsolation(Integer isolation) {
        this.isolation = isolation;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // We use log4j, not java's logger.
        throw new SQLFeatureNotSupportedException("We use log4j, not java's logger");
    }

    /**
     * Records a connection checked out of the pool together with the current stack.
     */
    public void trackCheckOut(Connection connection) {
        // The session lookup runs a query, so it is done only when debug logging is on.
        if (isDebugLoggingEnabled()) {
            logDebug(ModelLogMessages.OPENED_CONNECTION, Thread.currentThread().getName(), getSession(connection));
        }

        // Keyed by the connection object, so checking out the same connection again replaces its
        // earlier record and start time.
        getConnectionUsage().put(connection, new Record(Thread.currentThread().getStackTrace()));
    }

    /**
     * Removes a connection checked back into the pool from the usage map, logging long-held connections
     * and a nearly exhausted pool.
     */
    public void trackCheckIn(Connection connection) {
        Record record = getConnectionUsage().get(connection);

        // A connection with no record, such as one that was never tracked or was already checked
        // in, only produces an info message.
        if (record == null) {
            logInfo(ModelLogMessages.CLOSED_CONNECTION_NOT_CHECKEDOUT, Thread.currentThread().getName());
        } else {
            if (isDebugLoggingEnabled()) {
                logDebug(ModelLogMessages.CLOSED_CONNECTION, Thread.currentThread().getName(), getSession(connection));
            }

            long time = System.currentTimeMillis() - record.checkoutTimestamp;
            // Subtracting one leaves out the connection being returned, because its entry is
            // removed only at the end of this method.
            int size = getConnectionUsage().size() - 1;

            // Log warnings if a connection was open longer than 1min or we are using more than 90% of the pool.
            if (size > comboPooledDataSource.getMaxPoolSize() * 9 / 10) {
                logInfo(ModelLogMessages.CLOSED_CONNECTION_LARGE_POOL, Thread.currentThread().getName(), size);
            }
            // The limit is 60,000 ms, so a connection held for 61,000 ms is logged and one held
            // for exactly 60,000 ms is not.
            if (time > 60 * 1000) {
                logInfo(ModelLogMessages.CLOSED_LONG_CONNECTION, Thread.currentThread().getName(), time);
            }

            // Removed only after both checks, so the size computed above still counted this
            // connection.
            getConnectionUsage().remove(connection);
        }
    }

    @Override
    public String toString() {
        // Embeds the pool object's own toString output next to its data source name.
        return MoreObjects.toStringHelper(AlarmPointDataSource.class)
                .add("Datasource name", comboPooledDataSource.getDataSourceName())
                .add("c3po pool info", comboPooledDataSource)
                .toString();
    }
}
