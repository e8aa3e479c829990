package com.mitebex.foundation;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.LogMessages;

/**
 * Base class of the foundation's objects: gives each subclass a logger named after its class and
 * the formatting of {@link LogMessages}.
 */
public abstract class FoundationObject {
	/**
	 * Transient, so it is not serialized. After deserialization it is null until getLogger creates
	 * it again.
	 */
	private transient FormattedLogging logger;

	/**
	 * @return the logger of this object's class
	 */
	protected FormattedLogging getLogger() {
		if (logger == null) {
			logger = FormattedLogging.getLogger(getClass());
		}
		return logger;
	}

	/**
	 * Logs this object's messages under the given logger instead of one named after its class.
	 */
	protected void setLogger(FormattedLogging logger) {
		// Setting null makes the next getLogger call go back to the logger named after the class.
		this.logger = logger;
	}

	/**
	 * @return the message filled with the arguments
	 */
	protected String logString(LogMessages message, Object... args) {
		// Only formats the message and logs nothing. It works even when logging is off.
		return FormattedLogging.format(message.getLogMessage(), args);
	}

	protected boolean isDebugLoggingEnabled() {
		return getLogger().isDebugEnabled();
	}

	protected void logDebug(LogMessages message, Object... args) {
		getLogger().debug(message, args);
	}

	protected void logInfo(LogMessages message, Object... args) {
		getLogger().info(message, args);
	}

	protected void logWarn(LogMessages message, Object... args) {
		getLogger().warn(message, args);
	}

	protected void logError(LogMessages message, Object... args) {
		getLogger().error(message, args);
	}
}
