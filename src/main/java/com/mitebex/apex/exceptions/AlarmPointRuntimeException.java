package com.mitebex.apex.exceptions;

/**
 * Base of the server's unchecked exceptions: callers throw them without declaring them.
 */
public class AlarmPointRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AlarmPointRuntimeException(String message) {
        super(message);
    }

    public AlarmPointRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the message as given, without the cause's
     */
    public String getRawMessage() {
        // Calls super directly, so a subclass that overrides getMessage does not change what this
        // returns.
        return super.getMessage();
    }
}
