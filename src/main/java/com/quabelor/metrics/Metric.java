package com.quabelor.metrics;

/**
 * Builds the full names that metrics are sent under.
 */
public final class Metric {

	private Metric() {
	}

	/**
	 * The metric name followed by each non-empty suffix, separated by dots: ("a.b", "org1") gives
	 * "a.b.org1"; null or no suffixes give the name unchanged.
	 */
	public static String appendSuffix(String metricName, String... suffixes) {
		// A null metricName throws NullPointerException here, and only the suffixes may be null.
		// Empty suffixes are skipped, so no double dots appear.
		StringBuilder name = new StringBuilder(metricName);
		if (suffixes != null) {
			for (String suffix : suffixes) {
				if (suffix != null && !suffix.isEmpty()) {
					name.append('.').append(suffix);
				}
			}
		}
		return name.toString();
	}
}
