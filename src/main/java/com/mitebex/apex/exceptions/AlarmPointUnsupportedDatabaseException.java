package com.mitebex.apex.exceptions;

/**
 * Thrown when the database in use does not support the operation.
 */
public class AlarmPointUnsupportedDatabaseException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointUnsupportedDatabaseException(String message) {
        super(message);
    }

    /**
     * Keeps the database's own error as the cause, reachable through getCause for diagnosis.
     */
    public AlarmPointUnsupportedDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
