package com.quabelor.kafka.client.consumer.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * An already failed {@link Future}: {@link #get()} throws an {@link ExecutionException} with the
 * exception that ended the processing, so the ack task passes the record to its
 * {@link AsyncErrorCallback} as an EXECUTION_EXCEPTION.
 */
public class ErrorFuture implements Future<RecordProcessingResult> {

    private final Exception exception;

    /**
     * Lombok's NonNull throws NullPointerException on a null exception, so get always has a cause
     * to report.
     */
    public ErrorFuture(@NonNull Exception exception) {
        this.exception = exception;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The future is already done, so it can never be cancelled.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public RecordProcessingResult get() throws ExecutionException {
        throw new ExecutionException(exception);
    }

    @Override
    public RecordProcessingResult get(long timeout, TimeUnit unit) throws ExecutionException {
        // Never waits: the timeout and unit are ignored.
        return get();
    }
}
