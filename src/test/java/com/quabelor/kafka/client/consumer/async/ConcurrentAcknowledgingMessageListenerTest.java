/*
 * Tests the asynchronous acknowledgement pipeline: ConcurrentAcknowledgingMessageListener passes
 * each record to a worker that returns a FutureAcknowledgment, which goes onto a queue that
 * AckQueueProcessingService acknowledges from as futures finish. One test runs it under a Spring
 * Kafka container on an embedded broker and reads the committed offset back with
 * KafkaMetadataReader. The other calls the listener directly to check that acknowledgements follow
 * arrival order and that failures go to the error callback.
 */
package com.quabelor.kafka.client.consumer.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.kafka.client.metadata.KafkaMetadataReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

class ConcurrentAcknowledgingMessageListenerTest {

    private static final String TOPIC = "async-acks";
    private static EmbeddedKafkaBroker broker;

    @BeforeAll
    static void startBroker() {
        // One broker with one partition for the topic, started by hand since no Spring context
        // calls afterPropertiesSet.
        broker = new EmbeddedKafkaBroker(1, true, 1, TOPIC);
        broker.afterPropertiesSet();
    }

    @AfterAll
    static void stopBroker() {
        broker.destroy();
    }

    @Test
    void recordsProcessedOnWorkerThreadsAreAllCommittedAndReadBackByTheMetadataReader() throws Exception {
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                KafkaTestUtils.producerProps(broker), new StringSerializer(), new StringSerializer())) {
            for (String value : new String[] {"slow", "fast", "fast"}) {
                // get waits for each send, so the three records sit at offsets 0, 1 and 2 in this
                // order.
                producer.send(new ProducerRecord<>(TOPIC, value)).get();
            }
        }

        List<String> processed = new CopyOnWriteArrayList<>();
        AsyncMessageListener<String, String> worker = (record, ack) -> new FutureAcknowledgment<>(
                CompletableFuture.supplyAsync(() -> {
                    if (record.value().equals("slow")) {
                        sleep(500);
                    }
                    processed.add(record.value());
                    return new RecordProcessingResult(RecordProcessingResult.Status.SUCCESS);
                }), record, ack);
        List<BlockingQueue<FutureAcknowledgment<String, String>>> queues =
                Collections.singletonList(new LinkedBlockingQueue<>());
        // A null error callback; every record here succeeds.
        AckQueueProcessingService<String, String> ackService = new AckQueueProcessingService<>(queues, null);

        // Auto-commit is off, so offsets are committed only through the manual acknowledgements.
        Map<String, Object> consumerProps = KafkaTestUtils.consumerProps("async-group", "false", broker);
        // earliest lets the new group read records produced before it joined.
        consumerProps.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        DefaultKafkaConsumerFactory<String, String> consumerFactory =
                new DefaultKafkaConsumerFactory<>(consumerProps, new StringDeserializer(), new StringDeserializer());
        ContainerProperties containerProperties = new ContainerProperties(TOPIC);
        containerProperties.setAckMode(ContainerProperties.AckMode.MANUAL);
        containerProperties.setMessageListener(new ConcurrentAcknowledgingMessageListener<>(worker, queues,
                new ConsumerThreadToQueueMapper<>()));
        KafkaMessageListenerContainer<String, String> container =
                new KafkaMessageListenerContainer<>(consumerFactory, containerProperties);

        ackService.start();
        container.start();
        KafkaMetadataReader reader = new KafkaMetadataReader(consumerFactory);
        try {
            long deadline = System.currentTimeMillis() + 30_000;
            Long committed = null;
            // Polls every 200 ms for up to 30 s until the committed offset reaches 3, the offset
            // after the last record.
            while (System.currentTimeMillis() < deadline && (committed == null || committed < 3)) {
                Thread.sleep(200);
                committed = reader.getLastCommittedOffset(TOPIC, 0);
            }
            assertEquals(3L, committed);
            assertEquals(3, processed.size());
            assertEquals(1, reader.getNumPartitions(TOPIC));
            // All records are moments old, so looking back one hour lands on the first offset.
            assertEquals(0L, reader.getLookbackOffset(TOPIC, 0, Duration.ofHours(1)));
        } finally {
            // Stopped in finally so a failed assertion does not leave the container polling the
            // broker.
            container.stop();
            ackService.stop();
        }
    }

    @Test
    void acknowledgesInArrivalOrderWhenALaterRecordFinishesFirstAndHandsFailuresToTheCallback() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        List<CompletableFuture<RecordProcessingResult>> futures = new ArrayList<>();
        AsyncMessageListener<String, String> worker = (record, ack) -> {
            CompletableFuture<RecordProcessingResult> future = new CompletableFuture<>();
            // The worker never finishes a record itself; the test completes each future by hand,
            // in an order of its own choosing.
            futures.add(future);
            return new FutureAcknowledgment<>(future, record, ack);
        };
        List<BlockingQueue<FutureAcknowledgment<String, String>>> queues =
                Collections.singletonList(new LinkedBlockingQueue<>());
        AckQueueProcessingService<String, String> ackService = new AckQueueProcessingService<>(queues,
                (result, record, ack) -> events.add("error " + record.offset() + " " + result.getStatus()));
        ConcurrentAcknowledgingMessageListener<String, String> listener =
                new ConcurrentAcknowledgingMessageListener<>(worker, queues, new RoundRobinPartitionToQueueMapper<>());

        ackService.start();
        try {
            for (long offset = 0; offset < 3; offset++) {
                long recorded = offset;
                Acknowledgment ack = () -> events.add("ack " + recorded);
                listener.onMessage(new ConsumerRecord<>(TOPIC, 0, offset, "k", "v"), ack);
            }
            // Records 2 and 1 finish first, record 2 with an exception.
            futures.get(2).completeExceptionally(new IllegalStateException("boom"));
            futures.get(1).complete(new RecordProcessingResult(RecordProcessingResult.Status.SUCCESS));
            Thread.sleep(200);
            // Offset 0 is still pending at the head of the queue, so nothing behind it may be
            // acknowledged.
            assertTrue(events.isEmpty(), "nothing is acknowledged before the first record finishes");

            futures.get(0).complete(new RecordProcessingResult(RecordProcessingResult.Status.SUCCESS));
            long deadline = System.currentTimeMillis() + 5_000;
            while (events.size() < 3 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // Once 0 finishes the queue drains in order: two acks, then the exceptional future
            // reported to the callback as EXECUTION_EXCEPTION, with no ack for offset 2.
            assertEquals(List.of("ack 0", "ack 1", "error 2 EXECUTION_EXCEPTION"), events);
        } finally {
            ackService.stop();
        }
    }

    private static void sleep(long millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since the supplier lambda cannot throw
            // InterruptedException.
            Thread.currentThread().interrupt();
        }
    }
}
