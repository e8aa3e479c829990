package com.mitebex.apex.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a person cannot be deleted because it owns subscriptions. The message parameters
 * stand in the order of {@link ParameterKey}; the remaining count may be left out.
 */
public class SubscriptionOwnerException extends AlarmPointRuntimeException {
    private static final long serialVersionUID = 1L;

    /** The position of each message parameter, by ordinal. */
    public enum ParameterKey {
        PARAM_PERSON_NAME, PARAM_SUB_NAMES, PARAM_REMAINING_SUBS_COUNT
    }

    private final String userMessageKey;
    private final List<String> messageParameters;

    public SubscriptionOwnerException(String userMessageKey, List<String> messageParameters) {
        // The key doubles as the exception message, so getMessage gives the key, not formatted
        // text.
        super(userMessageKey);
        this.userMessageKey = userMessageKey;
        // A copy, so later changes to the caller's list leave the parameters as they were.
        this.messageParameters = new ArrayList<>(messageParameters);
    }

    public String getUserMessageKey() {
        return userMessageKey;
    }

    public List<String> getMessageParameters() {
        // Returns the held list itself, so changes made through it are seen by later callers.
        return messageParameters;
    }
}
