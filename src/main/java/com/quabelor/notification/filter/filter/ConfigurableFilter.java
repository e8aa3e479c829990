/*
 * Adds plan, integration and global-scope accessors to a notification filter.
 */
package com.quabelor.notification.filter.filter;

import java.util.UUID;

public interface ConfigurableFilter extends NotificationFilter {
	UUID getPlanId();
	UUID getIntegrationId();
	boolean isGlobal();
}
