package com.quabelor.scheduler.shared.config;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.QueryParams;
import com.ecwid.consul.v1.catalog.model.CatalogService;
import com.google.common.collect.ImmutableSet;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.exception.SchedulerConsulAccessException;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the Kafka brokers registered in the Consul catalog as service {@value #KAFKA_SERVICE_NAME}
 * under a tag.
 */
public class KafkaBrokerResolver {
    public static final String KAFKA_SERVICE_NAME = "kafka";

    private final ConsulClient consulClient;

    public KafkaBrokerResolver(@NotNull final ConsulClient consulClient) {
        this.consulClient = consulClient;
    }

    /**
     * A broker's service address is used when it has one, else its node's address. Fails when
     * Consul cannot be read or lists no broker for the tag.
     */
    public ImmutableSet<KafkaBroker> getKafkaBrokers(@NotNull final String tag) throws SchedulerConsulAccessException {
        final List<CatalogService> services;
        try {
            // Any runtime failure of the Consul client is turned into the checked scheduler
            // exception, with the cause kept.
            services = consulClient.getCatalogService(KAFKA_SERVICE_NAME, tag, QueryParams.DEFAULT).getValue();
        } catch (RuntimeException e) {
            throw new SchedulerConsulAccessException("Could not read the Kafka brokers from Consul", e);
        }
        // A null or empty listing fails instead of returning an empty set, so callers never get a
        // configuration without brokers.
        if (services == null || services.isEmpty()) {
            throw new SchedulerConsulAccessException("Consul lists no Kafka broker with tag " + tag);
        }
        final ImmutableSet.Builder<KafkaBroker> brokers = ImmutableSet.builder();
        for (CatalogService service : services) {
            // An empty or null service address falls back to the node's address. The port is
            // always the service port.
            final String host = StringUtils.isEmpty(service.getServiceAddress()) ? service.getAddress() : service.getServiceAddress();
            brokers.add(new KafkaBroker(host, service.getServicePort()));
        }
        return brokers.build();
    }
}
