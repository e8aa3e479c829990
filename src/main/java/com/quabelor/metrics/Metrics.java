/*
 * Sends counter, timing and gauge metrics to a StatsD server through a non-blocking client whose
 * host and port come from a classpath properties file. Call setConfigurationFile before
 * initialize, which reads SERVER_IP and SERVER_PORT and builds the client. All six metric methods
 * check the client for null, so until initialize succeeds their calls are dropped without error.
 * Name holds the metric name constants, and callers can add suffixes that Metric.appendSuffix
 * joins onto a name. destroy stops the client when it exists.
 */
package com.quabelor.metrics;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClientErrorHandler;

import java.io.InputStream;
import java.util.Properties;

public class Metrics {

	private FormattedLogging logger = FormattedLogging.getLogger(Metrics.class);

	public class Name {

		private static final String PREFIX = "quabelor";

		// Metric Aggregation Types:
		// Counter - used for counts
		// Time - used for elapsed time averages/medians etc.
		// Gauge - used for rates

		// Messaging
		public static final String POST_NOTIFICATIONS_REQUEST_SUCCEEDED = "api.post.notifications.request.succeeded";
		public static final String POST_NOTIFICATIONS_REQUEST_FAILED = "api.post.notifications.request.failed";
		public static final String POST_NOTIFICATIONS_RESPONSE_ELAPSED_TIME = "api.post.notifications.response.elapsedTime";
		public static final String PROVIDER_MESSAGE_DELIVERY_ELAPSED_TIME = "provider.message.delivery.elapsedTime";
		public static final String PROVIDER_MESSAGE_DELIVERY_SUCCEEDED = "provider.message.delivery.succeeded";
		public static final String PROVIDER_MESSAGE_QUERY_ELAPSED_TIME = "provider.message.query.elapsedTime";
		public static final String NOTIFICATIONS_MESSAGE_QUEUE_SIZE = "notifications.message.queue.size";
		
		public static final String NOTIFICATIONS_CALLBACKS_MESSAGE_DELIVERY_SUCCEEDED = "notifications.callbacks.delivery.succeeded";
		public static final String NOTIFICATIONS_CALLBACKS_MESSAGE_QUEUE_SIZE = "notifications.callbacks.queue.size";

		// Notifications message throughput
		public static final String NOTIFICATIONS_CLIENT_RATE = "notifications.rate.client"; // Rate incoming from
																			// third-party
		public static final String NOTIFICATIONS_CLIENT_RATE_DYNAMIC = "notifications.rate.client.dynamic"; // Dynamic
																				// rate
																				// incoming
																				// from
																				// third-party
		public static final String NOTIFICATIONS_COLLECTED_RATE = "notifications.rate.collected"; // Rate collected from
																			// NOM
		public static final String NOTIFICATIONS_OBTAINED_RATE = "notifications.rate.obtained"; // Rate obtained from NOM

		// Session management
		public static final String AUTHENTICATION_ACTIVE_SESSIONS = "authentication.activeSessions";
	}

	private static final String SERVER_IP = "SERVER_IP";
	private static final String SERVER_PORT = "SERVER_PORT";
	private static final int DEFAULT_SERVER_PORT = 8125;

	/**
	 * Stays null if the resource is missing, the server IP is empty, or loading or parsing fails;
	 * every metric method tests this before sending.
	 */
	private NonBlockingStatsDClient statsd;

	private String configurationFile;

	public void initialize() {

		try {

			// A missing resource returns null, which skips the whole block and leaves the client
			// unset without any log line.
			InputStream inStream = this.getClass().getClassLoader().getResourceAsStream(getConfigurationFile());

			if (inStream != null) {

				Properties properties = new Properties();
				properties.load(inStream);

				// Properties.get returns Object, but values loaded from a file are strings, so the
				// cast holds; an absent key yields null.
				String serverIP = (String) properties.get(SERVER_IP);
				String serverPort = (String) properties.get(SERVER_PORT);

				logger.debug("Statsd server - " + serverIP + ":" + serverPort);

				if (!StringUtility.isEmptyString(serverIP)) {
					
					// When SERVER_PORT is absent or empty, the standard StatsD port 8125 is used.
					int serverPortInt = DEFAULT_SERVER_PORT;

					if (!StringUtility.isEmptyString(serverPort)) {
						// A non-numeric port throws NumberFormatException, which the catch below
						// handles by leaving the client null and logging the error.
						serverPortInt = Integer.valueOf(serverPort);
					}

					// Every metric name is sent under the "quabelor" prefix, e.g.
					// "quabelor.api.post.notifications.request.failed".
					statsd = new NonBlockingStatsDClient(Name.PREFIX, serverIP,
							serverPortInt, new XMStatsDClientErrorHandler());

					logger.info("Metrics client initialized.");

				} else {
					logger.info("Failed to initialize metrics client because the server IP is not configured.");
				}
			}
		} catch (Exception ex) {
			// Clearing the field keeps every metric call a no-op after a failed start, even if the
			// constructor had partly run.
			statsd = null;
			logger.error("Failed to initialize metrics client: ", ex);
		}
	}

	/**
	 * The client reports send failures here rather than throwing to the caller, so metric problems
	 * only appear in the error log.
	 */
	private class XMStatsDClientErrorHandler implements StatsDClientErrorHandler {

		public void handle(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public void incrementCounter(String metricName) {
		// The cast makes the varargs parameter a null array rather than an array holding one null
		// element.
		incrementCounter(metricName, (String[]) null);
	}

	public void incrementCounter(String metricName, String... suffixes) {
		if (statsd != null) {
			statsd.increment(Metric.appendSuffix(metricName, suffixes));
		}
	}

	public void time(String metricName, long elapsedTime) {
		time(metricName, elapsedTime, (String[]) null);
	}

	public void time(String metricName, long elapsedTime, String... suffixes) {
		if (statsd != null) {
			// The elapsed time is narrowed to int, so values above Integer.MAX_VALUE wrap around;
			// for example 3000000000 becomes -1294967296.
			statsd.time(Metric.appendSuffix(metricName, suffixes), Long.valueOf(elapsedTime).intValue());
		}
	}

	public void gauge(String metricName, int value) {
		gauge(metricName, value, (String[]) null);
	}

	public void gauge(String metricName, int value, String... suffixes) {
		if (statsd != null) {
			statsd.gauge(Metric.appendSuffix(metricName, suffixes), value);
		}
	}

	/**
	 * Does nothing when initialize never built a client.
	 */
	public void destroy() {
		if (statsd != null) {
			statsd.stop();
		}
	}

	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(String configurationFile) {
		this.configurationFile = configurationFile;
	}
}
