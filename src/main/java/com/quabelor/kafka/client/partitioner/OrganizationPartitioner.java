package com.quabelor.kafka.client.partitioner;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.producer.Partitioner;
import org.apache.kafka.common.Cluster;

/**
 * This abstract class should be used as the superclass for any Kafka client
 * that wishes to leverage the ability to assign organizations to partitions in
 * such a way that the flow of events for an org-id will be guaranteed to be
 * handled sequentially by a specific Kafka consumer process. The sole abstract
 * function that needs to implemented in your subclass is organizationToPartition().
 *
 */
@Slf4j
public abstract class OrganizationPartitioner implements Partitioner {
    /**
     * Partition 0 acts as a catch-all for organizations whose mapped partition cannot be used.
     * This is why getNextUnusedPartition never hands out 0.
     */
    public static final int UNMAPPED_ORG_DEFAULT_PARTITION = 0;

    /**
     * Function to map an organization Id to a numeric partition assignment value.
     * This is to be implemented by your subclass of {@code OrganizationPartitioner}.
     * 
     * @param orgId  The organization ID whose partition assignment should be mapped
     * @return  An integer indicating the designated partition assignment for the
     *          supplied organization Id.
     */
    public abstract int organizationToPartition(UUID orgId);

    @Override
    public int partition(String topicName, Object key, byte[] keyBytes, Object value, byte[] valueBytes, Cluster cluster) {
        if (key instanceof UUID) {
            UUID orgId = (UUID) key;
            int partition = organizationToPartition(orgId);
            // A negative partition can never be valid, so it goes to the default partition instead
            // of being rejected.
            if (partition < 0) {
                log.warn(String.format("Defaulting to partition %d: organization=%s is assigned to partition %d" +
                                       " but partitions must be non-negative",
                                       UNMAPPED_ORG_DEFAULT_PARTITION, orgId.toString(), partition));
                return UNMAPPED_ORG_DEFAULT_PARTITION;
            }
            // The partition count can be null when there is no metadata for the topic yet. In that
            // case the upper bound is not checked and the mapped partition is trusted.
            Integer numPartitions = cluster.partitionCountForTopic(topicName);
            if (numPartitions != null && partition >= numPartitions) {
                log.warn(String.format("Defaulting to partition %d: organization=%s is assigned to partition %d" +
                                       " but topic=%s has only %d partitions",
                                       UNMAPPED_ORG_DEFAULT_PARTITION, orgId.toString(), partition, topicName,
                                       numPartitions));
                return UNMAPPED_ORG_DEFAULT_PARTITION;
            }
            return partition;
        }

        // Any key that is not a UUID is rejected. A null key throws NullPointerException here
        // instead of IllegalArgumentException.
        throw new IllegalArgumentException("Message key is instance of " + key.getClass().getSimpleName() +
                                           " instead of UUID");
    }
}
