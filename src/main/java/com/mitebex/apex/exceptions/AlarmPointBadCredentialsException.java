package com.mitebex.apex.exceptions;

/**
 * Thrown when credentials given for a login are wrong.
 */
public class AlarmPointBadCredentialsException extends AlarmPointRuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public AlarmPointBadCredentialsException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so its stack trace is reported with this one.
     */
    public AlarmPointBadCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
