package com.quabelor.messaging.kafka.common.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.serialization.Codec;

import fj.data.Either;

import java.util.Map;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * A Kafka Deserializer implementation that will produce XAvroGenericRecord instances. Each byte[] arriving
 * for deserialization will create an XAvroGenericRecord and never fail.
 *
 * If deserialization fails, the error is encapsulated in {@link SerializationException} and wrapped in
 * {@link fj.data.Either}.
 *
 * @see Either#right()
 * @see Either#left()
 */
public class XAvroGenericRecordKafkaDeserializer implements Deserializer<Either<XAvroGenericRecord, SerializationException>> {
    /**
     * Never throws SerializationException; a decoded record is left, a decode failure is right.
     */
    @Override
    public Either<XAvroGenericRecord,SerializationException> deserialize(String topic, byte[] data) {
        try {
            return Either.left(Codec.Avro.Generic.deserialize(topic, data));
        } catch (SerializationException e) {
            return Either.right(e);
        }
    }

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) { }

    @Override
    public void close() { }
}
