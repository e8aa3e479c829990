package com.mitebex.foundation.log;

/**
 * The logger that a class creates for itself with <code>new LogProxy(getClass())</code>.
 */
public class LogProxy extends FormattedLogging {

	public LogProxy(Class<?> clazz) {
		super(clazz);
	}

	/**
	 * @return the logger behind this proxy
	 */
	public FormattedLogging getLogger() {
		// The proxy itself is the logger.
		return this;
	}
}
