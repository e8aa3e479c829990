package com.quabelor.kafka.client.configuration;

/**
 * Looks for Kafka bootstrap servers in the Kafka client configuration properties map.<br/>
 * Common KafkaConsumer property pattern is "bootstrap.servers"
 *
 */
@FunctionalInterface
public interface BootstrapServersSource {
    /**
     * @return comma-separated list of Kafka servers.
     */
    String getBootstrapServerList();
}
