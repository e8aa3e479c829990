/*
 * Encodes a SpecificRecord as Avro binary for a topic. The public method turns the topic name into
 * an XAvroTopicSchema. The private overload then finds the record schema's index for that topic,
 * writes that index, and writes the record body with a writer built from the record's own schema.
 */
package com.quabelor.messaging.serialization;

import com.quabelor.messaging.exception.XAvroSchemaException;
import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;

final class XAvroSpecificRecordSerializer {

    private XAvroSpecificRecordSerializer() {
        /* NOOP */
    }

    static byte[] serialize(@NonNull String topic, @NonNull SpecificRecord record) {
        return serialize(XAvroTopicSchema.fromTopicName(topic), record);
    }

    private static byte[] serialize(@NonNull XAvroTopicSchema topic, @NonNull SpecificRecord record) {
        final Schema schema = record.getSchema();
        final int schemaIndex;
        try {
            // Any XAvroSchemaException from the lookup is rethrown wrapped in Kafka's
            // SerializationException.
            schemaIndex = topic.getSchemaIndex(schema);
        } catch (XAvroSchemaException e) {
            throw new SerializationException(e);
        }

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            final BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
            // The index is written as an Avro int ahead of the body, so index 2 becomes the single
            // byte 0x04.
            encoder.writeIndex(schemaIndex);
            final SpecificDatumWriter<SpecificRecord> writer = new SpecificDatumWriter<>(schema);
            writer.write(record, encoder);
            // The binary encoder buffers its output, so without this flush toByteArray could
            // return truncated bytes.
            encoder.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new SerializationException(String.format("Unable to serialize record of type %s to Avro Binary for topic=%s", schema.getFullName(), topic), e);
        }
    }
}
