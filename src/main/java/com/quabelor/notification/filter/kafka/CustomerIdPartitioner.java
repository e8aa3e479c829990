package com.quabelor.notification.filter.kafka;

import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.PartitionNumber;

import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

/**
 * Provides a mechanism to determine the {@link PartitionNumber partition} on which a subset of
 * customer IDs may appear; this mechanism may consult actual metadata about which partitions
 * have which keys, or it may be a static function associating {@link CustomerId} values with
 * {@link PartitionNumber partition} indexes in a predictable manner.
 */
public interface CustomerIdPartitioner {
    /**
     * For a given {@link PartitionNumber}, returns the subset of {@link CustomerId} values
     * for organizations handled by this instance that may write records to that particular
     * partition.
     *
     * @param   partition The {@link PartitionNumber} to evaluate
     * @param   myCustomers An entire collection of customer IDs for organizations handled by
     *      this instance; the return value should be a subset of this collection. Should not
     *      be altered by this method.
     * @return  A Set of customer IDs such that each element of this Set is also an
     *      element of {@code myCustomers}, and the selected customer IDs are known to be possible keys on
     *      the given {@code partition}; the Set should not include any {@code myCustomers}
     *      elements not already known (or assured) to be possible keys on the {@code partition}
     */
    Set<CustomerId> customerIdsOnPartition(@NonNull PartitionNumber partition, @NonNull Collection<CustomerId> myCustomers);

    /**
     * For a given {@link CustomerId}, returns the {@link PartitionNumber partition} index on which
     * the customer's messages appear.
     *
     * @param   customerId The {@link CustomerId customer ID} to evaluate
     * @return  The {@link PartitionNumber partition} number for that customer
     */
    PartitionNumber customerIdToPartition(CustomerId customerId);
}
