package com.mitebex.foundation.log;

/**
 * Capacity metrics: one log line per measured step (events received, subscriptions processed ...),
 * with its figures as {@link StructuredArgument}s, on the logger of this class so that they can be
 * routed apart from the other logging.
 */
public final class CapacityMetric {
	/**
	 * Named after this class so that logging configuration can route metrics apart.
	 */
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CapacityMetric.class);

	/** Metrics of the foundation itself. */
	public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
		/**
		 * No placeholders, so every StructuredArgument figure is appended as key=value.
		 */
		EVENT_RECEIVED("Event received");

		private final String logMessage;

		LogMessages(String logMessage) {
			this.logMessage = logMessage;
		}

		@Override
		public String getLogMessage() {
			return logMessage;
		}
	}

	private CapacityMetric() {
	}

	/**
	 * Logs the metric with its figures.
	 */
	public static void logMetric(com.mitebex.foundation.log.LogMessages metric, Object... figures) {
		// Logged at info, so metrics disappear when this logger is set above info.
		LOGGER.info(metric, figures);
	}
}
