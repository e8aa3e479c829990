package com.quabelor.notification.filter.kafka;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.notification.filter.NotificationStreamFilterProcessor;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.PartitionNumber;
import com.quabelor.notification.filter.filter.FilterChain;
import com.quabelor.notification.filter.logging.FormattedLogging;
import com.quabelor.notification.filter.service.NotificationFilterInitializationService;
import com.quabelor.notification.filter.ticker.HistoryReplayingTicker;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.TopicPartition;
import org.springframework.kafka.listener.ConsumerSeekAware;

/**
 * Extends {@link HistoryReplayingKafkaMessageListener} with {@link ConsumerSeekAware} support: on
 * partition assignment, the filter state of the customers on each partition is reset and the
 * consumer seeks back far enough to replay the longest filter lookback window on that partition.
 */
public class SeekAwareHistoryReplayingKafkaMessageListener extends HistoryReplayingKafkaMessageListener implements ConsumerSeekAware {
    private static final FormattedLogging log = FormattedLogging.getLogger(SeekAwareHistoryReplayingKafkaMessageListener.class);

    private final KafkaTopicMetadataReader kafkaTopicMetadataReader;
    private final CustomerIdPartitioner partitioner;

    public SeekAwareHistoryReplayingKafkaMessageListener(NotificationStreamFilterProcessor processor, List<CustomerId> validCustomers,
                                                         Map<CustomerId, FilterChain> customerFilterChains, Map<CustomerId, Ticker> customerTickers,
                                                         KafkaTopicMetadataReader kafkaTopicMetadataReader, CustomerIdPartitioner partitioner,
                                                         NotificationFilterInitializationService filterInitializationService) {
        super(processor, validCustomers, customerFilterChains, customerTickers, filterInitializationService);
        this.partitioner = partitioner;
        this.kafkaTopicMetadataReader = kafkaTopicMetadataReader;
    }

    /**
     * No seek callback is kept, because seeks happen only inside onPartitionsAssigned.
     */
    @Override
    public void registerSeekCallback(ConsumerSeekCallback callback) { }

    @Override
    public void onIdleContainer(Map<TopicPartition, Long> assignments, ConsumerSeekCallback callback) { }

    /**
     * Synchronized because the container's consumer threads share this listener, and with it the
     * metadata reader's single KafkaConsumer, which is not safe for multi-threaded access.
     */
    @Override
    public synchronized void onPartitionsAssigned(Map<TopicPartition,Long> assignments, ConsumerSeekCallback callback) {
        // Each assigned partition is handled on its own; partitions of other topics are logged and
        // skipped.
        for( Map.Entry<TopicPartition,Long> entry : assignments.entrySet() ) {
            if( !entry.getKey().topic().equals(kafkaTopicMetadataReader.getTopic()) ) {
                log.warn(String.format(
                        "The HistoryReplayingKafkaMessageListener has been informed about a partition assignment for unexpected topic %s; ignoring.",
                        entry.getKey().topic()));
                continue;
            }
            PartitionNumber partition = new PartitionNumber(entry.getKey().partition());
            final Long lastCommittedOffset = entry.getValue();  // the last committed offset value for this Kafka partition
            log.info(String.format("Listener has been assigned partition %d with last committed offset %d", partition.getValue(), lastCommittedOffset));
            // The committed offset is recorded first so that onMessage can tell replayed records
            // (those below it) from live ones.
            setLastCommittedOffset(partition,lastCommittedOffset);

            // Find the offset covering the longest lookback window among all filters that may get messages on this partition
            Set<CustomerId> customersOnThisPartition = partitioner.customerIdsOnPartition(partition, getValidCustomers());
            // The lookback offset is worked out before the filter state is reset, from the chains'
            // lookback intervals.
            final Long lookbackToOffset = kafkaTopicMetadataReader.getLookbackOffset(partition, customersOnThisPartition, getCustomerFilters());
            // Clear filter state (prepare a retained filter chain to rewind time)
            for( CustomerId customer : customersOnThisPartition ) {
                final FilterChain filter = getCustomerFilters().get(customer);
                if( filter == null ) {
                    log.warn("No filter chain was found for customer " + customer.toString());
                    continue;
                }
                // Register a new HistoryReplayingTicker and reset the filter chain with it
                final HistoryReplayingTicker ticker = new HistoryReplayingTicker();
                getCustomerTickers().put(customer,ticker);
                filter.resetState(ticker);
            }
            // If the lookback offset causes a re-read, seek the consumer back to it
            if( lookbackToOffset != null && lookbackToOffset <= lastCommittedOffset ) {
                log.info(String.format("Assigned Partition %d with last committed offset %d; looking back to offset %d", partition.getValue(), lastCommittedOffset, lookbackToOffset));
                callback.seek(kafkaTopicMetadataReader.getTopic(), partition.getValue(), lookbackToOffset);
            }
            else {
                log.info(String.format("Assigned Partition %d with last committed offset %d; no lookback necessary", partition.getValue(), lastCommittedOffset));
            }
        }
    }
}
