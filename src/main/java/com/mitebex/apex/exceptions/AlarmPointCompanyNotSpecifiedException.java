package com.mitebex.apex.exceptions;

/**
 * Thrown when no company name or hostname prefix is given.
 */
public class AlarmPointCompanyNotSpecifiedException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Message only; this exception takes no cause.
     */
    public AlarmPointCompanyNotSpecifiedException(String message) {
        super(message);
    }
}
