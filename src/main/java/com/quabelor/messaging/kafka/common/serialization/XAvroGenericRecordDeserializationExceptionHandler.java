/*
 * Callback that receives the topic, raw bytes and SerializationException of a failed
 * deserialization, and returns an XAvroGenericRecord to use instead.
 */
package com.quabelor.messaging.kafka.common.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import org.apache.kafka.common.errors.SerializationException;

@FunctionalInterface
public interface XAvroGenericRecordDeserializationExceptionHandler {
    XAvroGenericRecord handleException(String topic, byte[] bytes, SerializationException e);
}
