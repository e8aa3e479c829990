package com.quabelor.kafka.client.consumer.async;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * A {@link RecordToQueueMapper} implementation that assigns messages to queues based on partition % queues.count.
 *
 * @param <K> - Topic key type.
 * @param <V> - Topic value type.
 */
public class RoundRobinPartitionToQueueMapper<K,V> implements RecordToQueueMapper<K, V> {

    /**
     * Records from the same partition always go to the same queue, which keeps per-partition order
     * within one queue.
     */
    @Override
    public BlockingQueue<FutureAcknowledgment<K, V>> recordToQueue(ConsumerRecord<K, V> consumerRecord,
            @NonNull List<BlockingQueue<FutureAcknowledgment<K, V>>> queues) {

        // This check is needed because the modulo below would divide by zero on an empty list.
        if (queues.isEmpty()) {
            throw new IllegalArgumentException("List of queues cannot be empty");
        }

        if (consumerRecord == null) {
            throw new NullPointerException("consumerRecord cannot be null");
        }

        // For example, partition 7 with 3 queues goes to index 1. Partitions are non-negative, so
        // the index stays in range.
        return queues.get(consumerRecord.partition() % queues.size());
    }
}
