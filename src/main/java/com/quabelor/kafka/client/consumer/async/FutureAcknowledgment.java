package com.quabelor.kafka.client.consumer.async;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.support.Acknowledgment;

/**
 * Wraps a {@link Future} with an {@link Acknowledgment} to be used
 * by a {@link org.springframework.kafka.listener.MessageListener}.
 * <p>
 * The caller that calls `get()` on the wrapped Future will get back a
 * RecordProcessingResult and process it.
 * If the RecordProcessingResult is a success, the caller can acknowledge the message
 * through its provided wrapped {@link Acknowledgment}.
 *
 */
public class FutureAcknowledgment<K, V> implements Future<RecordProcessingResult> {

    private final Future<RecordProcessingResult> future;
    /**
     * The package-level acknowledgment getter lets the error callback receive the raw
     * Acknowledgment.
     */
    @Getter(onMethod = @__(@SuppressFBWarnings(justification = "generated code")))
    private final ConsumerRecord<K, V> consumerRecord;
    @Getter(value = AccessLevel.PACKAGE, onMethod = @__(@SuppressFBWarnings(justification = "generated code")))
    private final Acknowledgment acknowledgment;

    /**
     * Can send a null Future. In that case it is considered the same as submitting a task with no future,
     * and {@link #get()} returns a result with status NO_FUTURE.
     * <p>
     * If you call {@link #acknowledge()}, it will end up a no-op if acknowledgment is null.
     *
     * @param future         The Future from the task, may be null.
     * @param record         The consumed Kafka message.
     * @param acknowledgment The acknowledgment for the Kafka message, may be null.
     */
    public FutureAcknowledgment(Future<RecordProcessingResult> future,
                                ConsumerRecord<K, V> record,
                                ReadOnlyAcknowledgment acknowledgment) {
        this.future = future;
        this.consumerRecord = record;
        // Stores the unwrapped acknowledgment so only package code (the ack thread) can commit the
        // offset.
        this.acknowledgment = acknowledgment == null ? null : acknowledgment.getWrappedAcknowledgment();
    }

    /**
     * Acknowledge the message. After this is called, Kafka will commit the consumed message offset for its partition.
     */
    void acknowledge() {
        if (acknowledgment != null) {
            acknowledgment.acknowledge();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A null future cannot be cancelled and reports false.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    @Override
    public boolean isDone() {
        // A null future counts as already done, matching get() returning NO_FUTURE immediately.
        return future == null || future.isDone();
    }

    @Override
    public RecordProcessingResult get() throws InterruptedException, ExecutionException {
        if (future == null) {
            return new RecordProcessingResult(RecordProcessingResult.Status.NO_FUTURE);
        }
        return future.get();
    }

    @Override
    public RecordProcessingResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (future == null) {
            // The timeout is ignored when there is no future; a NO_FUTURE result is returned at
            // once.
            return new RecordProcessingResult(RecordProcessingResult.Status.NO_FUTURE);
        }
        return future.get(timeout, unit);
    }
}
