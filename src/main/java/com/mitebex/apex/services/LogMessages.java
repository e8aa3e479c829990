package com.mitebex.apex.services;

/**
 * Message templates of the services; numbered placeholders such as {0} are filled by position.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    INTEGRATION_IMPORT_VERSION("Integration import file format version: {0}"),
    INTEGRATION_IMPORT_VERSION_NOT_SUPPORTED("Integration import file format version {0} is not supported"),
    FAILURE_IMPORTING_INTEGRATION("Failure importing the integration");

    private final String logMessage;

    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }
}
