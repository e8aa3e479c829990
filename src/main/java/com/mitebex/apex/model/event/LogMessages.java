package com.mitebex.apex.model.event;

/**
 * Log messages of the event model. Texts are MessageFormat patterns: {0}, {1} are filled by
 * position.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    /** {0} method, {1} event id, {2} milliseconds. */
    METHOD_DURATION("{0} of event {1} took {2} ms"),
    /** {0} incident id, {1} field, {2} its length, {3} the limit. */
    EVENT_TOKEN_TRUNCATED("Event {0}: the value of {1} is {2} characters long, more than {3}"),
    /**
     * {0} is the property and {1} its value. In MessageFormat a single quote starts a quoted
     * section, so a literal apostrophe must be written twice.
     */
    PREDICATE_FAILED_LIST_VALIDATION("The value \"{1}\" of {0} is not one of its list values"),
    PREDICATE_FAILED_PATTERN_VALIDATION("The value \"{1}\" of {0} does not match its pattern"),
    /**
     * {0} is the property.
     */
    PREDICATE_FAILED_REQUIRED_VALIDATION("The required property {0} is missing"),
    /** {0} event id. */
    INVALID_EVENT("Event {0} has no domain or no incident id");

    private final String logMessage;

    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
