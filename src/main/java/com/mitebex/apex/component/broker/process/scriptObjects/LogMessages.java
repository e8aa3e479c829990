package com.mitebex.apex.component.broker.process.scriptObjects;

/**
 * Texts are MessageFormat patterns: {0}, {1} are filled by position.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	NO_VOICE_SCRIPT_STEP_DEFINED("No voice script step is defined for the message panel; an empty voice script is used"),
	/**
	 * {0} is the organization.
	 */
	INVALID_HOST_FOR_URL_ALIAS_1("No web server URL is configured for organization {0}; the default host is used for URL aliases"),
	/**
	 * {0} is the live notification id, {1} the organization id.
	 */
	INVALID_HOST_FOR_URL_ALIAS_2("No web server URL is configured for live notification {0} of organization {1}; the default host is used for URL aliases"),
	LINK_NON_RECIPIENTS("The event names no recipients and no teams; no recipients are linked to its notification"),
	/**
	 * {0} is the notification type.
	 */
	PERFORM_RESOLUTION_NOTIFICATION("Performing the resolution notification, type {0}"),
	/**
	 * {0} is the notification id.
	 */
	REQUEUE_NOTIFICATION("Requeueing notification {0}");

	/**
	 * Read as a MessageFormat pattern. A single quote in a text must be doubled to show, and a
	 * literal brace must be quoted, or formatting drops or misreads it.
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
