package com.quabelor.rabbitmq.client.consumer;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Buffers the deliveries the broker pushes to this consumer, so that one thread can take them one
 * at a time with {@link #nextDelivery()}. A cancellation or shutdown is queued behind the
 * deliveries already received and then thrown by every later call to nextDelivery.
 */
public class QueueingConsumer extends DefaultConsumer {

    /**
     * Marks the end of the deliveries; it is put back after each take so every caller sees it.
     */
    private static final Delivery END = new Delivery(null, null, null);

    /**
     * Unbounded, so add never blocks the client's dispatch thread. Nothing caps how many
     * deliveries wait here.
     */
    private final BlockingQueue<Delivery> deliveries = new LinkedBlockingQueue<>();
    private volatile RuntimeException endReason;

    public QueueingConsumer(Channel channel) {
        super(channel);
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
        deliveries.add(new Delivery(envelope, properties, body));
    }

    @Override
    public void handleCancel(String consumerTag) {
        end(new ConsumerCancelledException());
    }

    @Override
    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
        end(sig);
    }

    private void end(RuntimeException reason) {
        // Set before END is queued, so whoever takes END finds the reason. A later cancel or
        // shutdown overwrites it.
        endReason = reason;
        deliveries.add(END);
    }

    /**
     * Blocks until the next delivery arrives.
     *
     * @throws ShutdownSignalException if the channel or connection was shut down
     * @throws ConsumerCancelledException if the broker cancelled this consumer
     */
    public Delivery nextDelivery() throws InterruptedException {
        Delivery delivery = deliveries.take();
        // Identity check: END is the one instance, and its null envelope is never handed to a
        // caller.
        if (delivery == END) {
            // Put back so that every later call, on any thread, throws instead of blocking
            // forever.
            deliveries.add(END);
            throw endReason;
        }
        return delivery;
    }

    /**
     * One message taken from the queue: its envelope, properties and body.
     */
    public static class Delivery extends com.rabbitmq.client.Delivery {

        public Delivery(Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
            super(envelope, properties, body);
        }
    }
}
