package com.mitebex.apex.services;

/**
 * An imported file that cannot be accepted: the key of the message shown to the user and the
 * developer's message.
 */
public class ImportValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * A key for the user's message, kept apart from getMessage(), which holds the developer's
     * text.
     */
    private final String userMessageKey;

    public ImportValidationException(String userMessageKey, String message) {
        // No cause is given, so getCause() returns null.
        this(userMessageKey, message, null);
    }

    public ImportValidationException(String userMessageKey, String message, Throwable cause) {
        super(message, cause);
        this.userMessageKey = userMessageKey;
    }

    public String getUserMessageKey() {
        return userMessageKey;
    }
}
