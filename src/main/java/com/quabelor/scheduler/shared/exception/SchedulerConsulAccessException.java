/*
 * SchedulerException subtype built from a message alone or a message plus the exception that
 * caused it.
 */
package com.quabelor.scheduler.shared.exception;

public class SchedulerConsulAccessException extends SchedulerException {
    public SchedulerConsulAccessException(final String message) {
        super(message);
    }

    public SchedulerConsulAccessException(final String message, final Exception t) {
        super(message, t);
    }
}
