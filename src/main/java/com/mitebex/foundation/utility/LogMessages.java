package com.mitebex.foundation.utility;

/**
 * Log messages of the utility package; {0} is the path concerned.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	/**
	 * Callers fill {0} with the path, so a reworded message must keep the placeholder.
	 */
	CANNOTLISTFILES("Cannot list the files of {0}"),
	CANNOTDELETEFILE("Cannot delete the file {0}"),
	CANNOTDELETEDIR("Cannot delete the directory {0}");

	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
