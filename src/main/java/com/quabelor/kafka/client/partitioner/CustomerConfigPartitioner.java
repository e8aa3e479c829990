/*
 * Maps an organization to a partition number by reading its KAFKA_PARTITION value from a
 * CustomerConfigClient. The client must be set by constructor, setter or configure before
 * organizationToPartition is called; otherwise the lookup throws. A missing or non-integer value
 * falls back to partition 0 with a warning instead of throwing.
 */
package com.quabelor.kafka.client.partitioner;

import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.kafka.client.XmKafkaClientException;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * <p>Determines organization partitions from the <code>KAFKA_PARTITION</code> customer
 * configuration value.</p>
 *
 * <p>The {@link CustomerConfigClient} is supplied through the constructor, the setter or the
 * <code>xm.organization.partitions.customer.config.client.instance</code> configuration property.</p>
 */
@AllArgsConstructor
@NoArgsConstructor
@Slf4j
public class CustomerConfigPartitioner extends OrganizationPartitioner {

    public static final String CUSTOMER_CONFIG_CLIENT_CONFIG = "xm.organization.partitions.customer.config.client.instance";
    public static final String KAFKA_PARTITION_ASSIGNMENT_CC_KEY = "KAFKA_PARTITION";

    @Setter
    private CustomerConfigClient customerConfigClient;

    @Override
    public int organizationToPartition(@NonNull UUID orgId) {

        if (customerConfigClient == null) {
            throw new XmKafkaClientException(String.format("Unable to retrieve partition mapping for customer %s", orgId.toString()),
                    new IllegalStateException("customerConfigClient has not been set"));
        }

        // The lookup uses the UUID's string form as the customer identifier.
        final Optional<String> value = customerConfigClient.getValueForCustomer(orgId.toString(), KAFKA_PARTITION_ASSIGNMENT_CC_KEY);

        if (!value.isPresent()) {
            log.warn(String.format("Defaulting to partition %d: No partition mapping found for organization=%s", 0, orgId.toString()));
            return 0;
        }

        try {
            // Example: a value of "7" yields 7, while "seven" is caught below and yields 0.
            return Integer.parseInt(value.get());
        }
        catch (NumberFormatException ime) {
            log.warn(String.format("Defaulting to partition %d: Value for %s for organization=%s is not an integer ('%s')",
                    0, KAFKA_PARTITION_ASSIGNMENT_CC_KEY, orgId.toString(), value.get()));
            return 0;
        }
    }

    @Override
    public void configure(Map<String, ?> configs) {

        //Allow injection through constructor
        if (this.customerConfigClient != null) {
            // A client from the constructor or setter takes precedence, so the config entry is
            // ignored once one is set.
            return;
        }

        // The entry is used only if it is a CustomerConfigClient. A value of any other type falls
        // through to the exception below, as does a missing entry.
        if (configs.containsKey(CUSTOMER_CONFIG_CLIENT_CONFIG) &&
                configs.get(CUSTOMER_CONFIG_CLIENT_CONFIG) instanceof CustomerConfigClient) {

            this.customerConfigClient = (CustomerConfigClient)configs.get(CUSTOMER_CONFIG_CLIENT_CONFIG);
            return;
        }

        throw new XmKafkaClientException(String.format("CustomerConfigClient instance is null and no %s setting was provided to the Kafka configuration", CUSTOMER_CONFIG_CLIENT_CONFIG));
    }

    /**
     * Holds nothing to release, and the client is not closed here.
     */
    @Override
    public void close() {
        // nothing to close
    }
}
