package com.mitebex.apex.exceptions;

/**
 * Thrown when a property of an object holds a value it cannot be saved with.
 */
public class AlarmPointInvalidPropertyException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The only constructor, so no cause is attached on creation.
     */
    public AlarmPointInvalidPropertyException(String message) {
        super(message);
    }
}
