package com.quabelor.messaging.serialization;

import com.quabelor.messaging.exception.XAvroSchemaException;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.common.errors.SerializationException;

/**
 * A generic helper utility for serializing a GenericRecord to raw Kafka Avro bytes. The {@link Schema}
 * of the record is looked up in the list of schemas for the given topic and the Avro data is
 * serialized with the matching schema's index prepended.
 */
final class XAvroGenericRecordSerializer
{
    private XAvroGenericRecordSerializer()
    {
    }

    static byte[] serialize(@NonNull String topic, @NonNull XAvroGenericRecord record)
    {
        return serialize(XAvroTopicSchema.fromTopicName(topic), record.getGenericRecord());
    }

    static byte[] serialize(@NonNull XAvroTopicSchema topic, @NonNull XAvroGenericRecord record)
    {
        return serialize(topic, record.getGenericRecord());
    }

    static byte[] serialize(@NonNull String topic, @NonNull GenericRecord record)
    {
        return serialize(XAvroTopicSchema.fromTopicName(topic), record);
    }

    /**
     * Serializes the record with the index of its schema in the topic's list of schemas prepended.
     * If the incoming record does not exist in the topic's list of schemas, it will throw an error.
     *
     * @param topic  topic associated with the data
     * @param record record to be serialized
     * @return serialized data
     */
    static byte[] serialize(@NonNull XAvroTopicSchema topic, @NonNull GenericRecord record)
    {
        Schema schema = record.getSchema();

        try (ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            // Throws XAvroSchemaException when the record's schema is not in the topic's list; it
            // is rethrown below as SerializationException.
            int schemaIndex = topic.getSchemaIndex(schema);

            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);

            // Prepend the schema index to the array of bytes.
            encoder.writeIndex(schemaIndex);

            DatumWriter<GenericRecord> writer = new GenericDatumWriter<>(schema);
            writer.write(record, encoder);
            // The binary encoder buffers, so without the flush the byte array could be empty or
            // cut short.
            encoder.flush();
            return out.toByteArray();
        }
        catch (IOException | XAvroSchemaException e)
        {
            throw new SerializationException(String.format("Unable to serialize record of type " +
                    "%s to Avro Binary for topic=%s", schema.getFullName(), topic), e);
        }
    }
}
