package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.GetResponse;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.AMQImpl;

import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.apachecommons.CommonsLog;

/**
 * Instances come only from package code; callers get a Queue and obtain publishers and receivers
 * from it.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@CommonsLog
public class Queue {
    @Getter
    private String queueName;
    private ChannelConfig channelConfig;
    private ChannelFactory channelFactory;

    /**
     * Return a RabbitMQ receiver for the queue.
     */
    public Receiver receiver() {
        // Each call opens and configures a new channel, which the returned Receiver owns and
        // closes in close().
        return new Receiver(channelFactory.createAndConfigureChannel(channelConfig), getQueueName());
    }

    /**
     * Handles the case where the channel was closed with reply code 404 (queue not found)
     * and therefore attempting to read from the channel throws an IOException
     *
     * @param ex the exception thrown while reading from the channel
     * @return 0  (to indicate no messages)
     * @throws UncheckedIOException if it is not a channel shutdown exception.
     */
    private int handleIOException(IOException ex) throws UncheckedIOException {
        // Only a channel closed by the broker with reply code 404 counts as "no messages"; any
        // other cause, or one without a Close reason, is rethrown unchecked.
        if (ex.getCause() instanceof ShutdownSignalException) {
            ShutdownSignalException sse = (ShutdownSignalException) ex.getCause();
            if (sse.getReason() instanceof AMQImpl.Channel.Close) {
                AMQImpl.Channel.Close close = (AMQImpl.Channel.Close) sse.getReason();
                if (close.getReplyCode() == 404) {
                    return 0;
                }
            }
        }
        throw new UncheckedIOException(ex);
    }

    /**
     * Delete the queue referenced by this object, if it exists.
     */
    public void delete() {
        // A plain channel is used here, not a configured one, since the queue is being removed;
        // try-with-resources closes it even when the delete fails.
        try (XMChannel channel = this.channelFactory.createChannel()) {
            channelConfig.delete(channel);
        }
    }

    /**
     * Returns a publisher for the queue.
     */
    public Publisher publisher() {
        // Like receiver(), each call opens its own configured channel, so publishers share no
        // channel state and each must be closed.
        return new Publisher(channelFactory.createAndConfigureChannel(channelConfig), queueName);
    }

    /**
     * Holds one channel for its whole life; closing the publisher closes that channel, after which
     * publish() cannot be used.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Publisher implements AutoCloseable {
        private final XMChannel channel;
        private final String queue;

        /**
         * Close the channel for this publisher.
         */
        @Override
        public void close() {
            this.channel.close();
        }

        /**
         * Checked IOException from the broker is wrapped so callers need not declare it; the
         * original stays available as the cause.
         */
        public void publish(PublishableMessage publishMessage) throws UncheckedIOException {
            try {
                publishMessage.publish(queue, channel);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * Owns a single channel; the messages it returns keep a reference to that channel, so it
     * should stay open until they are acknowledged.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Receiver implements AutoCloseable {
        private final XMChannel channel;
        private final String queue;

        /**
         * Close the channel for this Receiver.
         */
        @Override
        public void close() {
            this.channel.close();
        }

        public ReceivedMessage receive() throws UncheckedIOException {
            try {
                // autoAck is false, so the broker keeps each message unacknowledged until the
                // returned message is acked or rejected over this same channel.
                GetResponse response = channel.basicGet(queue, false);
                // basicGet returns null when the queue has no ready message; that null is passed
                // on rather than treated as an error.
                if (response == null) {
                    return null;
                } else {
                    // A redelivered message was handed out before without an ack, so it may
                    // already have been partly processed; it is logged and still returned.
                    if (response.getEnvelope().isRedeliver()) {
                        // this message has been delivered before
                        log.info(String.format("ACTION=PROCESSING_REDELIVERED_MSG deliveryTag=%d routingKey=%s",
                                response.getEnvelope().getDeliveryTag(), response.getEnvelope().getRoutingKey()));
                    }
                    return new BasicReceivedMessage(channel, response.getEnvelope(), response.getBody());
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

    }

}
