package com.quabelor.kafka.client.consumer.async;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.TopicPartition;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.ConsumerSeekAware;
import org.springframework.kafka.support.Acknowledgment;

/**
 * Used to offload acknowledge() calls to a different queue from the consumer thread.
 * The same assigned (thread, partition) may hold onto one or more incomplete and non-ackowledged messages that
 * must move to an ack queue before messages are allowed to be polled again--incomplete nonack'd messages should never
 * block the acking of subsequent messages and cause them to be redelivered later on. This solves that problem
 * by moving long-running incomplete-but-still-nonack'd messages off the Consumer thread, thus leaving it free
 * to ack subsequent completed messages without having to wait for the longest-running message currently in flight.
 * <p>
 * In effect, M ack queues is kind of like making fractional yields if M < N (number of consumer threads), or
 * adding back a server-side processing building block if M > N. The N, M queue-mapping behavior is configurable.
 *
 */
@Slf4j
public class ConcurrentAcknowledgingMessageListener<K, V> implements AcknowledgingMessageListener<K, V>, ConsumerSeekAware {

    private final List<BlockingQueue<FutureAcknowledgment<K, V>>> ackQueues;
    private final AsyncMessageListener<K, V> innerListener;
    private final RecordToQueueMapper<K, V> queueMapper;

    public ConcurrentAcknowledgingMessageListener(@NonNull AsyncMessageListener<K, V> listener,
                                                  @NonNull List<BlockingQueue<FutureAcknowledgment<K, V>>> ackQueues,
                                                  @NonNull RecordToQueueMapper<K, V> recordToQueueMapper) {
        this.ackQueues = ackQueues;
        this.innerListener = listener;
        this.queueMapper = recordToQueueMapper;
    }

    @Override
    public void onPartitionsAssigned(Map<TopicPartition, Long> assignments, ConsumerSeekCallback callback) {
        if (innerListener instanceof ConsumerSeekAware)
            ((ConsumerSeekAware) innerListener).onPartitionsAssigned(assignments, callback);
    }
    
    @Override
    public void onMessage(ConsumerRecord<K, V> data, Acknowledgment acknowledgment) {
        // Called on the consumer thread before the queue is chosen, so the mapper sees the
        // consumer thread's name.
        FutureAcknowledgment<K, V> future = innerListener.onMessage(data, new ReadOnlyAcknowledgment(acknowledgment));

        // Records from the same consumer thread go to the same queue, so their acks are issued in
        // arrival order by a single ack thread.
        BlockingQueue<FutureAcknowledgment<K, V>> queue = queueMapper.recordToQueue(data, ackQueues);
        try {
            // Blocks the consumer thread when a bounded queue is full, which stops further polling
            // until acks catch up.
            queue.put(future);
        } catch (InterruptedException e) {
            // Don't swallow the interrupted flag
            log.warn(String.format("Interrupted while waiting to enqueue a future, message will not be acked topic=%s partition=%d offset=%d",
                    data.topic(), data.partition(), data.offset()));
            // The future is dropped here, so its message is never acked or passed to the error
            // callback.
            Thread.currentThread().interrupt();
        }
    }
}
