package com.quabelor.messaging.serialization;

import com.quabelor.messaging.exception.XAvroSchemaException;
import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.util.Set;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;

/**
 * A generic helper utility for deserializing raw Kafka Avro bytes into a GenericRecord or specific
 * subclass of a SpecificRecord. For GenericRecords, the schema of the incoming Avro bytes must
 * always match the schema used by the GenericRecord. It will be assumed that the same Avro schema used to
 * serialize the GenericRecord was used to describe it.
 *
 * This class is basically used as a helper to {@link XAvroGenericRecordDeserializer} and {@link XAvroSpecificRecordDeserializer}.
 */
final class XAvroDeserializer<T>
{
    /**
     * Builds the DatumReader for one message; receives the writer schema found by the message's
     * index and the reader schema for that same index.
     */
    @FunctionalInterface
    private interface ReaderProvider<T>
    {
        DatumReader<T> getReader(Schema writeSchema, Schema readSchema);
    }

    private final ReaderProvider<T> readerProvider;

    private XAvroDeserializer(ReaderProvider<T> provider)
    {
        this.readerProvider = provider;
    }

    static XAvroDeserializer<GenericRecord> newGenericRecordDeserializer()
    {
        return new XAvroDeserializer<>(GenericDatumReader::new);
    }

    static XAvroDeserializer<GenericRecord> newFilteringGenericRecordDeserializer()
    {
        return new XAvroDeserializer<>(FilteringGenericDatumReader::new);
    }

    static XAvroDeserializer<SpecificRecord> newSpecificRecordDeserializer()
    {
        return new XAvroDeserializer<>(SpecificDatumReader::new);
    }

    static XAvroDeserializer<SpecificRecord> newFilteringSpecificRecordDeserializer()
    {
        return new XAvroDeserializer<>(FilteringSpecificDatumReader::new);
    }

    /**
     * Convert a binary avro message into an object.
     *
     * @param topic topic associated with the data
     * @param data  serialized bytes
     * @return deserialized typed data; may be null
     */
    T deserialize(@NonNull String topic, @NonNull byte[] data)
    {
        return deserialize(topic, data, null, null);
    }

    /**
     * Convert a binary avro message into an object.
     *
     * @param topic topic associated with the data
     * @param data  serialized bytes
     * @return deserialized typed data; may be null
     */
    T deserialize(@NonNull final String topic, @NonNull final byte[] data,
                  final Set<String> resourceWhitelist, final Set<String> resourceBlacklist)
    {
        XAvroTopicSchema topicSchema;
        try
        {
            topicSchema = XAvroTopicSchema.fromTopicName(topic);
        }
        catch (IllegalArgumentException e)
        {
            throw new SerializationException(
                    String.format("No topic schema has been defined for topic=%s", topic), e);
        }

        // The first value in the payload is the schema index written by the serializer, so the
        // decoder must read it before the record body.
        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(data, null);
        Schema writerSchema = null;
        Schema readerSchema = null;
        int schemaIndex = -1;
        try
        {
            schemaIndex = decoder.readIndex();
            writerSchema = topicSchema.getWriterSchema(schemaIndex);
            // An index outside the topic's known schemas yields null here; failing early gives a
            // message naming the topic and index instead of a decode error.
            if (writerSchema == null)
            {
                throw new XAvroSchemaException(
                        String.format("No schema exists in XAvroTopicSchema for topic=%s at " +
                                "schemaIndex=%d", topic, schemaIndex));
            }

            readerSchema = topicSchema.getReaderSchema(schemaIndex);

            DatumReader<T> reader = readerProvider.getReader(writerSchema, readerSchema);
            // Only filtering readers take the lists; plain readers ignore them, so passing null
            // lists via the two-argument overload is harmless.
            if (reader instanceof FilteringDatumReader)
            {
                ((FilteringDatumReader) reader).setWhitelist(resourceWhitelist);
                ((FilteringDatumReader) reader).setBlacklist(resourceBlacklist);
            }

            // Passing null means no record is reused; each call returns a new instance.
            return reader.read(null, decoder);
        }
        catch (Exception e)
        {
            String msg;

            // The message reports as much as was known when the failure happened: both schemas,
            // the writer schema alone, or just the topic.
            if (writerSchema != null)
            {
                // This is a reference comparison; a reader schema that is the same object as the
                // writer schema is reported once.
                if ((readerSchema != null) && (writerSchema != readerSchema))
                {
                    msg = String.format("Failed to deserialize instance of %s into %s; " +
                                    "topic=%s schemaIndex=%d", writerSchema.getFullName(),
                            readerSchema.getFullName(), topic, schemaIndex);
                }
                else
                {
                    msg = String.format("Failed to deserialize instance of %s; topic=%s " +
                            "schemaIndex=%d", writerSchema.getFullName(), topic, schemaIndex);
                }
            }
            else
            {
                msg = String.format("Failed to deserialize message in topic=%s", topic);
            }

            throw new SerializationException(msg, e);
        }
    }
}
