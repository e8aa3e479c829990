/*
 * Spring Kafka record filter that returns true, discarding the record, when the value is an
 * ignored generic or specific Avro record. A value wrapped in an Either is unwrapped first, using
 * whichever side is set.
 */
package com.quabelor.messaging.kafka.client.filters;

import com.quabelor.messaging.schema.IgnoredSpecificRecord;
import com.quabelor.messaging.schema.IgnoredXAvroGenericRecord;

import fj.data.Either;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.listener.adapter.RecordFilterStrategy;

public class IgnoredRecordFilter<K, V> implements RecordFilterStrategy<K, V> {
    @Override
    public boolean filter(ConsumerRecord<K, V> record) {
        Object objValue = record.value();

        if (objValue instanceof Either) {
            Either either = (Either)objValue;
            objValue = either.isRight() ? either.right().value() : either.left().value();
        }

        return objValue instanceof IgnoredXAvroGenericRecord
                || objValue instanceof IgnoredSpecificRecord;
    }
}
