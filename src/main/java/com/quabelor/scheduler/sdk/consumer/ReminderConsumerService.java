/*
 * Starts a Kafka consumer of the reminders topic as a side effect of construction. The constructor
 * builds a Consul client from the given URL and asks it for the Kafka brokers carrying the given
 * tag. It then builds a listener container from consumer settings for those brokers and the
 * consumer id, attaches the listener and starts it. The class has no fields, so nothing in it
 * refers to the container once the constructor returns.
 */
package com.quabelor.scheduler.sdk.consumer;

import com.ecwid.consul.v1.ConsulClient;
import com.google.common.collect.ImmutableSet;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.Topic;
import com.quabelor.scheduler.shared.config.KafkaBrokerResolver;
import com.quabelor.scheduler.shared.config.KafkaConfigFacade;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import java.net.URI;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;

import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.listener.MessageListener;
import org.springframework.kafka.listener.ContainerProperties;

@Immutable
public final class ReminderConsumerService {
    public ReminderConsumerService(MessageListener<UUID, Either<Reminder, SchedulerException>> messageListener,
                                   String kafkaConsumerId,
                                   String consulUrl,
                                   String consulKafkaTag
    ) throws SchedulerException {
        // A URL with a port ("http://consul:8500") names host and port apart; a bare host takes
        // Consul's default port.
        URI consul = URI.create(consulUrl);
        ConsulClient consulClient = consul.getPort() < 0 ? new ConsulClient(consulUrl)
                : new ConsulClient(consul.getScheme() + "://" + consul.getHost(), consul.getPort());
        KafkaBrokerResolver brokerResolver = new KafkaBrokerResolver(consulClient);
        ImmutableSet<KafkaBroker> kafkaBrokers = brokerResolver.getKafkaBrokers(consulKafkaTag);
        KafkaMessageListenerContainer<UUID, Reminder> container = createMessageContainer(kafkaBrokers, kafkaConsumerId);
        startListening(container, messageListener);
    }

    private static KafkaMessageListenerContainer<UUID, Reminder> createMessageContainer(
            @NotNull ImmutableSet<KafkaBroker> kafkaBrokerSet, @NotNull String kafkaConsumerId) {
        // Consumer settings for reminders come from KafkaConfigFacade and are passed to the
        // factory as a plain property map.
        DefaultKafkaConsumerFactory<UUID, Reminder> containerFactory = new DefaultKafkaConsumerFactory<>(
                KafkaConfigFacade.newConsumerConfig(kafkaBrokerSet, kafkaConsumerId).forReminder().asMap());
        return new KafkaMessageListenerContainer<>(containerFactory,
                                                 new ContainerProperties(Topic.REMINDERS.topicName()));
    }

    private static void startListening(@NotNull KafkaMessageListenerContainer<UUID, Reminder> container,
                                       MessageListener<UUID, Either<Reminder,SchedulerException>> messageListener)
    {
        // Every instance gives its container this same name.
        container.setBeanName("kafkaMessageListenerContainer");
        container.setupMessageListener(messageListener);
        // The listener is attached before start. Start begins consuming in the background, so the
        // constructor returns while messages keep arriving.
        container.start();
    }
}
