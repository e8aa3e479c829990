package com.mitebex.apex.exceptions;

/**
 * Thrown when the company name or hostname prefix matches no organization.
 */
public class AlarmPointCompanyUnrecognizedException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Message only; this exception takes no cause.
     */
    public AlarmPointCompanyUnrecognizedException(String message) {
        super(message);
    }
}
