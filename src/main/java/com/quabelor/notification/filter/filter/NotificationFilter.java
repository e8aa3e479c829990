package com.quabelor.notification.filter.filter;

import com.quabelor.notification.filter.domain.NotificationRequest;

import java.util.UUID;

import lombok.NonNull;

/**
 * Ids must be unique within a chain, since the chain keys filters by id and a repeated id replaces
 * the earlier filter.
 */
public interface NotificationFilter {

	/**
	 * @return the unique, immutable identifier for this Filter
	 */
	@NonNull
	UUID getId();

	/**
	 * Determine if the notification request should be included.
	 * @param request The notification request. Filter must treat the request as if it is readonly.
	 * @return the result of applying this filter to the request
	 */
	FilterResult filter(NotificationRequest request);
}
