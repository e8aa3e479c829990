/*
 * Carries a prefilter's name and optional hydration time for logging and for the chain's totals.
 */
package com.quabelor.notification.filter.filter;

import org.apache.commons.lang3.StringUtils;

public class PrefilterResult {
	private final String filterName;

	private Long hydrationTimeMillis;

	public PrefilterResult(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * Yields an empty string when both parts are unset, and a leading space when only the time is
	 * set.
	 */
	String toLogMessage() {
		String s = "";
		if (!StringUtils.isEmpty(filterName)) {
			s += "filterType=" + filterName;
		}
		if (hydrationTimeMillis != null) {
			s += " hydrationTimeMillis=" + hydrationTimeMillis;
		}
		return s;
	}

	/**
	 * Description of the prefilter that was applied.
	 */
	public String getFilterName() {
		return filterName;
	}

	public Long getHydrationTimeMillis() {
		return hydrationTimeMillis;
	}

	public void setHydrationTimeMillis(Long hydrationTimeMillis) {
		this.hydrationTimeMillis = hydrationTimeMillis;
	}
}
