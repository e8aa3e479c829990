/*
 * Exercises the Kafka serializers and deserializers for XAvroGenericRecord values. One test sends
 * an audit and a trace through an embedded broker and a Spring listener container whose filtering
 * deserializer admits only traces. The other tests call the serdes directly to check how the
 * filtering deserializer applies its whitelist and blacklist and how the plain serdes report
 * failures. Deserializers return an Either, with the record on the left and a
 * SerializationException on the right, so bad input comes back as a value rather than as a thrown
 * exception.
 */
package com.quabelor.messaging.kafka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.messaging.kafka.client.filters.IgnoredRecordFilter;
import com.quabelor.messaging.kafka.common.serialization.UUIDDeserializer;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordFilteringKafkaDeserializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaDeserializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordKafkaSerializer;
import com.quabelor.messaging.kafka.common.serialization.XAvroGenericRecordSerializationExceptionHandler;
import com.quabelor.messaging.schema.IgnoredXAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroTopicSchema;
import com.quabelor.messaging.schema.audits.v2.EventCreatedAudit;
import com.quabelor.messaging.schema.audits.v2.EventReference;
import com.quabelor.messaging.schema.audits.v2.Trace;

import fj.data.Either;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.listener.MessageListener;
import org.springframework.kafka.listener.adapter.FilteringMessageListenerAdapter;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

class KafkaSerdesTest {
    /**
     * These are the config keys of the filtering deserializer; each accepts either a
     * comma-separated string or a list of fully qualified class names.
     */
    private static final String WHITELIST = XAvroGenericRecordFilteringKafkaDeserializer.FILTERING_GENERIC_RECORD_DESERIALIZER_WHITELIST_CONFIG;
    private static final String BLACKLIST = XAvroGenericRecordFilteringKafkaDeserializer.FILTERING_GENERIC_RECORD_DESERIALIZER_BLACKLIST_CONFIG;

    private final Trace trace = new Trace(UUID.randomUUID(), "payload");
    private final EventCreatedAudit audit = new EventCreatedAudit(UUID.randomUUID(), new Date(), null, new EventReference(UUID.randomUUID()));

    @Test
    void recordsCrossABrokerAndFilteredOnesAreDropped() throws Exception {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, true, 1, "audits-test");
        broker.afterPropertiesSet();
        try {
            // Only Trace is whitelisted, so the audit is decoded to a placeholder, which
            // IgnoredRecordFilter drops before it reaches the listener.
            Map<String, Object> consumerProps = Map.of(
                    ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString(),
                    ConsumerConfig.GROUP_ID_CONFIG, "test",
                    ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest",
                    ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, UUIDDeserializer.class,
                    ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, XAvroGenericRecordFilteringKafkaDeserializer.class,
                    WHITELIST, Trace.class.getName());
            // The received queue collects the records that pass the filter, in the order the
            // container delivers them.
            BlockingQueue<Object> received = new LinkedBlockingQueue<>();
            ContainerProperties containerProps = new ContainerProperties("audits-test");
            containerProps.setMessageListener(new FilteringMessageListenerAdapter<>(
                    (MessageListener<UUID, Either<XAvroGenericRecord, SerializationException>>) r -> received.add(r.value().left().value()),
                    new IgnoredRecordFilter<>()));
            KafkaMessageListenerContainer<UUID, Either<XAvroGenericRecord, SerializationException>> container =
                    new KafkaMessageListenerContainer<>(new DefaultKafkaConsumerFactory<>(consumerProps), containerProps);
            container.start();

            Map<String, Object> producerProps = Map.of(
                    ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString(),
                    ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, UUIDSerializer.class,
                    ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, XAvroGenericRecordKafkaSerializer.class);
            // Closing the producer at the end of the block waits for both sends, and on the single
            // partition the audit is stored ahead of the trace.
            try (KafkaProducer<UUID, XAvroGenericRecord> producer = new KafkaProducer<>(producerProps)) {
                producer.send(new ProducerRecord<>("audits-test", UUID.randomUUID(), audit));
                producer.send(new ProducerRecord<>("audits-test", UUID.randomUUID(), trace));
            }

            // Because the audit sits before the trace in the partition, it has already been
            // handled by the time the trace arrives, which the isEmpty check relies on.
            Object first = received.poll(60, TimeUnit.SECONDS);
            assertInstanceOf(Trace.class, first);
            assertEquals(trace.getId(), ((Trace) first).getId());
            assertTrue(received.isEmpty());
            container.stop();
        } finally {
            broker.destroy();
        }
    }

    @Test
    void filteringDeserializerFollowsItsLists() {
        // Both records are encoded as the audits topic writes them, so each deserialize call below
        // identifies the type by its leading schema index.
        byte[] traceBytes = trace.toAvroBinary(XAvroTopicSchema.AUDITS);
        byte[] auditBytes = audit.toAvroBinary(XAvroTopicSchema.AUDITS);

        XAvroGenericRecordFilteringKafkaDeserializer blacklisting = new XAvroGenericRecordFilteringKafkaDeserializer();
        // With only a blacklist, a listed type becomes an IgnoredXAvroGenericRecord placeholder
        // and other types are decoded normally.
        blacklisting.configure(Map.of(BLACKLIST, List.of(EventCreatedAudit.class.getName())), false);
        assertInstanceOf(IgnoredXAvroGenericRecord.class, blacklisting.deserialize("audits", auditBytes).left().value());
        assertEquals(trace.getId(), ((Trace) blacklisting.deserialize("audits", traceBytes).left().value()).getId());

        // with both lists, a type on neither is an error rather than a placeholder
        XAvroGenericRecordFilteringKafkaDeserializer both = new XAvroGenericRecordFilteringKafkaDeserializer();
        both.configure(Map.of(WHITELIST, Trace.class.getName(), BLACKLIST, "some.Other"), false);
        // The audit is on neither list, so it comes back on the right side, while the whitelisted
        // trace comes back on the left.
        assertTrue(both.deserialize("audits", auditBytes).isRight());
        assertTrue(both.deserialize("audits", traceBytes).isLeft());

        // Configuration needs at least one list, and a class that appears on both lists (b here)
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> new XAvroGenericRecordFilteringKafkaDeserializer().configure(Map.of(), false));
        assertThrows(IllegalArgumentException.class, () -> new XAvroGenericRecordFilteringKafkaDeserializer()
                .configure(Map.of(WHITELIST, "a,b", BLACKLIST, "b"), false));
    }

    @Test
    void plainSerdesReportFailuresInsteadOfThrowing() {
        // Bytes that cannot be decoded come back on the right side instead of being thrown.
        assertTrue(new XAvroGenericRecordKafkaDeserializer().deserialize("audits", new byte[] {99}).isRight());

        XAvroGenericRecordKafkaSerializer serializer = new XAvroGenericRecordKafkaSerializer();
        // Without a handler, serializing for a topic that has no schema throws.
        assertThrows(SerializationException.class, () -> serializer.serialize("unknown", trace));
        List<SerializationException> handled = new ArrayList<>();
        // A configured handler receives the exception once, and the bytes it returns (an empty
        // array here) become the result of serialize.
        serializer.configure(Map.of(XAvroGenericRecordKafkaSerializer.GENERIC_RECORD_SERIALIZER_EXCEPTION_HANDLER_CONFIG,
                (XAvroGenericRecordSerializationExceptionHandler) (topic, data, e) -> {
                    handled.add(e);
                    return new byte[0];
                }), false);
        assertArrayEquals(new byte[0], serializer.serialize("unknown", trace));
        assertEquals(1, handled.size());
    }
}
