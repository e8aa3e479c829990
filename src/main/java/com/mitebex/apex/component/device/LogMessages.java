package com.mitebex.apex.component.device;

/**
 * Log messages of the device engines. Texts are MessageFormat patterns: {0}, {1} are filled by
 * position.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	/** {0} is the data coding used instead. */
	OPENMARKET_CONFIG_INVALID_ENCODING("The SMS provider configuration names an unknown data coding; using {0}"),
	/** {0} is the parser's error. */
	OPENMARKET_CONFIG_MISSING_ENCODING_ERROR("Could not read the data coding of the SMS request body: {0}");

	/**
	 * A MessageFormat pattern, so a single quote must be doubled and braces quoted to print as
	 * text.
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
