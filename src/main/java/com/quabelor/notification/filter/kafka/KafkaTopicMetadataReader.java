package com.quabelor.notification.filter.kafka;

import com.quabelor.kafka.client.metadata.KafkaMetadataReader;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.PartitionNumber;
import com.quabelor.notification.filter.filter.FilterChain;

import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.Consumer;
import org.springframework.kafka.core.ConsumerFactory;

/**
 * Extends {@link KafkaMetadataReader} to focus particularly on the problem of retrieving
 * information about a particular topic.
 */
public class KafkaTopicMetadataReader extends KafkaMetadataReader {
    private final String topic;

    /**
     * @param consumer A {@link Consumer} that can be used for metadata inquiries.
     * @param topic The string identifying the topic to be inspected
     * @exception NullPointerException if either of the {@code consumer} or {@code topic}
     *      parameters are null.
     */
    public KafkaTopicMetadataReader(@NonNull Consumer<?, ?> consumer, @NonNull String topic) {
        super(consumer);
        this.topic = topic;
    }

    /**
     * @param consumerFactory A {@link ConsumerFactory} used to source {@link Consumer}
     *      instances that can be used for metadata inquiries.
     * @param topic The string identifying the topic to be inspected
     * @exception NullPointerException if either of the {@code consumerFactory} or {@code topic}
     *      parameters are null.
     */
    public KafkaTopicMetadataReader(@NonNull ConsumerFactory<?, ?> consumerFactory, @NonNull String topic) {
        super(consumerFactory);
        this.topic = topic;
    }

    /**
     * Retrieves the number of partitions defined for the topic
     *
     * @return  The number of partitions
     * @see KafkaMetadataReader#getNumPartitions(String)
     */
    int getNumPartitions() {
        // Delegates to the base reader using the topic fixed at construction.
        return getNumPartitions(topic);
    }

    /**
     * Retrieves the last committed offset information for a specified partition.
     *
     * @param   partition The {@link PartitionNumber} for which to retrieve information
     * @return  The last committed offset for this partition
     * @see   KafkaMetadataReader#getLastCommittedOffset(String, int)
     */
    public Long getLastCommittedOffset(@NonNull PartitionNumber partition) {
        return getLastCommittedOffset(topic, partition.getValue());
    }

    /**
     * Finds the longest {@link FilterChain} lookback interval among the customers on a
     * partition, and calls {@link KafkaMetadataReader#getLookbackOffset(String, int, Duration)}
     * with it to find the earliest offset to consider in a seek-to-offset type of operation.
     *
     * @param   partition The partition
     * @param   customersOnThisPartition pre-filtered subset of customers known to the consumer for
     *      which messages might appear on the given partition
     * @param   customerFilters A {@link Map} of filter chains by customer to be
     *      considered (even though only some may be relevant)
     * @return  the offset in the given partition from which a seek-to-offset operation should
     *      start so that the longest lookback window of all filter chains on the partition is
     *      taken into account
     * @see FilterChain#getLookbackInterval()
     */
    public Long getLookbackOffset(PartitionNumber partition, Set<CustomerId> customersOnThisPartition, Map<CustomerId, FilterChain> customerFilters) {
        // Only filter chains for customers on this partition count toward the maximum; for
        // example, with lookbacks of 5 and 30 minutes, the 30-minute window is used.
        Duration longestWindow = customerFilters.entrySet().stream()
                .filter(customerFilterEntry -> customersOnThisPartition.contains(customerFilterEntry.getKey()))
                .max(Comparator.comparing(customerFilterEntry -> customerFilterEntry.getValue().getLookbackInterval()))
                .map(maxFilter -> maxFilter.getValue().getLookbackInterval())
                .orElse(null);
        // The resulting offset is where a seek should start so that the widest window on this
        // partition is replayed.
        return getLookbackOffset(topic, partition.getValue(), longestWindow);
    }

    public String getTopic() {
        return topic;
    }
}
