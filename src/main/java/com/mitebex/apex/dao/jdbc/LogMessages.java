/*
 * Supplies the database management DAO's log message templates through the foundation LogMessages
 * interface: each constant holds one fixed text returned by getLogMessage, with numbered
 * placeholders such as {0}.
 */
package com.mitebex.apex.dao.jdbc;

/**
 * Message templates of the database management DAO.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    RETRIVING_ARCHIVE_TABLES("Retrieving the archive tables"),
    RETRIVING_REVISION_TABLES("Retrieving the revision tables"),
    ARCHIVE_TABLE_FOUND("Found table {0}"),
    ARCHIVING_AUDIT_EVENTS_DISABLED("Archiving of audit events is disabled"),
    /**
     * Takes four values in order (a label, the batch number, the batch count and a time), as the
     * template text lays them out; BATCH_COMPLETED takes the same four.
     */
    BATCH_STARTED("{0}: batch {1} of {2} started at {3}"),
    BATCH_COMPLETED("{0}: batch {1} of {2} completed at {3}"),
    CLEAR_ALL_BY_DBMS_PROCEDURE_FAILED("Clearing all runtime data by the database procedure failed: {0}");

    private final String logMessage;

    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
