package com.quabelor.rabbitmq.client.consumer;

import com.quabelor.rabbitmq.client.Consumer;

/**
 * Provides <em>optional</em> callback methods for managing {@link Consumer} instance's lifecycle.
 * <p>
 * <strong>Callback methods will NOT have an exception handling wrapper applied so any runtime exceptions will be
 * propagated through.</strong> Also, in order to guarantee delivery processing that may throw runtime exceptions should
 * be wrapped to avoid loosing messages.
 * <p>
 * Callback methods should follow the same threading and synchronization considerations that {@link com.rabbitmq.client.Consumer} implementations
 * and {@link MessageListener MessageListener} implementations follow since they will typically be used on the same end of spectrum
 * \u2014 basically only the same thread will be interacting with a consumer instance at a time, but interrupt handling and
 * synchronization should still be done on an as-necessary basis.
 */
public interface ConsumerLifecycle {

    /**
     * Callback triggered <em>once</em> before consuming messages starts.
     *
     * @param channel the channel that will be used to consume messages
     */
    void beforeConsume(Consumer.RabbitMQConsumerChannel channel);

    /**
     * Callback triggered <em>once</em> after consuming has stopped and the
     * channel has been closed.
     *
     * @param channel the channel that was used to consume messages; <b>IMPORTANT NOTE:</b> this channel will have
     *        <b>been closed before this callback method is invoked</b> so <b>no <em>writes/reads</em> should be performed
     *        against it</b>.
     */
    void afterConsume(Consumer.RabbitMQConsumerChannel channel);
}
