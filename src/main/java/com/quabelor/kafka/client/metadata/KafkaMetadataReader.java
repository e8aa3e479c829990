/*
 * Answers partition-count, committed-offset and time-to-offset queries through a single Kafka
 * Consumer. That consumer is either supplied directly or created on first use from a
 * ConsumerFactory by getConsumer. It is then reused by every later query, so all calls share its
 * state.
 */
package com.quabelor.kafka.client.metadata;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.consumer.OffsetAndTimestamp;
import org.apache.kafka.common.TopicPartition;
import org.springframework.kafka.core.ConsumerFactory;

public class KafkaMetadataReader {
    
    private ConsumerFactory<?, ?> consumerFactory;
    private Consumer<?, ?> consumer;
    
    public KafkaMetadataReader(@NonNull Consumer<?, ?> consumer) {
        this.consumer = consumer;
    }
    
    public KafkaMetadataReader(@NonNull ConsumerFactory<?, ?> consumerFactory) {
        this.consumerFactory = consumerFactory;
    }
    
    public int getNumPartitions(@NonNull String topic) {
        return getConsumer().partitionsFor(topic).size();
    }

    /**
     * Each constructor sets exactly one field, so the factory is non-null whenever the consumer is
     * still null.
     */
    private Consumer<?, ?> getConsumer() {
        if (consumer == null) {
            consumer = consumerFactory.createConsumer();
        }
        
        return consumer;
    }

    public Long getLastCommittedOffset(String topic, int partition) {
        TopicPartition tp = new TopicPartition(topic, partition);
        OffsetAndMetadata meta = getConsumer().committed(tp);

        // committed gives null when the group has no committed offset for the partition, and that
        // null is passed on instead of being mapped to a default.
        if (meta == null) {
            return null;
        } else {
            return meta.offset();
        }
    }

    public Long getLookbackOffset(@NonNull String topic, int partition, Duration lookbackWindow) {

        TopicPartition tp = new TopicPartition(topic, partition);

        Long lookbackToOffset = null;

        if (lookbackWindow != null) {
            // Example: a one-hour window at time T asks for T minus 3,600,000 ms. offsetsForTimes
            // then returns the earliest offset whose timestamp is at or after that instant.
            Long millis = new Date().getTime() - lookbackWindow.toMillis();
            Map<TopicPartition, OffsetAndTimestamp> offsets = getConsumer().offsetsForTimes(Collections.singletonMap(tp, millis));

            // offsets, or the entry for tp, may be null
            if (offsets != null && offsets.containsKey(tp) && offsets.get(tp) != null) {
                lookbackToOffset = offsets.get(tp).offset();
            }
        }

        // Null when no window was given or no offset matches the timestamp.
        return lookbackToOffset;
    }
}
