package com.mitebex.apex.exceptions;

/**
 * Thrown when an object could not be saved or updated.
 */
public class AlarmPointCouldNotSaveOrUpdateException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so save paths need not declare it.
     */
    public AlarmPointCouldNotSaveOrUpdateException(String message) {
        super(message);
    }

    /**
     * Keeps the cause of the failed save.
     */
    public AlarmPointCouldNotSaveOrUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
