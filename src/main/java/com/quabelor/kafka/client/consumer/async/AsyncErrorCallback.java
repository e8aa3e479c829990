package com.quabelor.kafka.client.consumer.async;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.support.Acknowledgment;

/**
 * Interface for marshalling errors that occurred during asynchronous processing logic for
 * one or more Kafka messages pulled off a queue.
 *
 */
@FunctionalInterface
public interface AsyncErrorCallback<K, V> {

    /**
     * Invoked for each Kafka message that fails in some way in asynchronous processing.
     * It is up to the caller to ensure that {@link Acknowledgment#acknowledge()} is called if messages are meant to
     * be acked.
     *
     * @param result          The RecordProcessingResult returned from the processing logic, indicating either success
     *                        or holding the failure cause.
     * @param consumerRecord  The original message that was provided to the {@link AsyncMessageListener#onMessage} method
     * @param acknowledgement Acknowledgement indicator that the base listener would call with {@link
     *                        Acknowledgment#acknowledge()}
     */
    void onErrorResult(@NonNull RecordProcessingResult result,
                       @NonNull ConsumerRecord<K, V> consumerRecord,
                       Acknowledgment acknowledgement);

}
