package com.quabelor.kafka.client.consumer.async;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Lifecycle manager for the marshalling of futures to Kafka acks happening in
 * one or more {@link AckQueueProcessorTask} instances.
 * <p>
 * Each configured queue will be serviced by a separate thread.
 *
 */
@Slf4j
public class AckQueueProcessingService<K, V> {

    /**
     * Shared across instances so each service started with the default pattern gets distinct
     * thread names.
     */
    private static final AtomicInteger SERVICE_COUNTER = new AtomicInteger(0);
    private final Long maxWaitMillis;
    private final List<BlockingQueue<FutureAcknowledgment<K, V>>> ackQueues;
    private final AsyncErrorCallback<K, V> onError;
    private ExecutorService ackExecutorService = null;

    /**
     * Automatically uses infinite timeout.
     * Instead of a null error callback, a default logging handler will be specified.
     */
    public AckQueueProcessingService(@NonNull List<BlockingQueue<FutureAcknowledgment<K, V>>> ackQueues,
                                     AsyncErrorCallback<K, V> onError) {
        this.ackQueues = ackQueues;
        this.onError = onError != null ? onError : new LogAndAckAsyncErrorCallback<>();
        // Null means take() waits without a timeout.
        this.maxWaitMillis = null;
    }


    /**
     * @param maxWaitMillis Specify the maximum wait time for acknowledgment of a single message before
     *                      timing out and calling the {@link AsyncErrorCallback}. Must be greater than zero.
     *                      A non-positive value will block forever until the {@link
     *                      org.springframework.kafka.support.Acknowledgment} is done.
     * @throws NullPointerException if ackQueues is null.
     */
    public AckQueueProcessingService(@NonNull List<BlockingQueue<FutureAcknowledgment<K, V>>> ackQueues,
                                     long maxWaitMillis,
                                     AsyncErrorCallback<K, V> onError) {
        this.ackQueues = ackQueues;
        this.onError = onError != null ? onError : new LogAndAckAsyncErrorCallback<>();
        // Non-positive values are normalised to null so the task waits without a timeout.
        this.maxWaitMillis = maxWaitMillis <= 0 ? null : maxWaitMillis;
    }

    /**
     * Starts the processing service using a default name pattern.
     *
     * @throws IllegalStateException if service is already started
     */
    public void start() {
        // E.g. the first service yields threads "acks-0-1", "acks-0-2", ...
        start("acks-" + SERVICE_COUNTER.getAndIncrement() + "-%d");
    }

    /**
     * Starts the processing service with one thread per queue.
     *
     * @param threadNamePattern The format pattern for naming threads; it receives the thread counter, so a '%d'
     *                          part distinguishes threads from one another.
     *                          If null is supplied, the underlying thread factory's default naming convention will be
     *                          used.
     * @throws IllegalStateException if service is already started
     */
    public void start(String threadNamePattern) {
        // A stopped service still has a non-null executor, so it cannot be restarted either.
        if (ackExecutorService != null) {
            throw new IllegalStateException("Service is already started");
        }

        // One thread per queue so each task can block on its own queue indefinitely. An empty
        // queue list makes newFixedThreadPool throw IllegalArgumentException.
        ackExecutorService = Executors.newFixedThreadPool(ackQueues.size(), new AckThreadFactory(threadNamePattern));

        for (BlockingQueue<FutureAcknowledgment<K, V>> ackQueue : ackQueues) {
            AckQueueProcessorTask<K, V> ackTask = new AckQueueProcessorTask<>(ackQueue, maxWaitMillis, onError);

            ackExecutorService.submit(ackTask);
        }
    }

    public void stop() {
        // Safe to call before start or more than once.
        if (ackExecutorService == null || ackExecutorService.isShutdown() || ackExecutorService.isTerminated()) {
            // Nothing to do here
            return;
        }
        try {
            // Tasks loop until interrupted, so shutdown() alone will not end them; after the 10
            // second wait shutdownNow() interrupts them.
            ackExecutorService.shutdown();
            if (!ackExecutorService.awaitTermination(10, TimeUnit.SECONDS)) {
                log.warn("Thread pool failed to finish execution within 10 seconds; continuing shutdown without waiting.");
                ackExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Interrupts the workers and restores the interrupt flag.
            ackExecutorService.shutdownNow();
            Thread.currentThread().interrupt();
            log.warn("Interrupt received while waiting for worker threads to shut down.");
        }
    }

}
