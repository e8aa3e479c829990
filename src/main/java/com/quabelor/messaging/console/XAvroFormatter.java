/*
 * Console-consumer formatter that prints each record as one line: an optional partition, the key
 * as a UUID, then the value as JSON, separated by tabs. init reads the schema and flags from the
 * properties and must run before writeTo. When no schema is configured, the JSON conversion is
 * chosen by the record's topic instead.
 */
package com.quabelor.messaging.console;

import com.quabelor.messaging.serialization.XAvroJsonMapper;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.UUID;

import kafka.common.MessageFormatter;

import org.apache.avro.Schema;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;

public class XAvroFormatter extends XAvroConsole implements MessageFormatter {
    private Schema schema;
    private boolean pretty = false;
    private boolean showPartition = false;

    public void init(Properties props) {
        schema = getSchemaFromProperties(props);

        // Each flag turns on only for the text "true", in any case and with surrounding blanks
        // ignored; any other value leaves it false.
        if (props.containsKey("print.pretty"))
            pretty = props.getProperty("print.pretty").trim().equalsIgnoreCase("true");

        if (props.containsKey("show.partition"))
            showPartition = props.getProperty("show.partition").trim().equalsIgnoreCase("true");
    }

    public void close() {}

    /**
     * Example: partition 3 with a 16-byte key gives "3<TAB>uuid<TAB>{...}" followed by the
     * platform line separator.
     */
    public void writeTo(ConsumerRecord<byte[], byte[]> record, PrintStream output) {
        if (showPartition) {
            output.append(String.valueOf(record.partition()));

            try {
                // Errors writing this separator are ignored, while key and value write errors
                // become SerializationException.
                output.write(KEY_SEPARATOR.getBytes());
            } catch (IOException e) { /* do nothing */ }
        }

        writeKeyTo(record.key(), output);
        writeRecordTo(record.value(), record.topic(), output);
    }

    private void writeKeyTo(byte[] key, PrintStream output) {
        try {
            final UUID uuid = getUUIDFromBytes(key);

            output.append(uuid.toString());
            output.write(KEY_SEPARATOR.getBytes());
        } catch (IOException ioe) {
            throw new SerializationException("Error while formatting the key", ioe);
        }
    }

    private void writeRecordTo(byte[] value, String topic, PrintStream output) {
        try {
            final String json;

            if (value == null) {
                json = "null";
            } else if (schema != null) {
                json = XAvroJsonMapper.byteArrayToJsonForSchema(value, schema, pretty);
            } else {
                json = XAvroJsonMapper.byteArrayToJson(value, topic, pretty);
            }

            output.write(json.getBytes());
            output.write(LINE_SEPARATOR.getBytes());
        } catch (IOException ioe) {
            throw new SerializationException("Error while formatting the value", ioe);
        }
    }

    /**
     * Reads two big-endian longs from the first 16 bytes and ignores any extra bytes. A shorter
     * array makes getLong throw BufferUnderflowException.
     */
    private UUID getUUIDFromBytes(byte[] bytes) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

        final long msb = byteBuffer.getLong();
        final long lsb = byteBuffer.getLong();

        return new UUID(msb, lsb);
    }
}
