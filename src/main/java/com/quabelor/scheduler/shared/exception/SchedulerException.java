package com.quabelor.scheduler.shared.exception;

/**
 * Base of every scheduler failure. Unchecked, because it is thrown from Kafka listeners and lambdas
 * that declare no exceptions.
 */
public class SchedulerException extends RuntimeException {

    public SchedulerException(final String message) {
        super(message);
    }

    /**
     * Keeping the cause leaves the underlying failure in the stack trace.
     */
    public SchedulerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
