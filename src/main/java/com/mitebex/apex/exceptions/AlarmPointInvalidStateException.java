package com.mitebex.apex.exceptions;

/**
 * Thrown when an object is in a state that does not allow the call.
 */
public class AlarmPointInvalidStateException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointInvalidStateException(String message) {
        super(message);
    }

    /**
     * Keeps the failure met in the disallowed state as the cause, reachable through getCause.
     */
    public AlarmPointInvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
