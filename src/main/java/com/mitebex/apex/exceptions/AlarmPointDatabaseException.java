/*
 * Unchecked exception for a failed database operation, built from a message, a cause, or both.
 */
package com.mitebex.apex.exceptions;

/**
 * Thrown when a database operation failed.
 */
public class AlarmPointDatabaseException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointDatabaseException(String message) {
        super(message);
    }

    public AlarmPointDatabaseException(Throwable cause) {
        // With only a cause, the cause's text becomes the message; a null cause gives a null
        // message rather than failing here.
        super(cause == null ? null : cause.toString(), cause);
    }

    public AlarmPointDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
