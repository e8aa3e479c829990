package com.quabelor.messaging.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroSchemaRepository;
import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.io.JsonEncoder;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;

/**
 * A utility class for converting between binary Avro formatting and JSON-encoded Avro
 */
public class XAvroJsonMapper
{
    private XAvroJsonMapper()
    {

    }

    /**
     * Deserialize a raw Avro record as JSON from the appropriate wrapper class based on
     * the provided topic, optionally pretty-printed.
     *
     * @param avro   the Avro data to deserialize
     * @param topic  the topic used to look up the appropriate wrapper class
     * @param pretty flag indicating whether the output should be pretty-printed
     * @return the JSON string representing the payload
     * @throws IOException
     */
    public static String byteArrayToJson(byte[] avro, String topic, boolean pretty) throws IOException
    {
        // Topics are sent to specific or generic handling by their configured record kind; a topic
        // configured for neither is rejected.
        XAvroTopicSchema topicSchema = XAvroTopicSchema.fromTopicName(topic);
        if (topicSchema.isSpecificRecordTopic())
        {
            return specificRecordToJson(avro, topic, pretty);
        }
        else if (topicSchema.isXAvroGenericRecordTopic())
        {
            return genericRecordToJson(avro, topic, pretty);
        }
        else
        {
            throw new SerializationException(
                    "Topic is configured for neither GenericRecord nor SpecificRecord");
        }
    }

    /**
     * Convert an Avro object into a readable, JSON-encoded string with the payload nested
     * within an extra Union Schema. This format is needed when encoding/decoding Avro Objects like
     * GenericRecords in order to have a balance between the JSON being readable but also
     * fully-compliant with Avro.
     *
     * @param xAvroRecord the xAvro record to convert
     * @param pretty flag indicating whether the output should be pretty-printed
     * @return the JSON string representing the payload
     * @throws IOException
     */
    public static String genericRecordToJson(XAvroGenericRecord xAvroRecord, boolean pretty)
            throws IOException
    {
        // Wrapping in a null-or-record union makes the JSON encoder emit the record under its full
        // schema name, e.g. {"com.x.Foo": {...}}. unionSchemaFromAvroJsonWrapperSchema reads that
        // name back.
        Schema union = Schema.createUnion(new Schema[]{Schema.create(Schema.Type.NULL),
                xAvroRecord.getSchema()});
        return avroRecordToJson(new GenericDatumWriter<>(union),
                xAvroRecord.getGenericRecord(), union, pretty);
    }

    /**
     * Converts a JSON-encoded xAvro record to a GenericRecord wrapped in the appropriate
     * XAvroGenericRecord wrapper class.
     *
     * @param json the JSON-encoded record
     * @return an xAvro instance based on the JSON
     * @throws IOException
     */
    public static XAvroGenericRecord jsonToGenericRecord(String json) throws IOException
    {
        Schema union = unionSchemaFromAvroJsonWrapperSchema(json);
        DatumReader<GenericRecord> genericReader = new GenericDatumReader<>(union);
        // XAvroJsonDecoder turns 36-character UUID strings back into the 16 bytes written by
        // XAvroJsonEncoder.
        GenericRecord gr = genericReader.read(null, new XAvroJsonDecoder(union, json));
        return XAvroGenericRecordDeserializer.instantiateXAvroGenericRecord(gr);
    }

    /**
     * Converts a JSON-encoded xAvro record to a serialized record for the specified
     * topic.
     *
     * @param json the JSON-encoded record
     * @return serialized xAvro data for the specified topic
     * @throws IOException
     */
    public static byte[] jsonToByteArrayForTopic(String json, String topic) throws IOException
    {
        XAvroTopicSchema topicSchema = XAvroTopicSchema.fromTopicName(topic);
        Schema union = unionSchemaFromAvroJsonWrapperSchema(json);
        if (topicSchema.isXAvroGenericRecordTopic())
        {
            DatumReader<GenericRecord> genericReader = new GenericDatumReader<>(union);
            // XAvroJsonDecoder turns the UUID strings that genericRecordToJson writes back into
            // 16 bytes.
            GenericRecord gr = genericReader.read(null, new XAvroJsonDecoder(union, json));
            return XAvroGenericRecordSerializer.serialize(topic, gr);
        }
        else if (topicSchema.isSpecificRecordTopic())
        {
            DatumReader<SpecificRecord> specificReader = new SpecificDatumReader<>(union);
            SpecificRecord sr = specificReader.read(null, new XAvroJsonDecoder(union, json));
            return XAvroSpecificRecordSerializer.serialize(topic, sr);
        }
        else
        {
            throw new SerializationException(
                    "Topic is configured for neither GenericRecord nor SpecificRecord");
        }
    }

    /**
     * Converts a JSON-encoded xAvro record to a serialized record for the specified schema.
     *
     * @param json the JSON-encoded record
     * @param schema the Avro-Schema based on the json
     * @return serialized xAvro data for the specified schema
     * @throws IOException
     */
    public static byte[] jsonToByteArrayForSchema(String json, Schema schema) throws IOException
    {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            DatumReader<Object> reader = new GenericDatumReader<Object>(schema);
            Object datum = reader.read(null, DecoderFactory.get().jsonDecoder(schema, json));

            // The direct encoder writes without buffering; the flush is still kept.
            BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(output, null);
            DatumWriter<Object> writer = new GenericDatumWriter<Object>(schema);
            writer.write(datum, encoder);
            encoder.flush();
            output.flush();

            return output.toByteArray();
        }

    }

    /**
     * Expects the union wrapper form produced by genericRecordToJson, e.g. {"com.x.Foo": {...}}.
     * Splitting on quotes puts the first quoted token at index 1, which gives "com.x.Foo".
     */
    private static Schema unionSchemaFromAvroJsonWrapperSchema(String json)
    {
        // The schema name is taken from the first quoted token of the JSON wrapper.
        String[] parts = json.split("\"");
        // JSON with no quote characters throws ArrayIndexOutOfBoundsException here; JSON whose
        // first key is not a schema name gives a wrong lookup.
        String schemaName = parts[1];
        Schema serializedSchema = XAvroSchemaRepository.getInstance().getSchemaByClassName(schemaName);
        return Schema.createUnion(new Schema[]{Schema.create(Schema.Type.NULL), serializedSchema});
    }

    /**
     * Converts a serialized xAvro record to JSON
     *
     * @param avro   the serialized Avro data to deserialize
     * @param schema the Avro-Schema of the data
     * @param pretty flag indicating whether the output should be pretty-printed
     * @return the JSON string representing the payload
     * @throws IOException
     */
    public static String byteArrayToJsonForSchema(final byte[] avro, Schema schema, final boolean pretty) throws IOException
    {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            GenericDatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>(schema);
            InputStream input = new ByteArrayInputStream(avro);

            DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(schema);
            JsonEncoder encoder = EncoderFactory.get().jsonEncoder(schema, output, pretty);
            Decoder decoder = DecoderFactory.get().binaryDecoder(input, null);

            // Reads records one after another until the input runs out and writes each one to the
            // same JSON output; empty input gives an empty string.
            while (true)
            {
                GenericRecord datum;
                try
                {
                    datum = reader.read(null, decoder);
                }
                catch (EOFException eofe)
                {
                    encoder.flush();
                    output.flush();
                    return new String(output.toByteArray(), StandardCharsets.UTF_8);
                }
                writer.write(datum, encoder);
            }
        }
    }

    private static String specificRecordToJson(byte[] avro, String topic, boolean pretty) throws IOException
    {
        SpecificRecord sr = XAvroSpecificRecordDeserializer.deserialize(topic, avro);
        Schema union = Schema.createUnion(new Schema[]{Schema.create(Schema.Type.NULL),
                sr.getSchema()});
        // Uses the same null-or-record union wrapper as genericRecordToJson, so both kinds of
        // topic give the same JSON shape.
        return avroRecordToJson(new SpecificDatumWriter<>(union), sr, union, pretty);
    }

    private static String genericRecordToJson(byte[] avro, String topic, boolean pretty) throws IOException
    {
        XAvroGenericRecord xAvroRecord = XAvroGenericRecordDeserializer.deserialize(topic, avro);
        return genericRecordToJson(xAvroRecord, pretty);
    }

    private static <T> String avroRecordToJson(DatumWriter<T> datumWriter, T record, Schema schema, boolean pretty)
            throws IOException
    {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            // Every JSON output path that is not schema-based goes through XAvroJsonEncoder, so
            // 16-byte fields show up as UUID strings.
            Encoder encoder = new XAvroJsonEncoder(schema, output, pretty);
            datumWriter.write(record, encoder);
            encoder.flush();
            output.flush();
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
