package com.quabelor.kafka.client.consumer.async;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.SchedulingAwareRunnable;

/**
 * One AckQueueProcessorTask will always be subscribed to a given {@link BlockingQueue} of futures.
 * It loops, taking a {@link FutureAcknowledgment} from the queue and <br/>
 * - waiting for it to finish <br/>
 * - checking to see if it is a success or failure (for failures, it calls the {@link AsyncErrorCallback} instance)
 * - acknowledging the message with kafka
 * <p>
 * Having a separate ack thread per queue means that a large backlog for one queue
 * does not block acks for other queues.
 *
 */
@Slf4j
class AckQueueProcessorTask<K, V> implements SchedulingAwareRunnable {

    private final BlockingQueue<FutureAcknowledgment<K, V>> ackQueue;
    private final Long maxWaitMillis;
    private final AsyncErrorCallback<K, V> onError;

    /**
     * @param ackQueue      Blocking queue of futures
     * @param maxWaitMillis Specify the maximum wait time for acknowledgment of a single message before
     *                      timing out and calling the {@link AsyncErrorCallback}. Must be greater than zero.
     *                      A null or non-positive value will block forever until the {@link
     *                      org.springframework.kafka.support.Acknowledgment} is done.
     * @throws NullPointerException if queue or error callback are null.
     */
    AckQueueProcessorTask(@NonNull BlockingQueue<FutureAcknowledgment<K, V>> ackQueue,
                          Long maxWaitMillis,
                          @NonNull AsyncErrorCallback<K, V> onError) {
        this.ackQueue = ackQueue;
        this.maxWaitMillis = maxWaitMillis;
        this.onError = onError;
    }

    /**
     * @return {@code true} indicating long-lived execution: this task will always run in its own thread.
     */
    @Override
    public boolean isLongLived() {
        return true;
    }

    @Override
    public void run() {
        // The interrupt flag is the only way the loop ends; it is checked again after take() and
        // after each record so a shutdownNow stops promptly.
        while (!Thread.currentThread().isInterrupted()) {
            // Null only when take() was interrupted.
            FutureAcknowledgment<K, V> futureWithAck = getNextTask();
            if (futureWithAck == null || Thread.currentThread().isInterrupted()) {
                break;
            }

            try {
                processRecord(futureWithAck);

                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            } catch (Exception e) {
                // Callback or acknowledge failures must not kill the thread, or its queue would
                // never be drained again.
                log.error("Unhandled exception in Kafka acknowledgment or the AsyncErrorCallback. Acknowledgement processing thread will continue, but some messages may be lost or unacked.", e);
            }
        }
    }

    private FutureAcknowledgment<K, V> getNextTask() {
        try {
            // Blocks until a new item appears in the queue
            return ackQueue.take();
        } catch (InterruptedException e) {
            // Re-sets the flag cleared by the InterruptedException so run() exits.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Wait for the message processing logic to complete. If there had been an
     * error, send it to the error handler; otherwise, acknowledge the kafka message.
     *
     * @param futureWithAck A future {@link RecordProcessingResult} wrapper containing an
     *                      {@link org.springframework.kafka.support.Acknowledgment Acknowledgment}.
     */
    @VisibleForTesting
    void processRecord(FutureAcknowledgment<K, V> futureWithAck) {
        try {
            // The processing task will either complete with a response or throw an exception
            RecordProcessingResult result = maxWaitMillis != null && (maxWaitMillis > 0)
                    ? futureWithAck.get(maxWaitMillis, TimeUnit.MILLISECONDS)
                    : futureWithAck.get(); // Returns once result is available

            // Task has finished, check from the result what to do
            if (result.isSuccess()) {
                futureWithAck.acknowledge();
            } else {
                // Failed results are not acked here; the callback decides whether to acknowledge.
                onError.onErrorResult(result, futureWithAck.getConsumerRecord(), futureWithAck.getAcknowledgment());
            }
        } catch (ExecutionException e) {
            onError.onErrorResult(new RecordProcessingResult(RecordProcessingResult.Status.EXECUTION_EXCEPTION, e),
                                  futureWithAck.getConsumerRecord(), futureWithAck.getAcknowledgment());
        } catch (TimeoutException e) {
            onError.onErrorResult(new RecordProcessingResult(RecordProcessingResult.Status.EXECUTION_TIMEOUT, e),
                                  futureWithAck.getConsumerRecord(), futureWithAck.getAcknowledgment());
        } catch (InterruptedException e) {
            // The record is handed to the callback before the interrupt flag is restored, so the
            // message is not silently dropped.
            onError.onErrorResult(new RecordProcessingResult(RecordProcessingResult.Status.EXECUTION_INTERRUPTED, e),
                                  futureWithAck.getConsumerRecord(), futureWithAck.getAcknowledgment());

            Thread.currentThread().interrupt();
        }
    }

}
