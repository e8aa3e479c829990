package com.mitebex.apex.model.notifications.person;

/**
 * Log messages of person notifications. Texts are MessageFormat patterns.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    /**
     * No placeholders. Because these texts are MessageFormat patterns, a literal apostrophe must
     * be written twice.
     */
    ALREADY_DELIVERED("The person notification is already delivered"),
    /** {0} the state, {1} the event status it does not handle. */
    PERSON_DEFAULT("A person notification in state {0} ignores the event {1}");

    private final String logMessage;

    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
