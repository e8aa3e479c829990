package com.quabelor.domain.message;

/**
 * One element of a notification message, such as an audit event of the notification.
 */
public interface NotificationMessageElement {
}
