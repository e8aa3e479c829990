/*
 * Diagnostic console formatter that prints each record's key and value as hexadecimal, plus a
 * reader schema name chosen from the topic schema and the value's first byte. It needs no
 * configuration. Each writeTo prints one line: the key, a tab, the value hex, and for non-empty
 * values a tab and the schema name.
 */
package com.quabelor.messaging.console;

import com.quabelor.messaging.schema.XAvroTopicSchema;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.UUID;

import kafka.common.MessageFormatter;

import org.apache.avro.Schema;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;

public class XHexFormatter extends XAvroConsole implements MessageFormatter {
	public void init(Properties props) {
		/* do nothing */
	}

	public void close() {
		/* do nothing */
	}

	public void writeTo(ConsumerRecord<byte[], byte[]> record, PrintStream output) {
		final byte[] key = record.key();
		final byte[] value = record.value();

		writeKeyTo(key, output);
		writeRecordTo(value, record.topic(), output);
	}

	private void writeKeyTo(byte[] key, PrintStream output) {
		try {
			if (key == null) {
				output.append("[null]");
			} else if (key.length != 16) {
				final BigInteger bigInteger = new BigInteger(key);
				output.write(bigInteger.toString(16).getBytes());
			} else {
				final UUID uuid = getUUIDFromBytes(key);
				output.append(uuid.toString());
			}

			output.write(KEY_SEPARATOR.getBytes());
		} catch (IOException ioe) {
			throw new SerializationException("Error while formatting the key", ioe);
		}
	}

	private void writeRecordTo(byte[] value, String topic, PrintStream output) {
		try {
			// An empty value makes BigInteger throw NumberFormatException, and a null value throws
			// as well, so neither is passed to it.
			if (value == null) {
				output.append("[null]");
			} else if (value.length > 0) {
				BigInteger bigInteger = new BigInteger(value);

				output.write(bigInteger.toString(16).getBytes());
			}

			// Null and empty values get no schema column, and an empty value prints nothing before
			// the line separator.
			if (value != null && value.length > 0) {
				try {
					output.write(KEY_SEPARATOR.getBytes());

					final XAvroTopicSchema topicSchema = XAvroTopicSchema.fromTopicName(topic);
					// The shift is arithmetic on the signed first byte: 0x04 gives index 2, and
					// 0x06 gives 3.
					final Schema schema = topicSchema.getReaderSchema(value[0] >> 1);

					// A null schema prints "index?". An IllegalArgumentException from either
					// lookup prints "schema? " followed by its message instead.
					if (schema != null) {
						output.write(schema.getFullName().getBytes());
					} else {
						output.write("index?".getBytes());
					}

				} catch (IllegalArgumentException iae) {
					output.write(("schema? " + iae.getMessage()).getBytes());
				}
			}

			output.write(LINE_SEPARATOR.getBytes());
		} catch (IOException ioe) {
			throw new SerializationException("Error while formatting the value", ioe);
		}
	}

	private UUID getUUIDFromBytes(byte[] bytes) {
		final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

		final long msb = byteBuffer.getLong();
		final long lsb = byteBuffer.getLong();

		return new UUID(msb, lsb);
	}
}
