package com.quabelor.messaging.kafka.common.serialization;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.XAvroTopicSchema;
import com.quabelor.messaging.serialization.Codec;

import java.util.Map;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

/**
 * A Kafka Serializer implementation for use with XAvroGenericRecord. This class will
 * derive the {@link XAvroTopicSchema} from the topic, then use {@link Codec.Avro.Generic}
 * to convert the XAvroGenericRecord to Avro binary.
 *
 * You can customize exception handling via the generic serializer exception handler or by
 * adding a custom handler.
 *
 * @see Codec.Avro.Generic
 */

public class XAvroGenericRecordKafkaSerializer implements Serializer<XAvroGenericRecord> {
    public static final String GENERIC_RECORD_SERIALIZER_EXCEPTION_HANDLER_CONFIG = "xm.messaging.generic.serializer.exception.handler";

    /**
     * By default the failure is rethrown, so serialize fails.
     */
    private XAvroGenericRecordSerializationExceptionHandler exceptionHandler = (t, d, e) -> {throw e;};

    @Override
    public byte[] serialize(String topic, XAvroGenericRecord data) {
        // derive the topic schema
        final XAvroTopicSchema topicSchema;
        try {
            topicSchema = XAvroTopicSchema.fromTopicName(topic);
        } catch (IllegalArgumentException e) {
            // Whatever the handler returns becomes the serialized bytes for the record.
            return exceptionHandler.handleException(topic, data, new SerializationException("Unable to find an XAvroTopicSchema based on topic name " + topic, e));
        }

        try {
            return Codec.Avro.Generic.serialize(topicSchema, data);
        }  catch (Exception e) {
            // A null data value throws NullPointerException from getClass inside this handler
            // call.
            return exceptionHandler.handleException(topic, data, new SerializationException(String.format("Unable to convert instance of %s to Avro binary", data.getClass().getName()), e));
        }
    }

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        // A config value of any other type is ignored silently, and the current handler is kept.
        if (configs.containsKey(GENERIC_RECORD_SERIALIZER_EXCEPTION_HANDLER_CONFIG)
                && configs.get(GENERIC_RECORD_SERIALIZER_EXCEPTION_HANDLER_CONFIG) instanceof XAvroGenericRecordSerializationExceptionHandler) {
            this.exceptionHandler = (XAvroGenericRecordSerializationExceptionHandler) configs.get(GENERIC_RECORD_SERIALIZER_EXCEPTION_HANDLER_CONFIG);
        }
    }

    @Override
    public void close() { }

    /**
     * Set the {@link XAvroGenericRecordSerializationExceptionHandler} that will be called when errors occur during
     * {@link #serialize(String, XAvroGenericRecord)}
     *
     * @param exceptionHandler the exception handler
     */
    public void setExceptionHandler(XAvroGenericRecordSerializationExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
