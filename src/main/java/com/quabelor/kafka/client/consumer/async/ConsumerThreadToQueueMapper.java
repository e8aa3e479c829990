package com.quabelor.kafka.client.consumer.async;

import com.google.common.annotations.VisibleForTesting;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Default mapping: Kafka consumer thread names are assumed to end in "-C-" followed by the thread number.
 * If the consumer N threads already operates on distinct partitions such that there are no overlaps,
 * and the threads are numbered from 1 to N, setting up ackQueues as a List of N blocking queues should provide
 * concurrency across each consumer thread, and the goal should be that a given queue x will only pick up futures
 * coming from handlers that also happen to be on assignments for consumer thread x.
 * <p>
 * If there are more consumer threads than queues, threads are assigned to queues in a round-robin fashion.
 * If the thread number cannot be determined from the thread name,
 * this default implementation will map based on partition id instead.
 *
 */
@Slf4j
public class ConsumerThreadToQueueMapper<K, V> implements RecordToQueueMapper<K, V> {

    /**
     * Matches names ending "-C-" plus digits, e.g. "container-0-C-3" gives thread 3.
     */
    private static final Pattern CONSUMER_THREAD_NAME_PATTERN = Pattern.compile(".*-C-(\\d+)$");
    /**
     * These flags are unsynchronised and only limit log noise; a duplicate warning from concurrent
     * threads is harmless.
     */
    private boolean hasWarnedAboutThreadName;
    private boolean hasWarnedAboutZeroThread;
    private boolean hasWarnedAboutThreadCount;

    /**
     * @param consumerRecord Kafka ConsumerRecord
     * @param blockingQueues Queues to map the records onto
     * @return List element
     * @throws NullPointerException     if blockingQueues is null
     * @throws IllegalArgumentException if blockingQueues is empty
     * @see RecordToQueueMapper#recordToQueue(ConsumerRecord, List)
     */
    @Override
    public BlockingQueue<FutureAcknowledgment<K, V>> recordToQueue(ConsumerRecord<K, V> consumerRecord, @NonNull List<BlockingQueue<FutureAcknowledgment<K, V>>> blockingQueues) {
        if (blockingQueues.isEmpty()) {
            throw new IllegalArgumentException("List of queues cannot be empty");
        }

        String thread = getThreadName();

        Matcher matcher = CONSUMER_THREAD_NAME_PATTERN.matcher(thread);
        if (matcher.matches()) {
            // A digit run too long for an int makes parseInt throw NumberFormatException.
            int threadNumber = Integer.parseInt(matcher.group(1));
            if (threadNumber <= 0) {
                if (!hasWarnedAboutZeroThread) {
                    log.warn(String.format("Consumer thread number %d is expected to be 1 or greater. Will map this thread's messages to the same queue as thread 1.",
                            threadNumber));
                    hasWarnedAboutZeroThread = true;
                }

                threadNumber = 1;
            }

            if (!hasWarnedAboutThreadCount && threadNumber > blockingQueues.size()) {
                log.warn(String.format("Consumer thread number %d is higher than the total number of queues %d. Threads will be assigned to queues in a round-robin fashion.",
                        threadNumber, blockingQueues.size()));
                hasWarnedAboutThreadCount = true;
            }

            // Consumer threads are identified starting at 1, hence subtracting 1 to map to zero-indexed queues;
            // the modulus wraps thread numbers higher than the number of queues
            int index = (threadNumber - 1) % blockingQueues.size();

            return blockingQueues.get(index);
        }

        if (!hasWarnedAboutThreadName) {
            log.warn(String.format("Unable to determine queue from thread name. Unexpected consumer thread name %s. Will default to round-robin based on partition number.",
                    thread));
            hasWarnedAboutThreadName = true;
        }

        // If we can't determine the queue number, fall back on dividing messages in a round-robin fashion
        return blockingQueues.get(consumerRecord.partition() % blockingQueues.size());
    }

    /**
     * @return Thread.currentThread().getName()
     */
    @VisibleForTesting
    String getThreadName() {
        return Thread.currentThread().getName();
    }
}
