/*
 * Consumes revision records from a Kafka topic and hands each one to every registered listener
 * whose selector accepts it. Callers register listener and selector pairs. On start, if the
 * service is enabled, it builds a consumer factory from the supplied configs and creates a
 * concurrent container with manual acknowledgment, with this object as the message listener, so
 * every record passes through onMessage on the container's consumer threads. serviceStop relies on
 * the container that serviceStart created.
 */
package com.quabelor.revisions.listener;

import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.kafka.client.partitioner.OrganizationPartitioner;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.services.ServiceWithStatus;

import fj.data.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.support.TopicPartitionOffset;

public class RevisionListenerService extends ServiceWithStatus implements AcknowledgingMessageListener<UUID, Either<XAvroGenericRecord, SerializationException>> {


    private static final String REVISIONS_TOPIC = "revisions";
    private final OrganizationService organizationService;
    private final Map<String, Object> consumerConfigs;
    private final boolean serviceEnabled;
    private final OrganizationPartitioner partitioner;
    private final int listenerThreadCount;

    private ConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> kafkaConsumerFactory;
    private ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> concurrentContainer = null;
    /**
     * Kept in insertion order and read on every record by the consumer threads in onMessage.
     */
    private List<ListenerRegistration> listeners = new ArrayList<>();

    public RevisionListenerService(OrganizationService organizationService, Map<String, Object> consumerConfigs, boolean serviceEnabled, OrganizationPartitioner partitioner, int listenerThreadCount) {
        this.organizationService = organizationService;
        this.consumerConfigs = consumerConfigs;
        this.serviceEnabled = serviceEnabled;
        this.partitioner = partitioner;
        this.listenerThreadCount = listenerThreadCount;
    }

    /**
     * No duplicate check is made, so registering the same pair twice notifies that listener twice
     * for each matching record.
     */
    public void registerRevisionListener(RevisionListener listener, RevisionSelector selector) {
        this.listeners.add(new ListenerRegistration(listener, selector));
    }

    @Override
    public void onMessage(ConsumerRecord<UUID, Either<XAvroGenericRecord, SerializationException>> data, Acknowledgment acknowledgment) {
        // A right value holds a deserialization failure; such records are acknowledged and skipped
        if (data.value().isRight()) {
            acknowledgment.acknowledge();
            return;
        }

        // Each registration is tested on its own, so one record may reach several listeners or
        // none.
        for (ListenerRegistration listener : this.listeners) {
            // A selector or listener exception is logged and the loop moves on, so the remaining
            // listeners are still notified.
            try {
                if (listener.getSelector().isInterestedInRevision(data.key(), data.value().left().value())) {
                    listener.getListener().acceptRevision(data.key(), data.value().left().value());
                }
            } catch (Exception e) {
                getLogger().error("Failed to notify listener of revision", e);
            }
        }

        // The record is acknowledged after every listener has been tried, even if some threw, so a
        // failed notification is not redelivered.
        acknowledgment.acknowledge();
    }


    @Override
    protected Status serviceStart() {
        // When disabled, no consumer factory or container is created.
        if (!this.serviceEnabled) {
            return Status.DISABLED;
        }

        // A random suffix gives each instance its own consumer group
        final String consumerGroup = String.format("%s-%s", this.consumerConfigs.getOrDefault("group.id", "revision-listener"), UUID.randomUUID().toString());
        // The suffixed id is written back into the shared configs map, for example a group.id of
        // "rev" becomes "rev-" plus a random UUID. If no id is configured, "revision-listener" is
        // used as the prefix.
        this.consumerConfigs.put("group.id", consumerGroup);
        kafkaConsumerFactory = new DefaultKafkaConsumerFactory<>(this.consumerConfigs);
        // Passing false selects plain topic subscription, so partitions are assigned by the
        // consumer group rather than listed explicitly.
        concurrentContainer = createConcurrentContainer(this.listenerThreadCount, false);
        this.concurrentContainer.setBeanName("revision-cntnr");
        this.concurrentContainer.start();

        return Status.STARTED;
    }

    @Override
    protected boolean serviceStop() {
        concurrentContainer.stop();

        return true;
    }

    private static class ListenerRegistration {
        private final RevisionListener listener;
        private final RevisionSelector selector;

        ListenerRegistration(RevisionListener listener, RevisionSelector selector) {
            this.listener = listener;
            this.selector = selector;
        }

        RevisionListener getListener() {
            return listener;
        }

        RevisionSelector getSelector() {
            return selector;
        }
    }

    /**
     * Each active organization id string is parsed with UUID.fromString, which throws
     * IllegalArgumentException on a malformed value. Collecting into a set drops duplicates.
     */
    private Set<UUID> getOrgUuids() {
        return getOrganizationService().getAllActiveOrgUuids().stream().map(UUID::fromString).collect(Collectors.toSet());
    }

    private ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> createConcurrentContainer(int numThreads, boolean subscribeToPartitions){
        final ContainerProperties props;
        final int consumerThreads;
        if (subscribeToPartitions) {
            // Keyed by partition, so organizations that map to the same partition produce a single
            // assignment.
            Map<Integer, TopicPartitionOffset> tpios = new HashMap<>();
            for (UUID customerId : getOrgUuids()) {
                Integer part = partitioner.organizationToPartition(customerId);
                if (!tpios.containsKey(part)) {
                    // An offset of 0 with the relative flag set starts consumption at the
                    // consumer's current position for that partition.
                    TopicPartitionOffset tpio = new TopicPartitionOffset(REVISIONS_TOPIC, part, 0L, true);
                    tpios.put(part, tpio);
                }
            }
            int distinctPartitions = tpios.values().size();
            props = new ContainerProperties(tpios.values().toArray(new TopicPartitionOffset[distinctPartitions]));
            // Concurrency is capped at the number of distinct partitions, because extra consumers
            // would get no partition. For example, 8 requested threads with 3 partitions gives 3.
            consumerThreads = numThreads > distinctPartitions?distinctPartitions:numThreads;
        } else {
            props = new ContainerProperties(REVISIONS_TOPIC);
            consumerThreads = numThreads;
        }

        // With MANUAL mode, offsets are committed only after acknowledge() is called in onMessage.
        props.setAckMode(ContainerProperties.AckMode.MANUAL);
        ConcurrentMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> newContainer = new ConcurrentMessageListenerContainer<>(kafkaConsumerFactory, props);
        newContainer.setupMessageListener(this);
        // Spring splits the container into this many child consumers, each running onMessage on
        // its own thread.
        newContainer.setConcurrency(consumerThreads);
        return newContainer;
    }

    public OrganizationService getOrganizationService() {
        return organizationService;
    }
}
