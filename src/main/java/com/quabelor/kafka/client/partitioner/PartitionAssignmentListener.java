package com.quabelor.kafka.client.partitioner;

import java.util.UUID;

/**
 * This interface provides a callback function that is fired when the
 * partition assignment of an organization ID changes.
 * 
 * It is fired for new assignments as well as for assignments
 * that have been taken away.
 *
 */
@FunctionalInterface
@Deprecated
public interface PartitionAssignmentListener {
    /**
     * Fired when the assigned partition for the given organization is set/modified/revoked.
     * 
     * @param orgId the organization whose assignment has changed
     * @param assignedPartition the partition assigned to this organization.
     *        {@code null} when the partition assignment has been cleared.
     */
    public void onPartitionAssigned(UUID orgId, Integer assignedPartition);
}
