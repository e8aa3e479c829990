package com.mitebex.apex.exceptions;

/**
 * Thrown when data given to the model is inconsistent.
 */
public class AlarmPointInvalidDataException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointInvalidDataException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that exposed the inconsistency as the cause, reachable through getCause.
     */
    public AlarmPointInvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
