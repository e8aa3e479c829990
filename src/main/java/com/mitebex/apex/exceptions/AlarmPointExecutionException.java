package com.mitebex.apex.exceptions;

/**
 * Thrown when work cannot be carried out, such as for an object that is not there.
 */
public class AlarmPointExecutionException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Only a message is taken; this exception carries no cause.
     */
    public AlarmPointExecutionException(String message) {
        super(message);
    }
}
