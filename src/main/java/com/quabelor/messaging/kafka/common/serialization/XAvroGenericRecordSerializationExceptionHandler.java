/*
 * Callback given a failed serialization's topic, record and SerializationException; it returns the
 * bytes to use instead, or throws.
 */
package com.quabelor.messaging.kafka.common.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import org.apache.kafka.common.errors.SerializationException;

@FunctionalInterface
public interface XAvroGenericRecordSerializationExceptionHandler {
    byte[] handleException(String topic, XAvroGenericRecord data, SerializationException e);
}
