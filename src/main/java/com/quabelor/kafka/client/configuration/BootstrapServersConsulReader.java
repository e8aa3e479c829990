/*
 * Resolves comma-separated Kafka bootstrap and ZooKeeper server lists from a config map. Each list
 * is either read straight from the map or, when its catalog flag is true, looked up in a Consul
 * catalog. Each getter resolves its list once and keeps the first non-null answer in a field, so
 * changes made to the map after that are not seen. Both Consul lookups share one routine, driven
 * by the URL, service name and tags entries. That routine turns each returned service into
 * "address:port".
 */
package com.quabelor.kafka.client.configuration;

import com.quabelor.common.config.consul.ConsulCatalogClient;
import com.quabelor.common.config.consul.ConsulClientHelper;
import com.quabelor.common.config.model.ServiceDescription;
import com.quabelor.kafka.client.XmKafkaClientException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.StringUtils;

@Slf4j
public class BootstrapServersConsulReader implements BootstrapServersSource, ZooKeeperServerSource {

    public static final String KAFKA_BOOTSTRAP_SERVERS_CONFIG = "bootstrap.servers";
    public static final String ZOOKEEPER_SERVERS_CONFIG = "zookeeper.servers";
    public static final String KAFKA_CATALOG_IN_CONSUL_CONFIG = "kafka.catalog.in.consul";
    public static final String ZOOKEEPER_CATALOG_IN_CONSUL_CONFIG = "zookeeper.catalog.in.consul";
    public static final String KAFKA_CONSUL_URL_CONFIG = "kafka.consul.url";
    public static final String ZOOKEEPER_CONSUL_URL_CONFIG = "zookeeper.consul.url";
    public static final String KAFKA_CONSUL_SERVICE_NAME_CONFIG = "kafka.service.name";
    public static final String ZOOKEEPER_CONSUL_SERVICE_NAME_CONFIG = "zookeeper.service.name";
    public static final String KAFKA_CONSUL_SERVICE_TAGS_CONFIG = "kafka.service.tags";
    public static final String ZOOKEEPER_CONSUL_SERVICE_TAGS_CONFIG = "zookeeper.service.tags";

    /**
     * Held by reference, not copied, so the map returned by getConfig can be filled or changed by
     * callers before the first lookup.
     */
    private Map<String, Object> kafkaConfigs;
    private String bootstrapServers;
    private String zooKeeperServers;

    public BootstrapServersConsulReader(final Map<String, Object> kafkaConfigs) {
        this.kafkaConfigs = kafkaConfigs;
    }

    public BootstrapServersConsulReader() {
        kafkaConfigs = new HashMap<>();
    }

    public Map<String, Object> getConfig() {
        return kafkaConfigs;
    }

    @Override
    public String getBootstrapServerList() {
        // Null means the list is not yet resolved. A missing map entry yields null, so the lookup
        // is tried again on the next call.
        if (bootstrapServers == null) {
            if (isKafkaCatalogInConsul()) {
                bootstrapServers = retrieveKafkaServerListFromConsul();
            } else {
                // The cast expects a String; a value of any other type throws ClassCastException.
                bootstrapServers = (String) kafkaConfigs.get(KAFKA_BOOTSTRAP_SERVERS_CONFIG);
            }
        }
        return bootstrapServers;
    }

    @Override
    public String getZooKeeperServerList() {
        if (zooKeeperServers == null) {
            if (isZooKeeperCatalogInConsul()) {
                zooKeeperServers = retrieveZooKeeperServerListFromConsul();
                log.info("Found ZooKeeper servers in Consul: " + zooKeeperServers);
            } else {
                zooKeeperServers = (String) kafkaConfigs.get(ZOOKEEPER_SERVERS_CONFIG);
                log.info("Found ZooKeeper servers in config file: " + zooKeeperServers);
            }
        }

        return zooKeeperServers;
    }

    /**
     * Builds the catalog client from the URI's host, port and scheme. A URI with no explicit port
     * reports -1 from getPort, and that value is passed on as is.
     */
    ConsulCatalogClient getConsulClient(final URI uri) {

        return ConsulCatalogClient.ConsulCatalogClientBuilder.newBuilder()
                .withHostname(uri.getHost())
                .withPort(uri.getPort())
                .withScheme(uri.getScheme())
                .withConsulClientHelper(new ConsulClientHelper())
                .build();
    }

    private String retrieveKafkaServerListFromConsul() {
        return retrieveServerListFromConsul(KAFKA_CONSUL_URL_CONFIG,
                KAFKA_CONSUL_SERVICE_NAME_CONFIG,
                KAFKA_CONSUL_SERVICE_TAGS_CONFIG);
    }

    private String retrieveZooKeeperServerListFromConsul() {
        return retrieveServerListFromConsul(ZOOKEEPER_CONSUL_URL_CONFIG,
                ZOOKEEPER_CONSUL_SERVICE_NAME_CONFIG,
                ZOOKEEPER_CONSUL_SERVICE_TAGS_CONFIG);
    }

    /**
     * All three entries are read from the map through the given keys. An unparsable URL is
     * rethrown as XmKafkaClientException. A missing URL entry makes the URI constructor throw
     * NullPointerException instead.
     */
    private String retrieveServerListFromConsul(final String consulUrlConfigKey, final String consulServiceNameKey, final String consulServiceTagKey) {
        URI uri;
        try {
            uri = new URI((String) kafkaConfigs.get(consulUrlConfigKey));
        } catch (URISyntaxException e) {
            throw new XmKafkaClientException(String.format("Invalid URL format for Consul: %s",
                    (String) kafkaConfigs.get(consulUrlConfigKey)), e);
        }

        final ConsulCatalogClient consulCatalogClient = getConsulClient(uri);

        final List<ServiceDescription> serviceDescriptions = consulCatalogClient.getServices((String) kafkaConfigs.get(consulServiceNameKey),
                                                                                             (String) kafkaConfigs.get(consulServiceTagKey));

        // Null descriptions are skipped. For example, services at addresses a and b, both on port
        // 9092, join to "a:9092,b:9092".
        final String serverList = serviceDescriptions.stream()
                .filter(Objects::nonNull)
                .map(x -> x.getAddress() + ":" + x.getPort())
                .collect(Collectors.joining(","));


        // An empty result is only logged, not thrown. The empty string is returned, and because it
        // is not null the caller caches it.
        if (serverList == null || StringUtils.isEmpty(serverList.trim())) {
            // The label is picked by comparing the URL key, so any key other than the ZooKeeper
            // one is reported as Kafka.
            final String whatService = ZOOKEEPER_CONSUL_URL_CONFIG.equals(consulUrlConfigKey) ? "ZooKeeper" : "Kafka";

            log.warn(String.format("%s server lookup in Consul failed: no %s services returned for %s=%s %s=%s %s=%s",
                    whatService, whatService, consulUrlConfigKey, kafkaConfigs.get(consulUrlConfigKey), consulServiceNameKey,
                    kafkaConfigs.get(consulServiceNameKey), consulServiceTagKey, kafkaConfigs.get(consulServiceTagKey)));
        }

        return serverList;
    }

    private boolean isKafkaCatalogInConsul() {
        return isCatalogInConsul(KAFKA_CATALOG_IN_CONSUL_CONFIG);
    }

    private boolean isZooKeeperCatalogInConsul() {
        return isCatalogInConsul(ZOOKEEPER_CATALOG_IN_CONSUL_CONFIG);
    }

    /**
     * An absent key counts as "false". Strings go through Boolean.parseBoolean, so only "true" in
     * any letter case is true and values such as "yes" are false. Boolean values are used
     * directly. Any other type, such as Integer 1, throws IllegalArgumentException.
     */
    private boolean isCatalogInConsul(final String configKey) {
        final Object value = kafkaConfigs.getOrDefault(configKey, "false");
        if (value instanceof String) {
            return Boolean.parseBoolean((String)value);
        }
        else if (value instanceof Boolean) {
            return (Boolean)value;
        }
        throw new IllegalArgumentException(String.format("%s value %s could not be parsed to a boolean", configKey, value.toString()));
    }
}
