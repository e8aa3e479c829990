package com.mitebex.apex.exceptions;

/**
 * Thrown when adding a member would make a team contain itself.
 */
public class AlarmPointCircularReferenceException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so the member-adding code need not declare it.
     */
    public AlarmPointCircularReferenceException(String message) {
        super(message);
    }

    /**
     * Keeps the cause for the stack trace.
     */
    public AlarmPointCircularReferenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
