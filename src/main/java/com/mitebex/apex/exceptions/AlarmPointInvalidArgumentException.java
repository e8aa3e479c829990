package com.mitebex.apex.exceptions;

/**
 * Thrown when an argument is out of range or null.
 */
public class AlarmPointInvalidArgumentException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointInvalidArgumentException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure behind the rejected argument as the cause.
     */
    public AlarmPointInvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
