package com.quabelor.notification.filter.filter;

import java.time.Duration;

/**
 * Use this for filters which persist state to a local cache which needs to be populated with enough event data to
 * calculate state at the very beginning of the filter's lookback interval.
 * Examples:
 * <ul>
 *  <li> noise reduction: filter needs to know if there have been very recent events for a given entity
 *  <li> over-capacity: filter needs to know if the capacity was already reached prior to the lookback interval
 * </ul>
 *
 * This interface is appropriate for any filter, sub-chain, or chain which has a lookback interval for filtering.
 * Examples:
 *  <li> filter with a dedupe interval, but doesn't persist state
 *  <li> filter in a sub-chain which is added to a parent chain
 */
@FunctionalInterface
public interface SlidingWindowFilter {
	/**
	 * Return the longest lookback interval for this filter or chain.
	 *
	 * @return the lookback duration. Use null to indicate no sliding window is needed.
	 */
	Duration getLookbackInterval();
}
