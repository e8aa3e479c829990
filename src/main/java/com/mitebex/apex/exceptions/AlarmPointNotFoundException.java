package com.mitebex.apex.exceptions;

/**
 * Thrown when a looked-up object does not exist.
 */
public class AlarmPointNotFoundException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the lookup's underlying failure as the cause, reachable through getCause.
     */
    public AlarmPointNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
