package com.quabelor.messaging.kafka.common.serialization;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Kafka deserializer reading the 16 raw bytes written by {@link UUIDSerializer}.
 */
public class UUIDDeserializer extends AbstractNoOpDeserializer<UUID> {

    @Override
    public UUID deserialize(String topic, byte[] data) {
        // A null payload gives null instead of an exception.
        return data == null ? null : getUUIDFromBytes(data);
    }

    /**
     * @throws IllegalArgumentException when the array does not hold exactly 16 bytes
     */
    public static UUID getUUIDFromBytes(byte[] bytes) {
        if (bytes.length != 16) {
            throw new IllegalArgumentException("A UUID needs 16 bytes, got " + bytes.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Reads the high half first, matching UUIDSerializer. The 16-byte check keeps getLong from
        // reading past the end.
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
