/*
 * Passes Avro bytes for a topic to one of two shared SpecificRecord deserializers, a plain one or
 * one that also takes whitelist and blacklist sets, and casts the result to the caller's chosen
 * type.
 */
package com.quabelor.messaging.serialization;

import java.util.Set;

import lombok.NonNull;

import org.apache.avro.specific.SpecificRecord;

/**
 * Holds deserializers specific to {@code SpecificRecord}s and returns the result cast to the type the caller expects.
 */
final class XAvroSpecificRecordDeserializer {

    private static final XAvroDeserializer<SpecificRecord> DESERIALIZER = XAvroDeserializer.newSpecificRecordDeserializer();
    private static final XAvroDeserializer<SpecificRecord> FILTERED_DESERIALIZER = XAvroDeserializer.newFilteringSpecificRecordDeserializer();

    private XAvroSpecificRecordDeserializer() {
        /* NOOP */
    }

    static <T extends SpecificRecord> T deserialize(@NonNull String topic, @NonNull byte[] data) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result, not here.
        return (T) DESERIALIZER.deserialize(topic, data);
    }

    static <T extends SpecificRecord> T deserialize(@NonNull String topic, @NonNull byte[] data, Set<String> whitelist, Set<String> blacklist) {
        return (T) FILTERED_DESERIALIZER.deserialize(topic, data, whitelist, blacklist);
    }
}
