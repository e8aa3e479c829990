/*
 * Runs KafkaNotificationFilteringService end to end against an embedded broker with a
 * two-partition topic and a locally started customer-config service. Notifications are produced
 * with CustomerConfigPartitioner, which takes each customer's partition from customer config. The
 * service consumes the notifications, runs each customer's filters and hands every result to Sink.
 * FilterInitialization gives each organization its own OncePerWindow filter, so a second
 * notification within ten minutes is rejected. The restart cases start a second service in the
 * same group and check that committed history refills the windows without reaching the sink again.
 */
package com.quabelor.notification.filter.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.StandIn;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.CustomerConfigClientImpl;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;
import com.quabelor.kafka.client.consumer.async.RecordProcessingResult;
import com.quabelor.kafka.client.partitioner.CustomerConfigPartitioner;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaDeserializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaSerializer;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.notifications.v2.Notification;
import com.quabelor.notification.filter.config.KafkaNotificationFilterServiceConfig;
import com.quabelor.notification.filter.domain.CustomerId;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.filter.FilterResult;
import com.quabelor.notification.filter.filter.FilterResultStatus;
import com.quabelor.notification.filter.filter.NotificationFilter;
import com.quabelor.notification.filter.filter.Prefilter;
import com.quabelor.notification.filter.filter.SlidingWindowFilter;
import com.quabelor.notification.filter.filter.StatefulNotificationFilter;
import com.quabelor.notification.filter.filter.TickerAware;
import com.quabelor.notification.filter.kafka.ByOrganizationCustomerIdPartitioner;
import com.quabelor.notification.filter.kafka.KafkaTopicMetadataReader;

import fj.data.Either;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * The filtering service as an application joins it: notifications produced with the
 * customer-config partitioner, consumed and filtered per customer, results handed to the sink.
 */
class KafkaNotificationFilteringServiceTest {

    private static final String TOPIC = "notifications";
    /**
     * The start method maps ACME to partition 1 and GLOBEX to partition 0.
     */
    private static final UUID ACME = UUID.randomUUID();
    private static final UUID GLOBEX = UUID.randomUUID();

    /**
     * These are created once and shared by every test, so records produced by one test stay on the
     * topic for the others.
     */
    private static EmbeddedKafkaBroker broker;
    private static StandIn customerConfigService;
    private static CustomerConfigClient customerConfig;

    @BeforeAll
    static void start(@TempDir Path cacheDir) throws Exception {
        broker = new EmbeddedKafkaBroker(1, true, 2, TOPIC);
        broker.afterPropertiesSet();
        customerConfigService = new StandIn("stubs/customer-config/CustomerConfigStandIn.java");
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL("http://127.0.0.1");
        properties.setServicePort(customerConfigService.port);
        properties.setFallbackDir(cacheDir.toFile());
        customerConfig = new CustomerConfigClientImpl(properties);
        register(ACME, "1");
        register(GLOBEX, "0");
    }

    @AfterAll
    static void stop() {
        broker.destroy();
        customerConfigService.close();
    }

    private static void register(UUID customer, String partition) {
        // Each customer is registered first; a null partition leaves the partition key unset, so
        // that customer has no mapping.
        assertTrue(customerConfig.registerNewCustomer(customer.toString(), "us-east", "prd", customer.toString(), "Production"));
        if (partition != null) {
            assertTrue(customerConfig.setValueForCustomer(customer.toString(),
                    CustomerConfigPartitioner.KAFKA_PARTITION_ASSIGNMENT_CC_KEY, partition));
        }
    }

    @Test
    void customerConfigPartitionerPlacesRecordsAndFallsBackToPartitionZero() throws Exception {
        UUID notAnInteger = UUID.randomUUID();
        UUID outOfRange = UUID.randomUUID();
        UUID unmapped = UUID.randomUUID();
        register(notAnInteger, "one");
        register(outOfRange, "7");
        register(unmapped, null);
        try (KafkaProducer<UUID, XAvroGenericRecord> producer = producer()) {
            // With two partitions, only an integer naming an existing partition is used: ACME's 1
            // is kept, while the non-integer one, the out-of-range 7 and a missing value all land
            // on partition 0.
            assertEquals(1, send(producer, ACME, notification()));
            assertEquals(0, send(producer, notAnInteger, notification()));
            assertEquals(0, send(producer, outOfRange, notification()));
            assertEquals(0, send(producer, unmapped, notification()));
        }
    }

    @Test
    void filtersEachCustomersNotificationsThenReplaysHistoryIntoTheWindowAfterARestart() throws Exception {
        // A fresh group id means no committed offsets exist, so the earliest reset makes the
        // service read the topic from the beginning.
        String group = "filter-" + UUID.randomUUID();
        Notification first = notification();
        Notification repeat = notification();
        Notification other = notification();
        try (KafkaProducer<UUID, XAvroGenericRecord> producer = producer()) {
            send(producer, ACME, first);
            send(producer, ACME, repeat);
            send(producer, GLOBEX, other);
        }

        Sink sink = new Sink();
        KafkaNotificationFilteringService service = service(group, sink, false);
        service.start();
        try {
            assertTrue(service.isHealthy());
            // The repeat is rejected because ACME's filter accepted first just before it, while
            // GLOBEX has its own filter instance.
            sink.await(3);
            assertEquals(FilterResultStatus.ACCEPT, sink.statusOf(first));
            assertEquals(FilterResultStatus.REJECT, sink.statusOf(repeat), "second notification inside the window");
            assertEquals(FilterResultStatus.ACCEPT, sink.statusOf(other), "windows are kept per customer");
            // A committed offset is the next offset to read, so these values show the service
            // committed past each record it handled.
            KafkaTopicMetadataReader offsets = new KafkaTopicMetadataReader(consumerFactory(group), TOPIC);
            awaitCommitted(offsets, 1, 2L);
            awaitCommitted(offsets, 0, 1L);
        } finally {
            // The service is stopped even on failure, before a second instance joins the same
            // group.
            service.stop();
        }
        assertTrue(service.isStopped());

        // A new instance of the same group replays the committed history of the window without
        // handing it to the sink again, so a new notification of acme is still inside its window.
        assertEquals(FilterResultStatus.REJECT, restartAndSendToAcme(group, true));
    }

    @Test
    void defaultModeReplaysHistoryIntoTheWindowAfterARestart() throws Exception {
        String group = "filter-" + UUID.randomUUID();
        long acme;
        long globex;
        try (KafkaProducer<UUID, XAvroGenericRecord> producer = producer()) {
            // Offsets are taken from the send results rather than counted, because earlier tests
            // may already have put records on these partitions.
            acme = producer.send(new ProducerRecord<>(TOPIC, ACME, notification())).get().offset();
            globex = producer.send(new ProducerRecord<>(TOPIC, GLOBEX, notification())).get().offset();
        }
        KafkaNotificationFilteringService service = service(group, new Sink(), false);
        service.start();
        try {
            KafkaTopicMetadataReader offsets = new KafkaTopicMetadataReader(consumerFactory(group), TOPIC);
            // Waiting until the commit passes each record makes those records committed history
            // for the restarted instance.
            awaitCommitted(offsets, 1, acme + 1);
            awaitCommitted(offsets, 0, globex + 1);
        } finally {
            service.stop();
        }
        // Here both instances use the default consumer mode, whereas the test above restarts in
        // the specific-partition mode.
        assertEquals(FilterResultStatus.REJECT, restartAndSendToAcme(group, false));
    }

    /** Starts a new instance of the group, sends acme a notification and gives the status the sink received. */
    private static FilterResultStatus restartAndSendToAcme(String group, boolean specificPartitions) throws Exception {
        Sink afterRestart = new Sink();
        KafkaNotificationFilteringService restarted = service(group, afterRestart, specificPartitions);
        restarted.start();
        try {
            Notification live = notification();
            try (KafkaProducer<UUID, XAvroGenericRecord> producer = producer()) {
                send(producer, ACME, live);
            }
            // After the live result arrives, an extra half second gives any replayed result time
            // to show up before the count is checked.
            afterRestart.await(1);
            Thread.sleep(500);
            assertEquals(1, afterRestart.results.size(), "replayed notifications do not reach the sink");
            return afterRestart.statusOf(live);
        } finally {
            restarted.stop();
        }
    }

    private static KafkaNotificationFilteringService service(String group, Sink sink, boolean specificPartitions) {
        KafkaNotificationFilterServiceConfig config = new KafkaNotificationFilterServiceConfig();
        config.setSpecificPartitionConsumer(specificPartitions);
        DefaultKafkaConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> consumerFactory =
                consumerFactory(group);
        // The metadata reader shares the consumer factory, so it reads the offsets committed by
        // this group.
        KafkaNotificationFilteringService service = new KafkaNotificationFilteringService(List.of(new CustomerId(ACME),
                new CustomerId(GLOBEX)), sink, consumerFactory, new KafkaTopicMetadataReader(consumerFactory, TOPIC),
                config, new FilterInitialization());
        // This partitioner uses the same customer-config client as the producer, so the service
        // and the producer take a customer's partition from the same settings.
        service.setPartitioner(new ByOrganizationCustomerIdPartitioner(new CustomerConfigPartitioner(customerConfig)));
        return service;
    }

    private static DefaultKafkaConsumerFactory<UUID, Either<XAvroGenericRecord, SerializationException>> consumerFactory(String group) {
        // The second argument turns auto commit off, so the offsets seen come from the service's
        // own commits; earliest makes a group without commits start at the beginning.
        Map<String, Object> props = KafkaTestUtils.consumerProps(group, "false", broker);
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        return new DefaultKafkaConsumerFactory<>(props, new UUIDDeserializer(), new XAvroGenericRecordKafkaDeserializer());
    }

    private static KafkaProducer<UUID, XAvroGenericRecord> producer() {
        Map<String, Object> props = KafkaTestUtils.producerProps(broker);
        // The partitioner class and its customer-config client travel in the producer configs, and
        // Kafka passes that whole map, objects included, to the partitioner's configure.
        props.put(ProducerConfig.PARTITIONER_CLASS_CONFIG, CustomerConfigPartitioner.class);
        props.put(CustomerConfigPartitioner.CUSTOMER_CONFIG_CLIENT_CONFIG, customerConfig);
        return new KafkaProducer<>(props, new UUIDSerializer(), new XAvroGenericRecordKafkaSerializer());
    }

    private static int send(KafkaProducer<UUID, XAvroGenericRecord> producer, UUID customer, Notification notification)
            throws Exception {
        // Waits for the broker's answer and returns the partition the record was written to.
        return producer.send(new ProducerRecord<>(TOPIC, customer, notification)).get().partition();
    }

    private static Notification notification() {
        return Notification.builder().id(UUID.randomUUID()).created(new Date()).payload("disk full").build();
    }

    /**
     * Polls every 200 ms for up to 30 seconds; on timeout the final assert reports the last value
     * seen, or null if nothing was committed.
     */
    private static void awaitCommitted(KafkaTopicMetadataReader offsets, int partition, long expected) throws Exception {
        Long committed = null;
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(200)) {
            committed = offsets.getLastCommittedOffset(TOPIC, partition);
            if (committed != null && committed == expected) {
                return;
            }
        }
        assertEquals(expected, committed);
    }

    /** The application's sink: keeps each result. */
    private static class Sink implements com.quabelor.notification.filter.notification.sink.AsyncNotificationStreamSink {
        /**
         * Results are keyed by notification id in a concurrent map, because the service's submit
         * calls and the test's reads can run on different threads.
         */
        final Map<UUID, FilterResult> results = new ConcurrentHashMap<>();

        @Override
        public CompletableFuture<RecordProcessingResult> submit(NotificationRequest request, FilterResult result) {
            results.put(request.getNotification().getId(), result);
            // An already completed success lets the service treat each record as processed at
            // once.
            return CompletableFuture.completedFuture(new RecordProcessingResult(RecordProcessingResult.Status.SUCCESS));
        }

        FilterResultStatus statusOf(Notification notification) {
            return results.get(notification.getId()).getStatus();
        }

        /**
         * Waits up to a minute for count results, then requires exactly count, so extra results
         * fail as well.
         */
        void await(int count) throws InterruptedException {
            for (long deadline = System.currentTimeMillis() + 60_000;
                 results.size() < count && System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            }
            assertEquals(count, results.size());
        }
    }

    /** The application's filters: one notification per customer and ten minutes. */
    private static class FilterInitialization implements NotificationFilterInitializationService {
        final List<FilterRevisionListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public List<NotificationFilter> getOrganizationFilters(UUID targetId) {
            // A new filter per call gives each organization its own window, which is why GLOBEX is
            // accepted after ACME.
            return List.of(new OncePerWindow(Duration.ofMinutes(10)));
        }

        @Override
        public List<Prefilter> getOrganizationPrefilters(UUID targetId) {
            return Collections.emptyList();
        }

        @Override
        public void registerFilterRevisionListener(FilterRevisionListener revisionListener) {
            listeners.add(revisionListener);
        }
    }

    /**
     * Accepts a notification unless one was accepted less than the window ago, measured on the
     * ticker given through setTicker or resetState; a ticker must be set before filter or update
     * reads it.
     */
    private static class OncePerWindow implements StatefulNotificationFilter, SlidingWindowFilter, TickerAware {
        private final UUID id = UUID.randomUUID();
        private final Duration window;
        private Ticker ticker;
        private Long lastAcceptedNanos;

        OncePerWindow(Duration window) {
            this.window = window;
        }

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public Duration getLookbackInterval() {
            return window;
        }

        @Override
        public void setTicker(Ticker ticker) {
            this.ticker = ticker;
        }

        @Override
        public FilterResult filter(NotificationRequest request) {
            // With a ten-minute window of 600,000,000,000 ns, a notification arriving
            // 1,000,000,000 ns after the last accept falls inside the window and is rejected;
            // before any accept, lastAcceptedNanos is null and every notification passes.
            boolean inWindow = lastAcceptedNanos != null && ticker.read() - lastAcceptedNanos < window.toNanos();
            return inWindow ? new FilterResult(FilterResultStatus.REJECT, "in window", "once", id)
                            : new FilterResult(FilterResultStatus.ACCEPT);
        }

        @Override
        public void update(NotificationRequest request, FilterResult result) {
            // Only an accepted notification starts a new window, so rejected repeats do not extend
            // it.
            if (result.getStatus() == FilterResultStatus.ACCEPT) {
                lastAcceptedNanos = ticker.read();
            }
        }

        @Override
        public void resetState(Ticker ticker) {
            this.ticker = ticker;
            // Clearing the last accept forgets the window, so the next notification is accepted.
            lastAcceptedNanos = null;
        }
    }
}
