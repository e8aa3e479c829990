/*
 * Checks the console plugins against one Avro record of the audits topic. XAvroFormatter prints
 * the record as text that XAvroWriter turns back into the same key and value bytes. XHexFormatter
 * prints the key and value in hex, followed by the class of the record type named at the start of
 * the value. The format helper drives a formatter the way the console consumer does: it configures
 * the formatter and then writes one record into an in-memory stream.
 */
package com.quabelor.messaging.console;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.messaging.schema.XAvroTopicSchema;
import com.quabelor.messaging.schema.audits.v2.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;

class ConsolePluginsTest {
    private final UUID key = UUID.randomUUID();
    private final Trace trace = new Trace(UUID.randomUUID(), "payload");
    /**
     * The value holds the Avro binary that the audits schema writes for the trace, so the plugins
     * must resolve the topic audits-test to that schema.
     */
    private final byte[] value = trace.toAvroBinary(XAvroTopicSchema.AUDITS);
    private final ConsumerRecord<byte[], byte[]> record =
            new ConsumerRecord<>("audits-test", 3, 0L, UUIDSerializer.getBytesFromUUID(key), value);

    private static String format(kafka.common.MessageFormatter formatter, Map<String, ?> config, ConsumerRecord<byte[], byte[]> record) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // the console consumer hands its --property values to configure, which calls init
        formatter.configure(config);
        formatter.writeTo(record, new PrintStream(out, true));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void avroFormatterOutputFeedsTheAvroWriter() {
        String line = format(new XAvroFormatter(), Map.of("show.partition", "true"), record);
        assertEquals("3\t" + key + "\t" + trace.toAvroJson() + System.lineSeparator(), line);

        XAvroWriter writer = new XAvroWriter();
        Properties props = new Properties();
        props.put("topic", "audits-test");
        // Cutting the first two characters removes the partition 3 and its tab, so the writer
        // reads the key, a tab and the JSON value.
        writer.init(new ByteArrayInputStream(line.substring(2).getBytes(StandardCharsets.UTF_8)), props);
        ProducerRecord<byte[], byte[]> produced = writer.readMessage();
        assertEquals("audits-test", produced.topic());
        assertArrayEquals(record.key(), produced.key());
        assertArrayEquals(value, produced.value());
        // Once its input is exhausted, readMessage answers null.
        assertNull(writer.readMessage());
    }

    @Test
    void hexFormatterNamesTheSchemaOfTheLeadingIndex() {
        String line = format(new XHexFormatter(), Map.of(), record);
        // BigInteger renders the value bytes as one hex number, and the class name comes from the
        // schema index at the start of the value.
        assertEquals(key + "\t" + new BigInteger(value).toString(16) + "\t" + Trace.class.getName() + System.lineSeparator(), line);

        ConsumerRecord<byte[], byte[]> unknownIndex = new ConsumerRecord<>("audits", 0, 0L, new byte[] {1}, new byte[] {4});
        // A value whose leading index has no schema is still printed, with index? in place of the
        // class name.
        assertEquals("1\t4\tindex?" + System.lineSeparator(), format(new XHexFormatter(), Map.of(), unknownIndex));
    }
}
