/*
 * Keeps its own copy of the delivered body, or an empty array when the body is null, and hands it
 * to a MessageTransformer; acking and rejecting go through the base class using the envelope's
 * delivery tag.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;

public class BasicReceivedMessage extends AbstractReceivedMessage {

    private final byte[] body;

    public BasicReceivedMessage(Channel channel, Envelope envelope, byte[] body) {
        super(channel, envelope);
        if (body == null) {
            this.body = new byte[]{};
        } else {
            this.body = body.clone();
        }
    }

    @Override
    public <T> T transform(MessageTransformer<T> transformer) {
        return transformer.transform(body);
    }
}
