/*
 * SchedulerException subtype callers can catch separately, built from a message alone or a message
 * with its cause.
 */
package com.quabelor.scheduler.shared.exception;

public class SchedulerWebhookException extends SchedulerException {
    public SchedulerWebhookException(final String message) {
        super(message);
    }

    public SchedulerWebhookException(final String message, final Exception t) {
        super(message, t);
    }
}
