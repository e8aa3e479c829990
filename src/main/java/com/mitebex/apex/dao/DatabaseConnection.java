/*
 * A mutable holder for a JDBC URL, user, password and driver class name. It is filled either
 * through the four-argument constructor or through the setters after the empty one. No value is
 * checked, so any field may be null.
 */
package com.mitebex.apex.dao;

/**
 * Where and as whom to connect to a database.
 */
public class DatabaseConnection {

    private String jdbcUrl;
    private String user;
    private String password;
    /**
     * Only the class name is kept; nothing here loads the driver.
     */
    private String driverClass;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public DatabaseConnection() {
    }

    public DatabaseConnection(String jdbcUrl, String user, String password, String driverClass) {
        this.jdbcUrl = jdbcUrl;
        this.user = user;
        this.password = password;
        this.driverClass = driverClass;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }
}
