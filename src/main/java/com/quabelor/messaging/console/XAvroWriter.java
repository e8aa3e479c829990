/*
 * Console-producer reader that turns each input line of the form key, tab, JSON into a producer
 * record. The key text is parsed as a UUID and converted to bytes. The JSON is encoded with the
 * configured schema when one is set, otherwise by topic. init must be called before readMessage,
 * which returns null at end of input.
 */
package com.quabelor.messaging.console;

import com.quabelor.messaging.exception.XAvroException;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;
import com.quabelor.messaging.serialization.XAvroJsonMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.UUID;

import kafka.common.MessageReader;

import org.apache.avro.Schema;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.errors.SerializationException;

public class XAvroWriter extends XAvroConsole implements MessageReader {
    private BufferedReader reader = null;
    private String topic;
    private Schema schema;

    public void init(InputStream inputStream, Properties props) {
        reader = new BufferedReader(new InputStreamReader(inputStream));
        schema = getSchemaFromProperties(props);
        topic = props.getProperty("topic");
    }

    /**
     * Tolerates a reader that was never created and ignores errors on close.
     */
    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) { /* do nothing */ }
        }
    }

    public ProducerRecord<byte[], byte[]> readMessage() {
        try {
            final byte[] messageKey;
            final byte[] messageBytes;

            final String line = reader.readLine();
            if (line == null)
                return null;

            // Only the first tab splits the line, so the JSON may contain tabs. A line without a
            // tab throws XAvroException from readKey before readValue runs.
            final String key = readKey(line);
            final String value = readValue(line);

            // A key that is not a UUID string makes UUID.fromString throw
            // IllegalArgumentException, which is not caught here.
            messageKey = UUIDSerializer.getBytesFromUUID(UUID.fromString(key));

            // The schema takes precedence over the topic for encoding, but the topic property
            // still names the record's destination.
            if (schema != null) {
                messageBytes = XAvroJsonMapper.jsonToByteArrayForSchema(value, schema);
            } else if (topic != null) {
                messageBytes = XAvroJsonMapper.jsonToByteArrayForTopic(value, topic);
            } else {
                throw new SerializationException("Neither a topic nor a schema was specified");
            }

            return new ProducerRecord<>(topic, messageKey, messageBytes);
        } catch (IOException e) {
            throw new XAvroException("Error reading from input", e);
        }
    }

    private String readKey(String line) {
        final int keyIndex = line.indexOf(KEY_SEPARATOR);

        if (keyIndex < 0)
            throw new XAvroException("No key found in line " + line);

        return line.substring(0, keyIndex);
    }

    private String readValue(String line) {
        int keyIndex = line.indexOf(KEY_SEPARATOR);
        // Example: in "k<TAB>v" the tab sits at index 1, so the value starts at index 2. A line
        // ending in the tab yields an empty value.
        return (keyIndex + KEY_SEPARATOR.length() > line.length())
                ? ""
                : line.substring(keyIndex + KEY_SEPARATOR.length());
    }
}
