package com.mitebex.apex.exceptions;

/**
 * Thrown when an argument would put an object into a state it cannot have.
 */
public class AlarmPointBadStateArgumentException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, like every AlarmPoint runtime exception.
     */
    public AlarmPointBadStateArgumentException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause for the stack trace.
     */
    public AlarmPointBadStateArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
