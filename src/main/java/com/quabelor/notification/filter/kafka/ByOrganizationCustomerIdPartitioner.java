package com.quabelor.notification.filter.kafka;

import com.quabelor.kafka.client.partitioner.OrganizationPartitioner;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.PartitionNumber;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Implements {@link CustomerIdPartitioner} by treating each customer ID as an organization ID
 * and delegating the partition calculation to an {@link OrganizationPartitioner}.
 */
public class ByOrganizationCustomerIdPartitioner implements CustomerIdPartitioner {
    private final OrganizationPartitioner partitioner;

    /**
     * @param   partitioner The {@link OrganizationPartitioner} to be used
     * @exception   NullPointerException if the {@code partitioner} param is null.
     */
    public ByOrganizationCustomerIdPartitioner(@NonNull OrganizationPartitioner partitioner) {
        this.partitioner = partitioner;
    }

    @Override
    public PartitionNumber customerIdToPartition(@NonNull CustomerId customerId) {
        // The customer ID value is passed straight through as the organization ID, so a customer
        // always lands on the same partition its organization key would.
        return new PartitionNumber(partitioner.organizationToPartition(customerId.getValue()));
    }

    @Override
    @NonNull
    public Set<CustomerId> customerIdsOnPartition(@NonNull PartitionNumber partition, @NonNull Collection<CustomerId> myCustomers) {
        // Each customer ID is run through the organization partitioner again for every call, so
        // the result reflects the partitioner's current mapping; an empty collection yields an
        // empty set, and the input collection is only read.
        return myCustomers.stream()
                .filter(customerId -> partitioner.organizationToPartition(customerId.getValue()) == partition.getValue())
                .collect(Collectors.toSet());
    }
}
