/*
 * Wraps a chain's deciding FilterResult and adds counts of the filters and prefilters applied,
 * plus the time spent updating stateful filters.
 */
package com.quabelor.notification.filter.filter;

public class FilterChainResult extends FilterResult {
	private long timeToUpdateMillis;
	private int numFiltersApplied;
	private int numPrefiltersApplied;

	/**
	 * Copies only status, reason, filter and id; the hydration and filter times are set afterwards
	 * by the chain.
	 */
	FilterChainResult(FilterResult result) {
		super(result.getStatus(), result.getReason(), result.getFilter(), result.getFilterId());
	}

	@Override
	public String toLogMessage() {
		// For example, `result=REJECT ... filtersApplied=2 preFiltersApplied=1
		// updateTimeMillis=3`.
		String s = super.toLogMessage();
		s += " filtersApplied=" + numFiltersApplied;
		s += " preFiltersApplied=" + numPrefiltersApplied;
		s += " updateTimeMillis=" + timeToUpdateMillis;
		return s;
	}

	public long getTimeToUpdateMillis() {
		return timeToUpdateMillis;
	}

	public void setTimeToUpdateMillis(long timeToUpdateMillis) {
		this.timeToUpdateMillis = timeToUpdateMillis;
	}

	public int getNumFiltersApplied() {
		return numFiltersApplied;
	}

	public void setNumFiltersApplied(int numFiltersApplied) {
		this.numFiltersApplied = numFiltersApplied;
	}

	public int getNumPrefiltersApplied() {
		return numPrefiltersApplied;
	}

	public void setNumPrefiltersApplied(int numPrefiltersApplied) {
		this.numPrefiltersApplied = numPrefiltersApplied;
	}
}
