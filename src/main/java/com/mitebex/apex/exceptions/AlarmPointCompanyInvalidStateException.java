package com.mitebex.apex.exceptions;

/**
 * Thrown when the organization found is in a state that does not allow the call.
 */
public class AlarmPointCompanyInvalidStateException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Message only; this exception takes no cause.
     */
    public AlarmPointCompanyInvalidStateException(String message) {
        super(message);
    }
}
