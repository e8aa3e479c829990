/*
 * Adds update, which receives each chain outcome, and resetState, which restarts state on a given
 * ticker.
 */
package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.notification.filter.domain.NotificationRequest;

import lombok.NonNull;

public interface StatefulNotificationFilter extends NotificationFilter {

	void update(NotificationRequest request, FilterResult result);

	void resetState(@NonNull Ticker ticker);
}
