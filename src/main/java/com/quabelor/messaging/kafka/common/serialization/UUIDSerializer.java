package com.quabelor.messaging.kafka.common.serialization;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Kafka serializer writing a UUID as its 16 raw bytes, most significant half first.
 */
public class UUIDSerializer extends AbstractNoOpSerializer<UUID> {

    @Override
    public byte[] serialize(String topic, UUID data) {
        // A null UUID gives a null payload.
        return data == null ? null : getBytesFromUUID(data);
    }

    public static byte[] getBytesFromUUID(UUID uuid) {
        // ByteBuffer is big-endian by default, so the most significant byte comes first, the order
        // UUIDDeserializer reads.
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
