package com.mitebex.foundation.log;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logger whose messages are {@link MessageFormat} patterns, or {@link LogMessages}, filled with
 * the arguments that follow them. A {@link Throwable} as last argument is logged with its stack
 * trace; {@link StructuredArgument}s that no placeholder takes are appended as
 * <code>key=value</code>.
 */
public class FormattedLogging {
	private final Logger logger;

	protected FormattedLogging(Class<?> clazz) {
		this.logger = LoggerFactory.getLogger(clazz);
	}

	public static FormattedLogging getLogger(Class<?> clazz) {
		return new FormattedLogging(clazz);
	}

	/**
	 * Fills the pattern with the arguments. Without arguments the pattern is returned as it is, so
	 * that a plain text holding braces or quotes is kept.
	 */
	public static String format(String pattern, Object... args) {
		// With arguments, MessageFormat drops single quotes and reads braces, so "can't {0}" needs
		// "can''t {0}".
		if (args == null || args.length == 0) {
			return pattern;
		}
		StringBuilder text = new StringBuilder(MessageFormat.format(String.valueOf(pattern), args));
		for (int i = 0; i < args.length; i++) {
			// An argument already taken by a placeholder is not appended again.
			if (args[i] instanceof StructuredArgument && !pattern.contains("{" + i)) {
				text.append(' ').append(((StructuredArgument) args[i]).toKeyValue());
			}
		}
		return text.toString();
	}

	public String format(LogMessages message, Object... args) {
		return format(message.getLogMessage(), args);
	}

	private static Throwable throwableOf(Object... args) {
		// The trailing Throwable is also a format argument, and is logged with its stack trace.
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}

	private static String text(Object message) {
		// A LogMessages pattern given alone is not formatted, so its braces and quotes show as
		// written.
		return message instanceof LogMessages ? ((LogMessages) message).getLogMessage() : String.valueOf(message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		// A Throwable passed alone is logged with its stack trace.
		logger.debug(text(message), throwableOf(message));
	}

	public void debug(String message, Object... args) {
		// Checked first so that formatting is skipped when debug is off.
		if (logger.isDebugEnabled()) {
			logger.debug(format(message, args), throwableOf(args));
		}
	}

	public void debug(LogMessages message, Object... args) {
		// Formatted the same way as a plain pattern.
		debug(message.getLogMessage(), args);
	}

	public void info(Object message) {
		logger.info(text(message), throwableOf(message));
	}

	public void info(String message, Object... args) {
		if (logger.isInfoEnabled()) {
			logger.info(format(message, args), throwableOf(args));
		}
	}

	public void info(LogMessages message, Object... args) {
		info(message.getLogMessage(), args);
	}

	public void warn(Object message) {
		logger.warn(text(message), throwableOf(message));
	}

	public void warn(String message, Object... args) {
		if (logger.isWarnEnabled()) {
			logger.warn(format(message, args), throwableOf(args));
		}
	}

	public void warn(LogMessages message, Object... args) {
		warn(message.getLogMessage(), args);
	}

	public void error(Object message) {
		logger.error(text(message), throwableOf(message));
	}

	public void error(String message, Object... args) {
		logger.error(format(message, args), throwableOf(args));
	}

	public void error(LogMessages message, Object... args) {
		error(message.getLogMessage(), args);
	}
}
