package com.mitebex.foundation.log;

/**
 * A log message: each package's LogMessages enum implements this interface. The text is a
 * {@link java.text.MessageFormat} pattern whose {0}, {1} ... placeholders are filled by position.
 */
public interface LogMessages {

	/**
	 * @return the message pattern
	 */
	String getLogMessage();
}
