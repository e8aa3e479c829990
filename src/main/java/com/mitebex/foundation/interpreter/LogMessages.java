package com.mitebex.foundation.interpreter;

/**
 * Log messages of the script interpreter.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	SCRIPT_SET_TWICE_ERROR("The script has already been set."),
	/** {0}: the read failure. */
	SCRIPT_FAIL_TO_READ_ERROR("Failed to read the script: {0}"),
	SCRIPT_MISSING_ID_ERROR("The script identification has no id."),
	SCRIPT_MISSING_VERSION_ERROR("The script identification has no version."),
	SCRIPT_MISSING_CATEGORY_ERROR("The script identification has no category."),
	SCRIPT_MISSING_NAME_ERROR("The script identification has no name."),
	SCRIPT_INVALID_RUNLEVEL_ERROR("The script runlevel is not a number."),
	SCRIPT_MISSING_SCRIPT_ERROR("The script document has no script."),
	SCRIPT_MISSING_IDENTIFICATION_ERROR("The script document has no identification."),
	/** {0}: the expected root element. */
	SCRIPT_INVALID_ROOT_ERROR("The script document root must be <{0}>."),
	SCRIPT_INVALID_DOCUEMNT_ERROR("The script document is not valid."),
	/** {0}: what is wrong with the document. */
	SCRIPT_XML_ERROR("Script XML error: {0}"),
	/** {0}: the script line, {1}: the failure, {2}: script name and line number. */
	INTER_EXECUTE_ERROR("Cannot parse ''{0}'': {1} at {2}");

	private final String logMessage;

	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
