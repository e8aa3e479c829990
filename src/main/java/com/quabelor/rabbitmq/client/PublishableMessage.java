/*
 * Builds one outgoing message. The exchange, flags and properties are stored as set, and the body
 * comes from a transformer that publish calls each time, so the bytes are produced at send time.
 * Either body or transformer must be set before publish.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Objects;

public class PublishableMessage {

    /**
     * The empty name addresses the AMQP default exchange, which routes by routing key to the queue
     * of that name.
     */
    private String exchange = "";
    private boolean mandatory;
    private boolean immediate;
    private AMQP.BasicProperties properties;
    private MessageTransformer transformer;

    public PublishableMessage exchange(String exchange) {
        Objects.requireNonNull(exchange);
        this.exchange = exchange;
        return this;
    }

    public PublishableMessage mandatory() {
        this.mandatory = true;
        return this;
    }

    public PublishableMessage immediate() {
        this.immediate = true;
        return this;
    }

    public PublishableMessage properties(AMQP.BasicProperties properties) {
        this.properties = properties;
        return this;
    }

    /**
     * The lambda captures the array itself, so whatever it holds at publish time is what gets
     * sent.
     */
    public PublishableMessage body(byte[] body) {
        Objects.requireNonNull(body);
        return transformer(() -> body);
    }

    public PublishableMessage transformer(MessageTransformer transformer) {
        Objects.requireNonNull(transformer);
        this.transformer = transformer;
        return this;
    }

    void publish(String routingKey, Channel channel) throws IOException {
        channel.basicPublish(exchange, routingKey, mandatory, immediate, properties, transformer.transform());
    }

    public interface MessageTransformer {

        byte[] transform();

    }

}
