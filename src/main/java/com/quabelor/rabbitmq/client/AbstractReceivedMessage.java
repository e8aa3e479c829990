package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Provides convenience methods for acknowledging and nacking messages. Message consumers are encouraged to use this
 * helper to handle acknowledging messages only if they were successfully processed. Rejecting messages should also be
 * performed whenever a malformed or un-processable message is received and fed into a poison-queue.
 * <p />
 *
 * <b>Related documents:</b>
 *
 * <ul>
 *    <li><a href="http://www.rabbitmq.com/tutorials/tutorial-two-java.html">Message Acknowledgement</a></li>
 *    <li><a href="http://www.rabbitmq.com/blog/2010/08/03/using-basic-return-and-basic-reject-for-extra-message-handling-kicks/">Using basic.return And basic.reject (For Extra Message Handling Kicks)</a></li>
 * </ul>
 */
public abstract class AbstractReceivedMessage implements ReceivedMessage {

    /**
     * Header set by the broker when a message is dead-lettered; its value names the first reason,
     * such as "expired".
     */
    public static final String MESSAGE_HEADER_X_FIRST_DEATH_REASON = "x-first-death-reason";
    private final Channel channel;
    protected final long deliveryTag;

    /**
     * The delivery tag is scoped to the channel it came from, so ack, nack and reject must go to
     * that same channel.
     */
    AbstractReceivedMessage(Channel channel, long deliveryTag) {
        this.channel = channel;
        this.deliveryTag = deliveryTag;
    }

    AbstractReceivedMessage(Channel channel, Envelope envelope) {
        this(channel, envelope.getDeliveryTag());
    }

    /**
     * The base type carries no headers, so it reports neither expiry nor dead-lettering;
     * subclasses with access to headers override both.
     */
    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isDeadLettered() {
        return false;
    }

    @Override
    public void ack() {
        try {
            channel.basicAck(deliveryTag, false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void nack() {
        nack(false, false);
    }

    @Override
    public void nack(boolean requeue, boolean multiple) {
        try {
            channel.basicNack(deliveryTag, multiple, requeue);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void reject(boolean requeue) {
        try {
            channel.basicReject(deliveryTag, requeue);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns a detached handle that keeps only the channel and tag, so the message can be acked
     * later without holding its body.
     */
    @Override
    public AckClosure asyncAck() {
        return new AckClosureByTag(this);
    }

    public static class AckClosureByTag extends AbstractReceivedMessage implements AckClosure {

        private AckClosureByTag(AbstractReceivedMessage message) {
            super(message.channel, message.deliveryTag);
        }

        @Override
        public long getTag() {
            return deliveryTag;
        }

        /**
         * The handle has no body, so transforming it always yields null.
         */
        @Override
        public <T> T transform(MessageTransformer<T> transformer) {
            return null;
        }
    }
}
