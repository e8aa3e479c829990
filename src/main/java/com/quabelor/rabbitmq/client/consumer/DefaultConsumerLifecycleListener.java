package com.quabelor.rabbitmq.client.consumer;

import com.quabelor.rabbitmq.client.Consumer;

/**
 * Empty implementation of {@link ConsumerLifecycle} that does NOTHING.
 * <p>
 * Used so that {@link ConsumerLifecycle} callback methods can be left low-maintenance since they are optional except for
 * specialized logic (like exclusive RabbitMQ channel acquisition/removal).
 */
public class DefaultConsumerLifecycleListener implements ConsumerLifecycle {

    /**
     * Intentionally empty; subclasses override only the callback they need.
     */
    @Override
    public void beforeConsume(final Consumer.RabbitMQConsumerChannel channel) {
    }

    @Override
    public void afterConsume(final Consumer.RabbitMQConsumerChannel channel) {
    }
}
