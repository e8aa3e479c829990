/*
 * Base for Kafka deserializers with empty configure and close, so subclasses implement only
 * deserialize.
 */
package com.quabelor.messaging.kafka.common.serialization;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

public abstract class AbstractNoOpDeserializer<T> implements Deserializer<T> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) { }

    @Override
    public void close() {}
}
