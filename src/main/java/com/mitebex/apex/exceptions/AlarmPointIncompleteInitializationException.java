package com.mitebex.apex.exceptions;

/**
 * Thrown when an object is used before it has all it needs.
 */
public class AlarmPointIncompleteInitializationException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointIncompleteInitializationException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped initialization as the cause, reachable through getCause.
     */
    public AlarmPointIncompleteInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
