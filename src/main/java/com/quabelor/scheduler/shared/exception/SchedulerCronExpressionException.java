/*
 * SchedulerException subtype callers can catch on its own; it takes a message and optionally the
 * causing exception.
 */
package com.quabelor.scheduler.shared.exception;

public class SchedulerCronExpressionException extends SchedulerException {
    public SchedulerCronExpressionException(final String message) {
        super(message);
    }

    public SchedulerCronExpressionException(final String message, final Exception t) {
        super(message, t);
    }
}
