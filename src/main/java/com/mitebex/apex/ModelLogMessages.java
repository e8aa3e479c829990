/*
 * Five message templates for checking database connections out and in, each with numbered
 * placeholders. Depending on the constant, the second placeholder carries a database session, a
 * count of connections still out, or a duration in milliseconds.
 */
package com.mitebex.apex;

/**
 * Message templates of the server's database connection tracking; the first argument is always
 * the thread's name.
 */
public enum ModelLogMessages implements com.mitebex.foundation.log.LogMessages {
    OPENED_CONNECTION("Thread {0} checked out a connection of database session {1}"),
    CLOSED_CONNECTION_NOT_CHECKEDOUT("Thread {0} checked in a connection that was not recorded as checked out"),
    CLOSED_CONNECTION("Thread {0} checked in the connection of database session {1}"),
    CLOSED_CONNECTION_LARGE_POOL("Thread {0} checked in a connection while {1} connections are still checked out"),
    CLOSED_LONG_CONNECTION("Thread {0} checked in a connection it held for {1} ms");

    private final String logMessage;

    ModelLogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    /**
     * Returns the template unfilled; the caller supplies the arguments in placeholder order.
     */
    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
