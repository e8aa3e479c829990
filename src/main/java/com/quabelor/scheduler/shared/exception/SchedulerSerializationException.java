package com.quabelor.scheduler.shared.exception;

/**
 * Exception wrapping other internal exception (de)serialization. For example, when the serializer
 * throws an IOException.
 */
public class SchedulerSerializationException extends SchedulerException {

    /**
     * Without a cause, the original stack trace is lost. Pass the wrapped exception when one
     * exists.
     */
    public SchedulerSerializationException(final String message) {
        super(message);
    }

    public SchedulerSerializationException(final String message, final Exception e) {
        super(message, e);
    }
}
