package com.quabelor.kafka.client.partitioner;

import com.quabelor.kafka.client.configuration.BootstrapServersSource;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.IntegerDeserializer;

/**
 * This class supplies the base client implementation used to read organization
 * partition assignments. It does so by reading all of the partition
 * assignments available on the organization partition topic in Kafka. For
 * organizations whose partition assignment is not available at this time, a
 * call to getNextUnusedPartition() will return a partition value that is not in
 * use.
 * 
 */
@Slf4j
@Deprecated
public class DefaultPartitionAssignmentReader implements PartitionAssignmentReader {
    /**
     * Default topic read when no topic name is given; assignments are read only from partition 0
     * of whichever topic is used.
     */
    public static final String PARTITION_MAP_TOPIC_DEFAULT = "organization-partitions-agg";
    public static final long POLL_TIMEOUT_MILLIS = 1000;
    @Getter(onMethod = @__(@SuppressFBWarnings(value = {}, justification = "generated code")))
    private final String consumerGroupId = "org-partition-reader-" + UUID.randomUUID().toString();
    @Getter(onMethod = @__(@SuppressFBWarnings(value = {}, justification = "generated code")))
    private final String organizationPartitionTopicName;
    private final long pollTimeoutMillis;
    private final BootstrapServersSource bootstrapServersSource;
    /**
     * Both maps stay null until the first read; every public accessor checks this and loads the
     * maps lazily from Kafka on first use.
     */
    private Map<UUID, Integer> orgIdToPartitionMappings = null;
    /**
     * A TreeMap keeps partition numbers sorted. Empty partitions are removed from it, so its key
     * set is exactly the set of partitions in use.
     */
    private TreeMap<Integer, Set<UUID>> partitionToOrgIdsMappings = null;

    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}. Communication with Kafka is
     * done via the client whose boostrap servers are the provided comma-separated
     * list of bootstrap servers.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     */
    public DefaultPartitionAssignmentReader(String kafkaBootstrapServers) {
        this(() -> kafkaBootstrapServers, POLL_TIMEOUT_MILLIS, PARTITION_MAP_TOPIC_DEFAULT);
    }
    
    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code kafkaBootstrapServers}.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     * @param pollTimeoutMillis the number of milliseconds to wait when polling for records on the organization/partition topic
     */
    public DefaultPartitionAssignmentReader(String kafkaBootstrapServers, long pollTimeoutMillis) {
        this(() -> kafkaBootstrapServers, pollTimeoutMillis, PARTITION_MAP_TOPIC_DEFAULT);
    }
    
    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code kafkaBootstrapServers}.
     * 
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     * @param organizationPartitionTopicName  Name of the organization partition topic 
     */
    public DefaultPartitionAssignmentReader(String kafkaBootstrapServers, String organizationPartitionTopicName) {
        this(() -> kafkaBootstrapServers, POLL_TIMEOUT_MILLIS, organizationPartitionTopicName);
    }

    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code kafkaBootstrapServers}.
     *
     * @param kafkaBootstrapServers  comma separated list of bootstrap servers that will be used to connect to Kafka.
     * @param pollTimeoutMillis the number of milliseconds to wait when polling for records on the organization/partition topic
     * @param organizationPartitionTopicName  Name of the organization partition topic
     */
    public DefaultPartitionAssignmentReader(String kafkaBootstrapServers, long pollTimeoutMillis,
            String organizationPartitionTopicName) {
        this(() -> kafkaBootstrapServers, pollTimeoutMillis, organizationPartitionTopicName);
    }
    
    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code bootstrapServersSource}.
     * 
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                   will be used to connect to Kafka.
     */
    public DefaultPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource) {
        this(bootstrapServersSource, POLL_TIMEOUT_MILLIS, PARTITION_MAP_TOPIC_DEFAULT);
    }

    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code bootstrapServersSource}.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                  will be used to connect to Kafka.
     * @param pollTimeoutMillis the number of milliseconds to wait when polling for records on the organization/partition topic
     */
    public DefaultPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource, long pollTimeoutMillis) {
        this(bootstrapServersSource, pollTimeoutMillis, PARTITION_MAP_TOPIC_DEFAULT);
    }
    
    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code bootstrapServersSource}.
     * 
     * @param bootstrapServersSource function that supplies the boostrap servers that
     *                   will be used to connect to Kafka.
     * @param organizationPartitionTopicName  Name of the organization partition topic
     */
    public DefaultPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource, String organizationPartitionTopicName) {
        this(bootstrapServersSource, POLL_TIMEOUT_MILLIS, organizationPartitionTopicName);
    }
    
    /**
     * Initialize a {@code DefaultPartitionAssignmentReader}.
     * Communication with Kafka is done via the client with
     * the provided {@code bootstrapServersSource}.
     *
     * @param bootstrapServersSource  Function that supplies the boostrap servers that
     *                   will be used to connect to Kafka.
     * @param pollTimeoutMillis the number of milliseconds to wait when polling for records on the organization/partition topic
     * @param organizationPartitionTopicName  Name of the organization partition topic
     */
    public DefaultPartitionAssignmentReader(BootstrapServersSource bootstrapServersSource, long pollTimeoutMillis,
            String organizationPartitionTopicName) {
        this.bootstrapServersSource = bootstrapServersSource;
        this.pollTimeoutMillis = pollTimeoutMillis;
        this.organizationPartitionTopicName = organizationPartitionTopicName;
    }

    @Override
    public Integer organizationToPartition(UUID orgId) {
        // The first call blocks while the whole topic is read, for at least one poll timeout.
        if (this.partitionToOrgIdsMappings == null) {
            initialPopulatePartitionMap();
        }

        if (!orgIdToPartitionMappings.containsKey(orgId)) {
            return null;
        }

        return orgIdToPartitionMappings.get(orgId);
    }

    @Override
    public Map<Integer, Set<UUID>> getPartitionMap() {
        if (this.partitionToOrgIdsMappings == null) {
            initialPopulatePartitionMap();
        }
        
        // Each call builds a new outer map and wraps each set as unmodifiable, so callers can
        // change the returned map without touching internal state. The inner sets are views of
        // live data, though, so their contents can still change later.
        return partitionToOrgIdsMappings.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                                          e -> Collections.unmodifiableSet(e.getValue())));
    }
    
    @Override
    public int getNextUnusedPartition() {
        if (this.partitionToOrgIdsMappings == null) {
            initialPopulatePartitionMap();
        }
        
        // This scans upward from 1 and returns the first partition with no organizations. For
        // example, with partitions {1, 2, 4} in use it returns 3, and with none in use it returns
        // 1.
        int i = 0;
        List<Integer> usedPartitions = new ArrayList<>(partitionToOrgIdsMappings.keySet());
        for (; i == 0 || usedPartitions.contains(i); i++) {
            // skip partition 0 and every partition already in use
        }
        return i;
    }

    @Override
    public @NonNull Set<UUID> organizationsOnPartition(@NonNull Integer partition) {
        if (this.partitionToOrgIdsMappings == null) {
            initialPopulatePartitionMap();
        }
        
        // An unknown partition gives an empty immutable set, never null.
        return partitionToOrgIdsMappings.getOrDefault(partition, Collections.emptySet());
    }

    /**
     * @param orgId The organization whose partition assignment has changed.  Cannot be {@code null}.
     * @param assignedPartition {@code null} if the previous ID has been unassigned.
     */
    void updateAssignment(@NonNull UUID orgId, Integer assignedPartition) {
        // Assignment records are tombstone style: a null value means the organization was
        // unassigned. The two maps must be updated together so they stay inverses of each other.
        if (this.partitionToOrgIdsMappings == null) {
            initialPopulatePartitionMap();
        }
        
        if (assignedPartition == null) {
            Integer oldAssignment = orgIdToPartitionMappings.get(orgId);
            orgIdToPartitionMappings.remove(orgId);
            removeOldAssignmentFromPartition(oldAssignment, orgId);
        }
        else {
            Integer oldAssignment = orgIdToPartitionMappings.get(orgId);
            orgIdToPartitionMappings.put(orgId, assignedPartition);
            // The old entry is removed before the new one is added. If an organization is
            // reassigned to the same partition, removing first may drop an empty set, and
            // computeIfAbsent then recreates it.
            removeOldAssignmentFromPartition(oldAssignment, orgId);
            partitionToOrgIdsMappings.computeIfAbsent(assignedPartition, i -> new HashSet<>());
            partitionToOrgIdsMappings.get(assignedPartition).add(orgId);
        }
    }
    
    private void removeOldAssignmentFromPartition(Integer oldAssignment, UUID orgId) {
        // A null old assignment means the organization had no partition before, so there is
        // nothing to remove.
        if (oldAssignment != null &&
                partitionToOrgIdsMappings.containsKey(oldAssignment)) {
            partitionToOrgIdsMappings.get(oldAssignment).remove(orgId);
            if (partitionToOrgIdsMappings.get(oldAssignment).isEmpty()) {
                // Dropping emptied sets keeps the key set equal to the partitions in use, which
                // getNextUnusedPartition relies on.
                partitionToOrgIdsMappings.remove(oldAssignment);
            }
        }
    }

    Map<String, Object> getConsumerConfig() {
        Map<String, Object> consumerConfig = new HashMap<>();
        consumerConfig.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServersSource.getBootstrapServerList());
        consumerConfig.put(ConsumerConfig.REQUEST_TIMEOUT_MS_CONFIG, "20000");
        consumerConfig.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, "15000");
        // Auto commit is off and the offset reset is "earliest". Together with the unique group,
        // every new consumer replays the full assignment history.
        consumerConfig.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, false);
        consumerConfig.put(ConsumerConfig.GROUP_ID_CONFIG, consumerGroupId);
        consumerConfig.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, UUIDDeserializer.class);
        consumerConfig.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, IntegerDeserializer.class);
        consumerConfig.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        return consumerConfig;
    }

    // Get a full itemization of the organization ID -> partition assignments as they exist now from Kafka
    void initialPopulatePartitionMap() {
        // The maps are replaced with fresh empty ones before reading, so a repeated call rebuilds
        // from the beginning rather than merging with old data.
        initMaps();

        try (KafkaConsumer<UUID, Integer> consumer = new KafkaConsumer<>(getConsumerConfig())) {
            TopicPartition tp = new TopicPartition(organizationPartitionTopicName, 0);
            Collection<TopicPartition> tps = Collections.singletonList(tp);

            consumer.assign(tps);
            // Records are applied in log order and the latest record for each organization wins,
            // so the read must start at the beginning.
            consumer.seekToBeginning(tps);
            
            // This forces a broker round trip before polling, so an unreachable cluster fails here
            // instead of silently producing an empty map.
            ensureKafkaAvailable(consumer, tp);
            
            long endOffset = consumer.endOffsets(tps).get(tp);
            ConsumerRecords<UUID, Integer> records = consumer.poll(pollTimeoutMillis);

            // Reading continues until the end offset seen at the start has been reached and a
            // poll comes back empty, so a slow fetch does not cut the read off early.
            while(!records.isEmpty() || consumer.position(tp) < endOffset) {
                for (ConsumerRecord<UUID, Integer> record : records) {
                    updateAssignment(record.key(), record.value());
                }

                records = consumer.poll(pollTimeoutMillis);
            }
        } catch (RuntimeException e) {
            orgIdToPartitionMappings = null;
            partitionToOrgIdsMappings = null;
            throw e;
        }
    }

    void initMaps() {
        // A ConcurrentHashMap does not accept null keys, so a record with a null key makes put
        // throw.
        orgIdToPartitionMappings = new ConcurrentHashMap<>();
        partitionToOrgIdsMappings = new TreeMap<>();
    }
    
    private void ensureKafkaAvailable(KafkaConsumer<?, ?> consumer, TopicPartition tp) {
        // Fetching the beginning offset requires a round trip to the broker
        Map<TopicPartition, Long> topics = consumer.beginningOffsets(Collections.singletonList(tp));
        if (log.isDebugEnabled()) {
            log.debug(String.format("Subscribing to %s-%d with beginning offset %d", tp.topic(), tp.partition(),
                                    topics.get(tp)));
        }
    }

}
