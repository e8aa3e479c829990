package com.quabelor.kafka.client.partitioner;

import com.quabelor.kafka.client.XmKafkaClientException;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.producer.ProducerConfig;

/**
 * <p>Determines organization partitions through a {@link PartitionAssignmentReader}.</p>
 *
 * <p>Set the below configuration property to override which topic to use to
 * consume the partition assignments (replacing TOPIC_NAME with the topic holding
 * the partition assignments).</p>
 * <pre>{@code
 * "xm.organization.partitions.topic", "TOPIC_NAME"
 * }</pre>
 *
 * <p>If you desire to warm the application cache with all partition assignments
 * and/or be notified of all partition assignment updates in your application,
 * set the below configuration property to true:</p>
 * <pre>{@code
 * "xm.organization.partitions.subscribe.to.updates", true
 * }</pre>
 * <p>A {@link PartitionAssignmentListener} can then be registered with the
 * <code>xm.organization.partitions.subscribe.to.updates.listener</code> property.</p>
 *
 * <p>A {@link PartitionAssignmentReader} instance can also be supplied directly with the
 * <code>xm.organization.partitions.reader.instance</code> property.</p>
 *
 * @deprecated replaced by {@link CustomerConfigPartitioner}
 */
@Slf4j
@Deprecated
public class ByOrganizationPartitioner extends OrganizationPartitioner {

    public static final String PARTITION_MAP_READER_INSTANCE_CONFIG = "xm.organization.partitions.reader.instance";
    public static final String PARTITION_MAP_READER_TIMEOUT_CONFIG = "xm.organization.partitions.reader.poll.timeout.millis";
    public static final String PARTITION_MAP_TOPIC_CONFIG = "xm.organization.partitions.topic";
    public static final String PARTITION_MAP_SUBSCRIBE_UPDATES_CONFIG = "xm.organization.partitions.subscribe.to.updates";
    public static final String PARTITION_MAP_SUBSCRIBE_UPDATES_LISTENER_CONFIG = "xm.organization.partitions.subscribe.to.updates.listener";

    PartitionAssignmentReader partitionAssignmentReader;

    /**
     * Close errors are swallowed so that shutting down the partitioner never throws.
     */
    @Override
    public void close() {
        if (partitionAssignmentReader != null && partitionAssignmentReader instanceof AutoCloseable) {
            try {
                ((AutoCloseable) partitionAssignmentReader).close();
            } catch (Exception e) {
                // Ignore error
            }
        }
    }

    /**
     * Configuration is chosen in this priority order: an injected reader instance, then a
     * listening reader if updates are requested, otherwise a lookup reader.
     */
    @Override
    public void configure(Map<String, ?> configs) {

        // support dependency injection instead of configs
        if (configs.containsKey(PARTITION_MAP_READER_INSTANCE_CONFIG)) {
            // When an instance is supplied, every other partition-map setting is ignored.
            partitionAssignmentReader = (PartitionAssignmentReader)configs.get(PARTITION_MAP_READER_INSTANCE_CONFIG);
            return;
        }

        String bootstrap = (String)configs.get(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG);
        boolean isSubscribeToUpdates = booleanConfigValue(PARTITION_MAP_SUBSCRIBE_UPDATES_CONFIG, configs);
        String topic = configs.containsKey(PARTITION_MAP_TOPIC_CONFIG) ? (String)configs.get(PARTITION_MAP_TOPIC_CONFIG) : null;
        // The timeout must be supplied as a String. A non-String value fails the cast. It defaults
        // to 1000 ms.
        long pollTimeoutMillis = configs.containsKey(PARTITION_MAP_READER_TIMEOUT_CONFIG) ? Long.valueOf((String)configs.get(PARTITION_MAP_READER_TIMEOUT_CONFIG)) : 1000L;

        if (isSubscribeToUpdates) {
            if (topic != null) {
                // A null topic selects the reader constructor that uses its own topic.
                partitionAssignmentReader = new ListeningPartitionAssignmentReader(bootstrap, pollTimeoutMillis, topic);
            }
            else {
                partitionAssignmentReader = new ListeningPartitionAssignmentReader(bootstrap, pollTimeoutMillis);
            }
            // A listener value of the wrong type is silently ignored.
            if (configs.containsKey(PARTITION_MAP_SUBSCRIBE_UPDATES_LISTENER_CONFIG) &&
                    configs.get(PARTITION_MAP_SUBSCRIBE_UPDATES_LISTENER_CONFIG) instanceof PartitionAssignmentListener) {
                ((ListeningPartitionAssignmentReader)partitionAssignmentReader).addPartitionAssignmentListener((PartitionAssignmentListener)configs.get(PARTITION_MAP_SUBSCRIBE_UPDATES_LISTENER_CONFIG));
            }
        }
        // We need to actively lookup partition assignments
        else {

            if (topic != null) {
                partitionAssignmentReader = new DefaultPartitionAssignmentReader(bootstrap, pollTimeoutMillis, topic);
            }
            else {
                partitionAssignmentReader = new DefaultPartitionAssignmentReader(bootstrap, pollTimeoutMillis);
            }
        }
    }

    /**
     * Throws if configure has not run. Organizations with no mapping fall back to partition 0 with
     * a warning rather than failing.
     */
    @Override
    public int organizationToPartition(@NonNull UUID orgId) {
        if(partitionAssignmentReader == null) {
            throw new XmKafkaClientException("Unable to determine partition mapping for customer="+orgId.toString(),
                    new IllegalStateException("ByOrganizationPartitioner has not yet been configured"));
        }
        Integer partition = partitionAssignmentReader.organizationToPartition(orgId);
        if (partition == null) {
            log.warn(String.format("Defaulting to partition %d: No partition mapping found for organization=%s",0,orgId.toString()));
            return 0;
        }
        return partition;
    }

    @NonNull
    public Set<UUID> organizationsOnPartition(@NonNull Integer partition) {
        // The result is whatever the reader returns, and it is declared non-null.
        if(partitionAssignmentReader == null) {
            throw new XmKafkaClientException("Unable to determine customers on partition "+partition,
                    new IllegalStateException("ByOrganizationPartitioner has not yet been configured"));
        }
        return partitionAssignmentReader.organizationsOnPartition(partition);
    }

    /**
     * Absent means false. A String is parsed, so any text except "true" (ignoring case) gives
     * false. Any other type must be a Boolean or the cast fails, and a null value fails on
     * unboxing.
     */
    private boolean booleanConfigValue(String key, Map<String, ?> configs) {

        // default if no config is false
        if (!configs.containsKey(key)) {
            return false;
        }

        Object val = configs.get(key);

        if (val instanceof String) {
            return Boolean.valueOf((String)val);
        }
        else {
            return (Boolean)val;
        }
   }
}
