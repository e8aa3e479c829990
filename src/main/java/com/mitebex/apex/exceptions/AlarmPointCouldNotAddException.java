package com.mitebex.apex.exceptions;

/**
 * Thrown when an element cannot be added to a collection of the model.
 */
public class AlarmPointCouldNotAddException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so model collection code need not declare it.
     */
    public AlarmPointCouldNotAddException(String message) {
        super(message);
    }

    /**
     * Keeps the cause for the stack trace.
     */
    public AlarmPointCouldNotAddException(String message, Throwable cause) {
        super(message, cause);
    }
}
