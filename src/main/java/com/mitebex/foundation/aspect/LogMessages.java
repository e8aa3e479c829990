package com.mitebex.foundation.aspect;

/**
 * Log messages of the message consumption interceptor.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	/** {0}: message id, {1}: message type, {2}: CONSUMER or LISTENER. */
	BEGIN_PROCESSING_MESSAGE("Processing message {0} ({1}) as {2}"),
	/** {0}: priority, {1}: message type, {2}: duration in ms. */
	COMPLETE_PROCESSING_MESSAGE("Processed {0} priority {1} message in {2} ms"),
	/** {0}: message id. */
	CONSUMED_MESSAGE("Message {0} consumed"),
	/** {0}: message id, {1}: the failure. */
	EXCEPTION_PROCESSING_MESSAGE("Failed to process message {0}: {1}"),
	/** {0}: message class. */
	DATA_ACCESS_EXCEPTION("Data access failure while processing a {0}"),
	/** {0}: message class. */
	UNHANDLED_EXCEPTION("Unhandled failure while processing a {0}"),
	/** {0}: message id, {1}: root cause. */
	REQUEUE_MESSAGE("Requeueing message {0} after {1}"),
	/** {0}: message of the cause. */
	CAUSED_BY_MESSAGE("Caused by: {0}"),
	/** {0}: the stack trace. */
	EXCEPTION_STACK("{0}");

	/**
	 * Arguments fill {0}, {1} and {2} in order. For example, COMPLETE_PROCESSING_MESSAGE with
	 * "high", "Alert" and 12 reads "Processed high priority Alert message in 12 ms".
	 */
	private final String logMessage;

	/**
	 * Shares its simple name with the foundation package's enum, so code using both needs a
	 * qualified name.
	 */
	LogMessages(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}
}
