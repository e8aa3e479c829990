/*
 * Holds the foundation package's log texts as enum constants, each returning its text through
 * getLogMessage for the shared logging interface.
 */
package com.mitebex.foundation;

/**
 * Log messages of the foundation package.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	INVALID_JDOM("Cannot build a document from a NULL element.");

	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
