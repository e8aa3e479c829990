package com.quabelor.kafka.client.consumer.async;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Implementations must return without waiting for processing; the returned future is completed on
 * another thread and drained by an ack task.
 */
public interface AsyncMessageListener<K, V> {

    /**
     * Asynchronous receipt of Kafka message.
     *
     * @param consumerRecord The raw ConsumerRecord object.
     * @param ack            This object is used to acknowledge message was handled so that kafka can move on.
     *                       {@link org.springframework.kafka.support.Acknowledgment#acknowledge()} will only be called
     *                       upon success, or by the {@link AsyncErrorCallback}, never before.
     * @return The returned future's RecordProcessingResult will be used to determine success or error. If failure,
     * will invoke the error handler; if success, the message will be acknowledged once processing is done.
     * @see org.springframework.kafka.support.Acknowledgment#acknowledge()
     */
    FutureAcknowledgment<K, V> onMessage(ConsumerRecord<K, V> consumerRecord,
                                         ReadOnlyAcknowledgment ack);


}
