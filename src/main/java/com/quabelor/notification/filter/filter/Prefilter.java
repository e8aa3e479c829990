package com.quabelor.notification.filter.filter;

import com.quabelor.notification.filter.domain.NotificationRequest;

/**
 * The chain ignores the result's decision; only its hydration time and log message are used.
 */
public interface Prefilter {

	/**
	 * Apply prefiltering/preprocessing. Prefilters must be able to be run in a chain. In general, prefilters
	 * must never reject requests.
	 * @param request The notification request.
	 * @return the result of applying this prefilter to the request
	 */
	PrefilterResult prefilter(NotificationRequest request);

}
