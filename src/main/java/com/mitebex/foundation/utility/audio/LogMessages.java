package com.mitebex.foundation.utility.audio;

/**
 * Log messages of the audio conversion; {0} is the message of the failure.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	/**
	 * Only the last two messages take {0}, the failure's message.
	 */
	INVALID_WAV_FILE("The audio is not a WAV file that can be converted to 8 kHz u-law."),
	WRITING_WAV_FILE_CLOSED("The stream was closed while the WAV audio was written: {0}"),
	FAILED_WRITING_WAV_FILE("Failed to write the WAV audio: {0}");

	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
