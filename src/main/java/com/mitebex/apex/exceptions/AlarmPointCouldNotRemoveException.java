package com.mitebex.apex.exceptions;

/**
 * Thrown when an element cannot be removed from a collection of the model.
 */
public class AlarmPointCouldNotRemoveException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so model collection code need not declare it.
     */
    public AlarmPointCouldNotRemoveException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause for the stack trace.
     */
    public AlarmPointCouldNotRemoveException(String message, Throwable cause) {
        super(message, cause);
    }
}
