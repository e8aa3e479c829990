package com.quabelor.scheduler.shared.exception;

/**
 * For cases when we want to nack and retry sending messages.
 */
public class SchedulerRetryException extends SchedulerException {
    /**
     * Throw this where a message should be nacked and sent again rather than dropped.
     */
    public SchedulerRetryException(final String message) {
        super(message);
    }

    public SchedulerRetryException(final String message, final Exception t) {
        super(message, t);
    }
}
