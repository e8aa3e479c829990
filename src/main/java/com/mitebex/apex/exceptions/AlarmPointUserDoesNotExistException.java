/*
 * Unchecked exception for a login that matches no user; it carries a message and, in its second
 * form, the cause of the failed lookup.
 */
package com.mitebex.apex.exceptions;

/**
 * Thrown when no user matches the given login.
 */
public class AlarmPointUserDoesNotExistException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointUserDoesNotExistException(String message) {
        super(message);
    }

    public AlarmPointUserDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
