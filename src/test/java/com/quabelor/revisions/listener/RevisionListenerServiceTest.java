/*
 * Runs RevisionListenerService against an embedded Kafka broker with one revisions topic. Three
 * records go in under one org key: two Trace revisions and raw bytes between them. One listener
 * throws for every revision, another selects only the wanted payload. The test waits until the
 * committed offset covers all three records, then checks what the second listener received and
 * that a disabled service reports DISABLED.
 */
package com.quabelor.revisions.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quabelor.kafka.client.metadata.KafkaMetadataReader;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaDeserializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaSerializer;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.Trace;
import com.quabelor.services.ServiceWithStatus;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

class RevisionListenerServiceTest {

    @Test
    void handsEachRevisionToTheListenersThatSelectItAndAcknowledgesEveryRecord() throws Exception {
        // One broker, controlled shutdown on, one partition per topic; afterPropertiesSet starts
        // it.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, true, 1, "revisions");
        broker.afterPropertiesSet();
        UUID org = UUID.randomUUID();
        Trace wanted = Trace.builder().id(UUID.randomUUID()).payload("wanted").build();
        Trace ignored = Trace.builder().id(UUID.randomUUID()).payload("ignored").build();
        Map<String, Object> producerProps = KafkaTestUtils.producerProps(broker);
        // Both producers share the properties; the raw one writes bytes that the Avro value
        // deserializer cannot turn into a record.
        try (KafkaProducer<UUID, XAvroGenericRecord> producer = new KafkaProducer<>(producerProps, new UUIDSerializer(),
                new XAvroGenericRecordKafkaSerializer());
             KafkaProducer<UUID, byte[]> raw = new KafkaProducer<>(producerProps, new UUIDSerializer(), new ByteArraySerializer())) {
            // Each get() waits for the broker's acknowledgement, so the records sit at offsets 0,
            // 1 and 2 of the single partition in this order.
            producer.send(new ProducerRecord<>("revisions", org, wanted)).get();
            raw.send(new ProducerRecord<>("revisions", org, new byte[] {1, 2, 3})).get();
            producer.send(new ProducerRecord<>("revisions", org, ignored)).get();
        }

        // Auto-commit is off and reading starts at the earliest offset, so the service sees
        // records written before it started.
        Map<String, Object> consumerConfigs = KafkaTestUtils.consumerProps("revision-listener", "false", broker);
        consumerConfigs.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        consumerConfigs.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, UUIDDeserializer.class);
        consumerConfigs.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, XAvroGenericRecordKafkaDeserializer.class);
        // The third argument enables the service; the final assert shows false makes start return
        // DISABLED.
        RevisionListenerService service = new RevisionListenerService(null, consumerConfigs, true, null, 1);
        List<String> received = new CopyOnWriteArrayList<>();
        // Selects every revision and always throws; the second listener must still get its record.
        service.registerRevisionListener((orgId, revision) -> {
            throw new IllegalStateException("a failing listener does not stop the others");
        }, (orgId, revision) -> true);
        service.registerRevisionListener((orgId, revision) -> received.add(orgId + " " + ((Trace) revision).getPayload()),
                (orgId, revision) -> "wanted".equals(((Trace) revision).getPayload()));
        try {
            assertEquals(ServiceWithStatus.Status.STARTED, service.start());
            KafkaMetadataReader offsets = new KafkaMetadataReader(new DefaultKafkaConsumerFactory<>(consumerConfigs));
            Long committed = null;
            // Polls every 200 ms for up to 30 s until the committed offset reaches 3.
            for (long deadline = System.currentTimeMillis() + 30_000;
                 System.currentTimeMillis() < deadline && (committed == null || committed < 3); Thread.sleep(200)) {
                committed = offsets.getLastCommittedOffset("revisions", 0);
            }
            // A committed offset is the next one to read, so 3 means all three records were
            // acknowledged.
            assertEquals(3L, committed, "the undeserializable record is acknowledged too");
            // Only the wanted Trace passes the second filter, and it arrives with its org key.
            assertEquals(List.of(org + " wanted"), received);
        } finally {
            // Runs even when an assertion fails, so the broker is shut down either way.
            service.stop();
            broker.destroy();
        }
        // Built after the broker is destroyed, with the enable flag false.
        assertEquals(ServiceWithStatus.Status.DISABLED,
                new RevisionListenerService(null, consumerConfigs, false, null, 1).start());
    }
}
