package com.quabelor.kafka.client.configuration;

/**
 * Implemented by BootstrapServersConsulReader alongside BootstrapServersSource.
 */
@FunctionalInterface
public interface ZooKeeperServerSource {

    /**
     * @return comma-separated list of Zookeeper servers.
     */
    String getZooKeeperServerList();

}
