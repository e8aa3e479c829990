/*
 * SchedulerException subtype whose message is the lastError argument, optionally paired with the
 * exception that caused it.
 */
package com.quabelor.scheduler.shared.exception;

public class SchedulerKafkaException extends SchedulerException {

    public SchedulerKafkaException(final String lastError, final Exception e) {
        super(lastError, e);
    }

    public SchedulerKafkaException(final String lastError) {
        super(lastError);
    }
}
