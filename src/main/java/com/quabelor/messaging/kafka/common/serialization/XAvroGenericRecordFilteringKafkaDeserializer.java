/*
 * Kafka value deserializer that decodes generic Avro records through the codec, passing it the
 * configured whitelist and blacklist. It returns the record on the left of an Either and a
 * SerializationException on the right instead of throwing. configure must run before deserialize,
 * because it fills the two sets and checks that at least one exists and that they share no name.
 */
package com.quabelor.messaging.kafka.common.serialization;

import com.google.common.collect.Sets;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.serialization.Codec;

import fj.data.Either;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * A Kafka Deserializer implementation that will only allow XAvroGenericRecord instances to be created if
 * their schema is either in the specific whitelist or not blacklisted.
 *
 * Operates like XAvroGenericRecordKafkaDeserializer via Either but also allows adding classes to
 * the consumer props that CAN be deserialized or CANNOT:
 *
 * - xm.messaging.generic.deserializer.whitelist
 * - xm.messaging.generic.deserializer.blacklist
 *
 */

public class XAvroGenericRecordFilteringKafkaDeserializer implements Deserializer<Either<XAvroGenericRecord, SerializationException>> {
    /**
     * Either key may hold a comma-delimited String or a Collection of names; any other type makes
     * configure throw.
     */
    public static final String FILTERING_GENERIC_RECORD_DESERIALIZER_WHITELIST_CONFIG = "xm.messaging.generic.deserializer.whitelist";
    public static final String FILTERING_GENERIC_RECORD_DESERIALIZER_BLACKLIST_CONFIG = "xm.messaging.generic.deserializer.blacklist";
    /**
     * Each set stays null when its key is absent, and the codec then receives null for that list.
     */
    private Set<String> whitelist;
    private Set<String> blacklist;

    @Override
    public Either<XAvroGenericRecord,SerializationException> deserialize(String topic, byte[] data) {
        try {
            return Either.left(Codec.Avro.Generic.deserialize(topic, data, whitelist, blacklist));
        } catch (SerializationException e) {
            return Either.right(e);
        }
    }

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        // A key deserializer skips all setup and checks, leaving both sets null.
        if (isKey) {
            return;
        }

        if (configs.containsKey(FILTERING_GENERIC_RECORD_DESERIALIZER_WHITELIST_CONFIG)) {
            this.whitelist = initList(FILTERING_GENERIC_RECORD_DESERIALIZER_WHITELIST_CONFIG, configs);
        }

        if (configs.containsKey(FILTERING_GENERIC_RECORD_DESERIALIZER_BLACKLIST_CONFIG)) {
            this.blacklist = initList(FILTERING_GENERIC_RECORD_DESERIALIZER_BLACKLIST_CONFIG, configs);
        }

        if (whitelist == null && blacklist == null) {
            throw new IllegalArgumentException(String.format("Failed to configure %s: one or both of %s and %s must be set", XAvroGenericRecordFilteringKafkaDeserializer.class.getSimpleName(), FILTERING_GENERIC_RECORD_DESERIALIZER_WHITELIST_CONFIG, FILTERING_GENERIC_RECORD_DESERIALIZER_BLACKLIST_CONFIG));
        } else  if (whitelist != null && blacklist != null){
            // Example: whitelist {A, B} and blacklist {B, C} intersect in {B}, so configure fails
            // and names B.
            final Sets.SetView<String> intersection = Sets.intersection(whitelist, blacklist);
            if (!intersection.isEmpty()) {
                throw new IllegalArgumentException("Duplicate entries between white and blacklists: " + String.join(",", intersection));
            }
        }
    }

    @Override
    public void close() { }

    @SuppressWarnings("unchecked")
    private Set<String> initList(String configKey, Map<String, ?> configs) {
        if (configs.get(configKey) instanceof Collection) {
            // Collection elements are copied as they are, without checking that they are Strings.
            return new HashSet<>((Collection) configs.get(configKey));
        } else if (configs.get(configKey) instanceof String) {
            // Parts are not trimmed: "A, B" gives {"A", " B"}.
            return new HashSet<>(Arrays.asList(((String) configs.get(configKey)).split(",")));
        } else {
            throw new IllegalArgumentException(String.format("Value of %s must be a comma-delimited list or a Collection of class names", configKey));
        }
    }
}
