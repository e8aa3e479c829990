/*
 * Builds Kafka client settings in two steps. A newProducerConfig or newConsumerConfig call fixes
 * the brokers, and its forScheduledJob or forReminder call adds the serializers for one kind of
 * record. The producer path ends in a KafkaTemplate for ScheduledJob values keyed by UUID, and the
 * consumer path ends in a plain property map. Every settings map is an ImmutableMap, and the
 * broker list in each is joined from the same set.
 */
package com.quabelor.scheduler.shared.config;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.codec.ReminderDeserializer;
import com.quabelor.scheduler.shared.codec.ScheduledJobSerializer;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;

import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.ProducerListener;

/**
 * Kafka client settings for the scheduler topics: UUID keys (the customer) and the scheduler codec
 * for the values.
 */
public final class KafkaConfigFacade {
    /**
     * Used only by the audit listener of the templates built here.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaConfigFacade.class);

    private KafkaConfigFacade() {
    }

    /**
     * Producer settings with the audit of every acknowledged record on.
     */
    public static Producer newProducerConfig(@NotNull final ImmutableSet<KafkaBroker> brokers) {
        return newProducerConfig(brokers, true);
    }

    /**
     * @param addAudit whether the producer logs every record the brokers acknowledge, with its
     *                 topic, partition and offset
     */
    public static Producer newProducerConfig(@NotNull final ImmutableSet<KafkaBroker> brokers, final boolean addAudit) {
        return new Producer(brokers, addAudit);
    }

    /**
     * Consumer settings in group {@code consumerId}; a new group starts at the earliest record, so no
     * reminder sent before its first start is lost.
     */
    public static Consumer newConsumerConfig(@NotNull final ImmutableSet<KafkaBroker> brokers, @NotNull final String consumerId) {
        return new Consumer(brokers, consumerId);
    }

    /**
     * Joins host:port pairs with commas in the set's iteration order; brokers a:9092 and b:9093
     * give a:9092,b:9093, and an empty set gives an empty string.
     */
    private static String bootstrapServers(final ImmutableSet<KafkaBroker> brokers) {
        return brokers.stream().map(b -> b.getHostName() + ":" + b.getPort()).collect(Collectors.joining(","));
    }

    /**
     * Holds the brokers and audit flag until forScheduledJob turns them into producer settings.
     */
    public static final class Producer {
        private final ImmutableSet<KafkaBroker> brokers;
        /**
         * Passed on to every ScheduledJobProducer this settings object builds.
         */
        private final boolean addAudit;

        private Producer(final ImmutableSet<KafkaBroker> brokers, final boolean addAudit) {
            this.brokers = brokers;
            this.addAudit = addAudit;
        }

        public ScheduledJobProducer forScheduledJob() {
            // Keys use UUIDSerializer and values ScheduledJobSerializer, so the template's UUID
            // and ScheduledJob types must agree with them.
            return new ScheduledJobProducer(ImmutableMap.of(
                    ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(brokers),
                    ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, UUIDSerializer.class,
                    ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, ScheduledJobSerializer.class), addAudit);
        }
    }

    public static final class ScheduledJobProducer {
        private final Map<String, Object> config;
        private final boolean addAudit;

        private ScheduledJobProducer(final Map<String, Object> config, final boolean addAudit) {
            this.config = config;
            this.addAudit = addAudit;
        }

        public KafkaTemplate<UUID, ScheduledJob> asKafkaTemplate() {
            // Each call builds a new producer factory and template from the same settings;
            // templates from separate calls share no producer.
            final KafkaTemplate<UUID, ScheduledJob> template = new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(config));
            if (addAudit) {
                // Only onSuccess is overridden, so the audit line is written once per acknowledged
                // record.
                template.setProducerListener(new ProducerListener<UUID, ScheduledJob>() {
                    @Override
                    public void onSuccess(final ProducerRecord<UUID, ScheduledJob> record, final RecordMetadata metadata) {
                        LOGGER.info("audit: job {} for {} written to {}-{} at offset {}", record.value().getId(), record.key(),
                                metadata.topic(), metadata.partition(), metadata.offset());
                    }
                });
            }
            return template;
        }
    }

    /**
     * Holds the brokers and group until forReminder turns them into consumer settings.
     */
    public static final class Consumer {
        private final ImmutableSet<KafkaBroker> brokers;
        private final String consumerId;

        private Consumer(final ImmutableSet<KafkaBroker> brokers, final String consumerId) {
            this.brokers = brokers;
            this.consumerId = consumerId;
        }

        public ReminderConsumer forReminder() {
            // The group id is the consumerId, so consumers that share it split the topic's
            // partitions between them; earliest applies only while the group has no committed
            // offset.
            return new ReminderConsumer(ImmutableMap.of(
                    ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers(brokers),
                    ConsumerConfig.GROUP_ID_CONFIG, consumerId,
                    ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest",
                    ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, UUIDDeserializer.class,
                    ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ReminderDeserializer.class));
        }
    }

    public static final class ReminderConsumer {
        private final Map<String, Object> config;

        private ReminderConsumer(final Map<String, Object> config) {
            this.config = config;
        }

        /**
         * The map is the ImmutableMap built in forReminder, so callers cannot change it.
         */
        public Map<String, Object> asMap() {
            return config;
        }
    }
}
