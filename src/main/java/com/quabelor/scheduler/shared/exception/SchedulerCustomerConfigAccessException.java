/*
 * SchedulerException subtype callers can catch separately; it holds a message and optionally the
 * exception that caused it.
 */
package com.quabelor.scheduler.shared.exception;

public class SchedulerCustomerConfigAccessException extends SchedulerException {
    public SchedulerCustomerConfigAccessException(final String message) {
        super(message);
    }

    public SchedulerCustomerConfigAccessException(final String message, final Exception t) {
        super(message, t);
    }
}
