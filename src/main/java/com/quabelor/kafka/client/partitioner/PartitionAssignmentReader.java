package com.quabelor.kafka.client.partitioner;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

/**
 * Values are Kafka partition numbers. A single organization maps to at most one partition at a
 * time, while one partition can hold many organizations.
 */
@Deprecated
public interface PartitionAssignmentReader {

    /**
     * Return the partition assignment (if any) for the specified organization ID.
     * 
     * @param orgId the organization ID whose partition assignment is in question
     * @return the assigned partition, or {@code null} if no assignment has been made
     */
    Integer organizationToPartition(UUID orgId);
    
    /**
     * Get the organizations whose work is processed on the supplied partition.
     *
     * @param partition the Kafka partition whose organization list is requested
     * @return a {@code Set<UUID>} consisting of the still-valid organization IDs
     *         that are assigned to the supplied Kafka partition.
     */
    @NonNull
    Set<UUID> organizationsOnPartition(@NonNull Integer partition);
    
    /**
     * Method to fetch the full set of partition maps.  Note that the map
     * returned MAY be modified, it is safe to do so.  The underlying data
     * structures within the PartitionAssignmentReader will not be affected.
     * 
     * @return a Map whose keys consist of all Kafka Partition numbers and whose values
     *        are the Sets of organization IDs that are assigned to that particular partition.
     */
    Map<Integer, Set<UUID>> getPartitionMap();
    
    /**
     * Method to return the next partition that doesn't have
     * one or more organizations assigned to it.
     * 
     * Partition 0 is never returned; this will be 1 if the assignments have no partitions.
     * 
     * @return the next available partition for assignment
     */
    int getNextUnusedPartition();
}
