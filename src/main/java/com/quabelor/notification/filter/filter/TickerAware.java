package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Ticker;

import lombok.NonNull;

/**
 * Use this for filters which persist state to a local cache, so they can set the ticker and have a simulated starting time.
 * This is especially useful for unit and component tests that need predictable behavior of filters.
 */
@FunctionalInterface
public interface TickerAware {
	/**
	 * Set the ticker to be used for firing events into the cache. Allows use of simulated start time.
	 * @param ticker an implementation of the ticker interface
	 */
	void setTicker(@NonNull Ticker ticker);
}
