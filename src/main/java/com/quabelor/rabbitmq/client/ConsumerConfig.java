/*
 * Builds the settings that a Consumer copies in its constructor. The error listener and lifecycle
 * have defaults and prefetch starts at 1, while the channel config and message listener must be
 * set. Those two are checked by their package getters, so a missing value raises a
 * NullPointerException when the Consumer is built, not when a setter is skipped.
 */
package com.quabelor.rabbitmq.client;

import com.quabelor.rabbitmq.client.consumer.ConsumerLifecycle;
import com.quabelor.rabbitmq.client.consumer.DefaultConsumerLifecycleListener;
import com.quabelor.rabbitmq.client.consumer.DefaultErrorListener;
import com.quabelor.rabbitmq.client.consumer.ErrorListener;
import com.quabelor.rabbitmq.client.consumer.MessageListener;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ConsumerConfig {

    private ErrorListener errorListener = new DefaultErrorListener();
    private ConsumerLifecycle lifecycle = new DefaultConsumerLifecycleListener();
    private MessageListener messageListener;
    private ChannelConfig channelConfig;

    @Getter
    private int prefetchCount = 1;

    /**
     * Gives the copy its own ChannelConfig list but shares the listener objects with the source.
     */
    ConsumerConfig(ConsumerConfig config) {
        this.lifecycle = config.lifecycle;
        this.errorListener = config.errorListener;
        this.messageListener = config.messageListener;
        this.channelConfig = new ChannelConfig(config.channelConfig);
        this.prefetchCount = config.prefetchCount;
    }

    public ConsumerConfig channelConfig(@NonNull ChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    public ConsumerConfig errorListener(@NonNull ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public ConsumerConfig messageListener(@NonNull MessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    /**
     * Stored as given with no range check; Consumer passes it to basicQos.
     */
    public ConsumerConfig prefetch(int prefetchCount) {
        this.prefetchCount = prefetchCount;
        return this;
    }

    public ConsumerConfig consumerLifeCycle(@NonNull ConsumerLifecycle consumerLifecycle) {
        this.lifecycle = consumerLifecycle;
        return this;
    }

    ChannelConfig getChannelConfig() {
        Objects.requireNonNull(channelConfig, "channelConfig property is not set");
        return channelConfig;
    }

    MessageListener getMessageListener() {
        Objects.requireNonNull(messageListener, "messageListener property is not set");
        return messageListener;
    }

    ErrorListener getErrorListener() {
        return errorListener;
    }

    ConsumerLifecycle getLifecycle() {
        return lifecycle;
    }


}
