package com.mitebex.foundation.log;

/**
 * Keys of the values that log lines carry beside their message (logging context and structured
 * arguments).
 */
public enum MetaKeys {
	COMPANY_NAME("companyName"),
	DURATION("duration"),
	INCIDENT_ID("incidentId"),
	EVENT_ID("eventId"),
	EVENT_PRIORITY("eventPriority"),
	EVENT_DOMAIN("eventDomain"),
	PLAN("plan");

	private final String key;

	MetaKeys(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		// Printing a key gives "companyName", not "COMPANY_NAME".
		return key;
	}
}
