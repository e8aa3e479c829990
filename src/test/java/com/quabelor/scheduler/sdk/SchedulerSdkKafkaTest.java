/*
 * Both tests share one embedded broker with the scheduling and reminders topics, started before
 * the first test and destroyed after the last. The first submits a job through
 * SchedulingServiceSdk, reads it back from scheduling with the shared deserializers and waits for
 * the audit line a log4j appender copies into a queue. The second registers the broker's port in
 * Consul as a kafka service tagged scheduler, starts a ReminderConsumerService, produces one
 * reminder and waits for the handler to get it.
 */
package com.quabelor.scheduler.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.catalog.model.CatalogRegistration;
import com.google.common.collect.ImmutableSet;
import com.quabelor.StandIn;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.scheduler.sdk.consumer.ExceptionFilteringMessageListenerAdapter;
import com.quabelor.scheduler.sdk.consumer.MessageListenerDelegatingHandler;
import com.quabelor.scheduler.sdk.consumer.ReminderConsumerService;
import com.quabelor.scheduler.sdk.util.SchedulerSdkAuditEventLogWriter;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.codec.ReminderSerializer;
import com.quabelor.scheduler.shared.codec.ScheduledJobDeserializer;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.domain.reminders.TrialExtendedReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExtendedJobDO;
import com.quabelor.scheduler.shared.exception.SchedulerConsulAccessException;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * Sends jobs and receives reminders through an embedded Kafka broker, which the reminder consumer
 * finds in the Consul stand-in.
 */
class SchedulerSdkKafkaTest {
    /**
     * Key for every record both tests write; each test checks it comes back as the key.
     */
    private static final UUID CUSTOMER = UUID.randomUUID();
    private static EmbeddedKafkaBroker kafka;

    @BeforeAll
    static void startKafka() {
        // One broker, controlled shutdown on, one partition per topic; getSingleRecord below
        // relies on only the first test writing to scheduling.
        kafka = new EmbeddedKafkaBroker(1, true, 1, "scheduling", "reminders");
        kafka.afterPropertiesSet();
    }

    @AfterAll
    static void stopKafka() {
        kafka.destroy();
    }

    @Test
    void submitsAJobKeyedByCustomerAndAuditsIt() throws Exception {
        // Filled by the appender below, so the test can wait for the audit line with a timeout
        // instead of reading log output.
        BlockingQueue<String> audit = new LinkedBlockingQueue<>();
        // Kafka's test jars bring a log4j.properties that turns logging off; the audit logger is turned back on.
        Logger auditLogger = Logger.getLogger(SchedulerSdkAuditEventLogWriter.class);
        auditLogger.setLevel(Level.INFO);
        // Queues each event's rendered message; no layout is needed for that, and there is nothing
        // to close.
        auditLogger.addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                audit.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        ScheduledJob job = TrialExtendedJobDO.newBuilder().id(UUID.randomUUID()).jobName("extended")
                .trigger(ScheduleTriggerDO.newOneTimeTrigger(Instant.ofEpochMilli(1_700_000_000_000L))).build();

        // The SDK gets one KafkaBroker at the embedded broker's address, and the job is sent keyed
        // by CUSTOMER.
        new SchedulingServiceSdk(ImmutableSet.of(new KafkaBroker(kafka.getBrokersAsString()))).submit(job, CUSTOMER);

        Map<String, Object> props = KafkaTestUtils.consumerProps("readback", "false", kafka);
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        // The value decodes to an Either whose left side is the job, which the assert reads; a
        // decoding failure would be on the right.
        try (KafkaConsumer<UUID, Either<ScheduledJob, SchedulerException>> consumer =
                     new KafkaConsumer<>(props, new UUIDDeserializer(), new ScheduledJobDeserializer())) {
            consumer.subscribe(List.of("scheduling"));
            // Waits up to 60 s and fails unless exactly one record is found.
            ConsumerRecord<UUID, Either<ScheduledJob, SchedulerException>> record =
                    KafkaTestUtils.getSingleRecord(consumer, "scheduling", Duration.ofSeconds(60).toMillis());
            assertEquals(CUSTOMER, record.key());
            assertEquals(job, record.value().left().value());
        }
        // The audit line may be written after the send returns; poll waits up to 30 s and gives
        // null on timeout, which assertNotNull reports.
        String line = audit.poll(30, TimeUnit.SECONDS);
        assertNotNull(line);
        assertTrue(line.contains("SDK_SENT") && line.contains(job.getId().toString()), line);
    }

    @Test
    void handsEachReminderToTheHandler() throws Exception {
        try (StandIn consul = new StandIn("stubs/consul/ConsulStandIn.java")) {
            // Nothing is registered in Consul yet, so constructing the consumer fails here.
            assertThrows(SchedulerConsulAccessException.class, () -> new ReminderConsumerService(record -> { }, "nobody", consul.url(), "scheduler"));

            CatalogRegistration registration = new CatalogRegistration();
            registration.setNode("kafka-node");
            registration.setAddress("127.0.0.1");
            CatalogRegistration.Service service = new CatalogRegistration.Service();
            service.setId("kafka-1");
            service.setService("kafka");
            // The tag matches the consumer's last constructor argument.
            service.setTags(List.of("scheduler"));
            service.setPort(Integer.parseInt(kafka.getBrokersAsString().replaceAll(".*:", "")));
            registration.setService(service);
            new ConsulClient("http://127.0.0.1", consul.port).catalogRegister(registration);

            BlockingQueue<Reminder> received = new LinkedBlockingQueue<>();
            // The adapter wraps a handler that hands customer and reminder to the lambda, which
            // checks the key and queues the reminder.
            new ReminderConsumerService(ExceptionFilteringMessageListenerAdapter.newInstance(
                    new MessageListenerDelegatingHandler<>((customer, reminder) -> {
                        assertEquals(CUSTOMER, customer);
                        received.add(reminder);
                    })), "reminder-test", consul.url(), "scheduler");

            Reminder reminder = TrialExtendedReminderDO.newBuilder().useRandomId().at(1_700_000_000_000L).job(UUID.randomUUID()).build();
            try (KafkaProducer<UUID, Reminder> producer = new KafkaProducer<>(
                    Map.of(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafka.getBrokersAsString()), new UUIDSerializer(), new ReminderSerializer())) {
                // Waits up to 60 s for the broker's acknowledgement.
                producer.send(new ProducerRecord<>("reminders", CUSTOMER, reminder)).get(60, TimeUnit.SECONDS);
            }
            // Compares the whole reminder; poll gives null after 60 s if the handler never ran.
            assertEquals(reminder, received.poll(60, TimeUnit.SECONDS));
        }
    }
}
