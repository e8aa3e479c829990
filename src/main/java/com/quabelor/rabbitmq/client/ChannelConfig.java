/*
 * Records exchange declarations, queue declarations and queue bindings as a list of steps, then
 * replays them in insertion order against an XMChannel. Each add method stores a copy of the
 * builder it is given, so later changes to that builder do not reach the recorded step.
 * configureChannel and delete walk the same list. ChannelFactory.createAndConfigureChannel calls
 * configureChannel right after creating a channel, and Consumer goes through it each time its
 * worker starts. Required properties are checked only when a step is applied, not when it is
 * added.
 */
package com.quabelor.rabbitmq.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NoArgsConstructor;

/**
 * Collects exchange, queue and binding declarations that are applied to a channel.
 */
public class ChannelConfig {

    /**
     * Insertion order is apply order, so declare an exchange and a queue before a binding that
     * names them, because all the steps go to the broker in that same pass.
     */
    private final List<Config> channelConfigurations;

    public ChannelConfig() {
        this.channelConfigurations = new ArrayList<>();
    }

    /**
     * Copies the list but not the steps in it; the steps are private copies that are only read
     * after being added, so sharing them is harmless.
     */
    ChannelConfig(ChannelConfig config) {
        this.channelConfigurations = new ArrayList<>(config.channelConfigurations);
    }

    private ChannelConfig addConfiguration(Config config) {
        channelConfigurations.add(config);
        return this;
    }

    /**
     * The copy constructor also copies args into a new HashMap. Changes to the caller's map after
     * this call are therefore not seen, but changes made before it are, because args() keeps the
     * map as given.
     */
    public ChannelConfig declareExchange(ExchangeConfig exchangeConfig) {
        return addConfiguration(new ExchangeConfig(exchangeConfig));
    }

    public ChannelConfig declareQueue(QueueConfig queueConfig) {
        return addConfiguration(new QueueConfig(queueConfig));
    }

    public ChannelConfig bindToQueue(BindQueueConfig bindConfig) {
        return addConfiguration(new BindQueueConfig(bindConfig));
    }

    /**
     * Steps run in order and the first IOException stops the pass. Steps already applied stay on
     * the broker, and the error is rethrown unchecked.
     */
    void configureChannel(XMChannel channel) throws UncheckedIOException {
        try {
            for (Config config : channelConfigurations) {
                config.configure(channel);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Walks the steps in the same order as configureChannel: exchange and queue steps delete by
     * name, and binding steps send nothing. The first IOException stops the walk.
     */
    void delete(XMChannel channel) throws UncheckedIOException {
        try {
            for (Config config : channelConfigurations) {
                config.delete(channel);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each constant's toString is the type string sent to the broker, so type(TOPIC) stores
     * "topic" exactly as type("topic") would.
     */
    public enum ExchangeType {
        TOPIC("topic"),
        FANOUT("fanout"),
        DELAYED("x-delayed-message");

        private String exchangeType;

        ExchangeType(String exchangeType) {
            this.exchangeType = exchangeType;
        }

        @Override
        public String toString() {
            return exchangeType;
        }
    }

    /**
     * One recorded step. Both configure and delete let IOException escape so that ChannelConfig
     * can wrap it once for the whole pass.
     */
    private static abstract class Config {

        abstract void configure(XMChannel channel) throws IOException;

        abstract void delete(XMChannel channel) throws IOException;
    }

    @NoArgsConstructor
    public static class ExchangeConfig extends Config {

        public static final String X_DELAYED_TYPE = "x-delayed-type";
        public static final String X_DELAY_MILLIS = "x-delay";

        private String exchange;

        private String type;

        private boolean durable;

        private boolean autoDelete;

        /**
         * Defaults to an empty immutable map; a recorded step always holds a HashMap copy instead,
         * made by the copy constructor.
         */
        private Map<String, Object> args = Collections.emptyMap();

        ExchangeConfig(ExchangeConfig config) {
            this.exchange = config.exchange;
            this.type = config.type;
            this.durable = config.durable;
            this.autoDelete = config.autoDelete;
            this.args = new HashMap<>(config.args);
        }

        public ExchangeConfig exchange(String exchange) {
            Objects.requireNonNull(args);
            this.exchange = exchange;
            return this;
        }

        public ExchangeConfig type(ExchangeType exchangeType) {
            Objects.requireNonNull(exchangeType, "exchangeType is null");
            return type(exchangeType.toString());
        }

        public ExchangeConfig type(String type) {
            Objects.requireNonNull(type);
            this.type = type;
            return this;
        }

        /**
         * Flags such as durable and autoDelete can only be switched on; a builder has no way back
         * to false.
         */
        public ExchangeConfig durable() {
            this.durable = true;
            return this;
        }

        public ExchangeConfig args(Map<String, Object> args) {
            Objects.requireNonNull(args, "args is null");
            this.args = args;
            return this;
        }

        public ExchangeConfig autoDelete() {
            this.autoDelete = true;
            return this;
        }

        @Override
        void configure(XMChannel channel) throws IOException {
            // Name and type are checked only here, when the step is applied. An incomplete builder
            // is therefore accepted by declareExchange and fails with a NullPointerException
            // during configureChannel.
            Objects.requireNonNull(exchange, "exchange property is not configured");
            Objects.requireNonNull(type, "type property is not configured");
            channel.exchangeDeclare(exchange, type, durable, autoDelete, args);
        }

        @Override
        void delete(XMChannel channel) throws IOException {
            Objects.requireNonNull(exchange, "exchange property is not configured");
            channel.exchangeDelete(exchange);
        }

    }

    @NoArgsConstructor
    public static class QueueConfig extends Config {

        public static final String DEAD_LETTER_EXCHANGE_HEADER = "x-dead-letter-exchange";
        public static final String QUEUE_TTL_MILLIS = "x-expires";
        public static final String PER_QUEUE_MESSAGE_TTL_MILLIS = "x-message-ttl";

        private String queue;

        private boolean durable;

        private boolean exclusive;

        private boolean autoDelete;

        private Map<String, Object> args = Collections.emptyMap();

        QueueConfig(QueueConfig config) {
            this.queue = config.queue;
            this.durable = config.durable;
            this.exclusive = config.exclusive;
            this.autoDelete = config.autoDelete;
            this.args = new HashMap<>(config.args);
        }

        public QueueConfig queue(String queue) {
            Objects.requireNonNull(queue, "queue is null");
            this.queue = queue;
            return this;
        }

        public QueueConfig durable() {
            this.durable = true;
            return this;
        }

        public QueueConfig exclusive() {
            this.exclusive = true;
            return this;
        }

        public QueueConfig autoDelete() {
            this.autoDelete = true;
            return this;
        }

        public QueueConfig args(Map<String, Object> args) {
            Objects.requireNonNull(args);
            this.args = args;
            return this;
        }

        @Override
        void configure(XMChannel channel) throws IOException {
            // The queue name is only checked when the step is applied; durable, exclusive and
            // autoDelete stay false unless their methods were called.
            Objects.requireNonNull(queue, "queue property is not configured");
            channel.queueDeclare(queue, durable, exclusive, autoDelete, args);
        }

        @Override
        void delete(XMChannel channel) throws IOException {
            Objects.requireNonNull(queue, "queue property is not configured");
            channel.queueDelete(queue);
        }
    }

    /**
     * Records a binding whose three names are passed to queueBind by position, as from, to, with,
     * together with its args map.
     */
    @NoArgsConstructor
    public static class BindQueueConfig extends Config {

        private String from;

        private String to;

        private String with;

        private Map<String, Object> args = Collections.emptyMap();

        BindQueueConfig(BindQueueConfig config) {
            this.from = config.from;
            this.to = config.to;
            this.with = config.with;
            this.args = new HashMap<>(config.args);
        }

        public BindQueueConfig from(String from) {
            Objects.requireNonNull(from, "from is null");
            this.from = from;
            return this;
        }

        public BindQueueConfig to(String to) {
            Objects.requireNonNull(to, "to is null");
            this.to = to;
            return this;
        }

        public BindQueueConfig with(String with) {
            Objects.requireNonNull(with, "with is null");
            this.with = with;
            return this;
        }

        @Override
        void configure(XMChannel channel) throws IOException {
            // All three names must be set by the time the step is applied; a missing one raises a
            // NullPointerException that names the property.
            Objects.requireNonNull(from, "from property is not configured");
            Objects.requireNonNull(to, "to property is not configured");
            Objects.requireNonNull(with, "with property is not configured");
            channel.queueBind(from, to, with, args);
        }

        @Override
        void delete(XMChannel channel) throws IOException {
        }
    }

}
