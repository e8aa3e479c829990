/*
 * Base for Kafka serializers with empty configure and close, so subclasses implement only
 * serialize.
 */
package com.quabelor.messaging.kafka.common.serialization;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

public abstract class AbstractNoOpSerializer<T> implements Serializer<T> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) { }

    @Override
    public void close() {}
}
