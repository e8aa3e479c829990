package com.quabelor.scheduler.shared.exception;

/**
 * Exception wrapping other internal exceptions (de)serialization. For example, when the serializer
 * throws an IOException.
 */
public class SchedulerDeserializationException extends SchedulerException {

    /**
     * The message-only form carries no cause. Use the two-argument form to keep the underlying
     * exception, such as an IOException.
     */
    public SchedulerDeserializationException(final String message) {
        super(message);
    }

    public SchedulerDeserializationException(final String message, final Exception e) {
        super(message, e);
    }
}
