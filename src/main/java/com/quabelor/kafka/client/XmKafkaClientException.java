/*
 * Unchecked exception for Kafka client failures, carrying a message and optionally the underlying
 * cause.
 */
package com.quabelor.kafka.client;

public class XmKafkaClientException extends RuntimeException {

    public XmKafkaClientException(String message, Throwable e) {
        super(message, e);
    }

    public XmKafkaClientException(String message) {
        super(message);
    }

}
