/*
 * Names the problems found while reading an inbound ApXML transaction, each with the fixed text
 * that is logged for it; no text takes arguments.
 */
package com.mitebex.apex.component.hub;

/**
 * Log messages of the inbound message hub. Texts are MessageFormat patterns.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	DUPLICATE_METHOD("The message already has a method"),
	DUPLICATE_INCIDENT("The message already has an incident"),
	NO_INCIDENT("The message has no incident"),
	NO_METHOD("The message has no method"),
	METHOD_TAG_UNDEFINED("The ApXML transaction has no method"),
	NOT_APXML("The document is not an ApXML transaction");

	/**
	 * getLogMessage returns this text unchanged, as the log message pattern.
	 */
	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
