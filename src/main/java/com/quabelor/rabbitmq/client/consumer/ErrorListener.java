package com.quabelor.rabbitmq.client.consumer;

import com.quabelor.rabbitmq.client.Consumer;

/**
 * Extension point for handling any error that may occur while delivering messages within {@link Consumer} implementations.
 *
 * @see com.rabbitmq.client.Consumer
 */
public interface ErrorListener {

    /**
     * Callback triggered when an error occurs during message delivery processing.
     *
     * @param channel the channel used to consume messages
     * @param error the error that was raised
     */
    void handleError(Consumer.RabbitMQConsumerChannel channel, Throwable error);
}
