package com.mitebex.apex.exceptions;

/**
 * Thrown when the database could not be reached or read.
 */
public class AlarmPointDatabaseAccessException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so data access code need not declare it.
     */
    public AlarmPointDatabaseAccessException(String message) {
        super(message);
    }

    /**
     * Keeps the cause for the stack trace.
     */
    public AlarmPointDatabaseAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
