/*
 * Runs one queue consumer on a single worker thread. start submits a task that opens and
 * configures a channel and subscribes with manual acknowledgement and the configured prefetch. It
 * then loops, handing each delivery to the message listener between the lifecycle hooks. A failure
 * on one message goes to the error listener while the loop goes on, and a broker-side cancel
 * resubmits the task with a fresh channel. shutdown sets a volatile flag, interrupts and waits for
 * the worker, then cancels and closes the subscription; start, shutdown and startConsumer share
 * the instance lock.
 */
package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.LongString;
import com.rabbitmq.client.ShutdownSignalException;
import com.quabelor.rabbitmq.client.consumer.ConsumerLifecycle;
import com.quabelor.rabbitmq.client.consumer.ErrorListener;
import com.quabelor.rabbitmq.client.consumer.MessageListener;
import com.quabelor.rabbitmq.client.consumer.QueueingConsumer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.Setter;
import lombok.extern.apachecommons.CommonsLog;

/**
 * Consumes messages from a RabbitMQ queue
 */
@CommonsLog
public class Consumer {

    private final String queueName;
    private final ChannelFactory channelFactory;
    private final ChannelConfig channelConfig;
    private final int prefetchCount;
    private final ErrorListener errorListener;
    private final ConsumerLifecycle lifecycle;
    private final MessageListener messageListener;

    /**
     * Written under the instance lock but read without it by isRunning and the worker, hence
     * volatile; it stays null until the first start.
     */
    private volatile ExecutorService executorService;
    /**
     * Set before shutdownNow so that the loop, the cancel handler and error reporting can tell an
     * intended stop from a failure. It stays true after shutdown, which is how start knows to
     * restart.
     */
    private volatile boolean shutdownRequested;
    /**
     * Assigned on the worker thread and read by shutdown on the caller's thread; it is set to null
     * only after a successful cancel and close.
     */
    private volatile RabbitMQConsumerChannel consumerChannel;

    @Setter
    private ThreadFactory threadFactory;

    /**
     * Initializes a new instance of {@link Consumer}.
     */
    Consumer(String queueName, ConsumerConfig consumerConfig, ChannelFactory channelFactory) {
        this.queueName = queueName;
        this.channelFactory = channelFactory;
        this.channelConfig = consumerConfig.getChannelConfig();
        this.errorListener = consumerConfig.getErrorListener();
        this.lifecycle = consumerConfig.getLifecycle();
        this.messageListener = consumerConfig.getMessageListener();
        this.prefetchCount = consumerConfig.getPrefetchCount();
    }

    /**
     * There are three cases. If it was never started, an executor is created. If it was shut down,
     * the old executor is discarded and a new one is created. Otherwise it is still running and
     * only a warning is logged.
     */
    public synchronized void start() {
        if (executorService == null) {
            log.info(String.format("Starting consumer for %s", queueName));
            shutdownRequested = false;
            executorService = initExecutor();
            startConsumer();
        } else if (shutdownRequested) {
            log.info(String.format("Restarting consumer for %s", queueName));
            executorService.shutdown();
            shutdownRequested = false;
            executorService = initExecutor();
            startConsumer();
        } else {
            log.warn(String.format("The consumer has already started for %s", queueName));
        }
    }

    /**
     * Returns a value indicating whether the consumer has been started and whether the underlying thread is running.
     */
    public boolean isRunning() {
        return executorService != null && !executorService.isShutdown() && !executorService.isTerminated();
    }

    /**
     * Gets the name of the queue this consumer is listening to.
     *
     * @return The name of the queue this consumer is listening to
     */
    public String getQueueName() {
        return queueName;
    }

    private synchronized void startConsumer() {
        // Called from start and also from the worker itself after a cancel; on the single-thread
        // executor, the resubmitted task runs only once the current run has returned.
        executorService.submit(this::run);
    }

    private ExecutorService initExecutor() {
        if (threadFactory != null) {
            return Executors.newSingleThreadExecutor(threadFactory);
        }

        return Executors.newSingleThreadExecutor();
    }

    private void run() {
        try {
            // Each run builds a new channel and replays the channel configuration, so a restart
            // after a cancel declares the queues and bindings again.
            XMChannel channel = channelFactory.createAndConfigureChannel(channelConfig);
            consumerChannel = new RabbitMQConsumerChannel(channel, queueName, prefetchCount);
            // shutdown sets shutdownRequested before shutdownNow. So even if the interrupt is
            // consumed by a blocked nextDelivery and reported as an error, the next check of the
            // flag ends the loop.
            while (!shutdownRequested && !Thread.currentThread().isInterrupted()) {
                consumeAndProcessMessage(consumerChannel);
            }
        } catch (IOException ex) {
            // The task was submitted to the executor, so this exception only lands in its
            // discarded Future and the log line is where the failure shows. The worker is not
            // restarted.
            log.error("IOException on Consumer worker thread", ex);
            throw new UncheckedIOException(ex);
        } catch (ConsumerCancelledException cce) {
            // A cancel during shutdown is expected and ends the worker quietly; otherwise a fresh
            // run is queued behind this one.
            if (!shutdownRequested) {
                log.warn(String.format("Consumer for %s has been cancelled. Restarting consumer", queueName), cce);
                startConsumer();
            }
        }
    }

    private void consumeAndProcessMessage(RabbitMQConsumerChannel consumerChannel) {
        // Any failure in one message goes to the error listener and the loop continues, except
        // consumer cancellation and the shutdown of this consumer's channel, which end the loop.
        // afterConsume is skipped when processing throws.
        try {
            lifecycle.beforeConsume(consumerChannel);
            messageListener.processMessage(consumerChannel.nextMessage());
            lifecycle.afterConsume(consumerChannel);
        } catch (ConsumerCancelledException cce) {
            throw cce;
        } catch (ShutdownSignalException sse) {
            // Shutdown signals caused by our own stop are not reported, and while the channel is
            // still open the loop keeps going.
            if (!shutdownRequested) {
                errorListener.handleError(consumerChannel, sse);
            }
            if (!consumerChannel.channel.isOpen()) {
                // run does not catch this rethrow, so the worker task ends and no restart follows.
                throw sse;
            }
        } catch (Exception e) {
            errorListener.handleError(consumerChannel, e);
        }
    }

    public synchronized void shutdown() {
        log.info(String.format("Shutting down consumer for %s", queueName));

        // Calling shutdown before any start is a usage error; a later call after the worker has
        // ended only logs a warning.
        if (executorService == null) {
            throw new IllegalStateException("Consumer has not been started");
        }

        shutdownRequested = true;
        // When the worker has already ended, the subscription is left as it is and nothing is
        // cancelled or closed.
        if (executorService.isTerminated()) {
            log.warn(String.format("Consumer for %s is already shut down", queueName));
            return;
        }
        executorService.shutdownNow();

        try {
            // Waits up to 60 seconds. The result is not checked, so the cleanup below runs whether
            // or not the worker finished.
            executorService.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            if (!executorService.isShutdown() && !executorService.isTerminated()) {
                log.error(String.format("Consumer for %s could not terminate after 60 seconds", queueName), e);
            }
            Thread.currentThread().interrupt();
        }

        if (consumerChannel != null) {
            try {
                consumerChannel.cancel();
                consumerChannel.close();
                consumerChannel = null;
            } catch (UncheckedIOException e) {
                errorListener.handleError(consumerChannel, e);
            } catch (ShutdownSignalException ignored) {
                // The client is already shutting down, so this exception is not useful. Let's also assume the channel closes itself as well.
            }
        }

    }

    /**
     * Provides an object for receiving messages with helper methods for controlling
     * interactions with the underlying channel (ack, nack, etc).
     */
    public static class RabbitMQConsumerChannel {

        private final XMChannel channel;
        private final QueueingConsumer consumer;
        private final String consumerTag;

        /**
         * Sets the prefetch limit before basicConsume so that it already applies to the first
         * deliveries. With autoAck false, each message stays unacknowledged until the listener
         * calls ack, nack or reject, and the broker-assigned tag is kept for cancel.
         */
        RabbitMQConsumerChannel(XMChannel channel, String queueName, int prefetchCount) throws IOException {
            this.channel = channel;
            this.consumer = new QueueingConsumer(channel);

            channel.basicQos(prefetchCount);
            this.consumerTag = channel.basicConsume(queueName, false, consumer);
        }

        public void close() {
            try {
                channel.close();
            } catch (AlreadyClosedException e) {
                // ignore already closed exception
            }
        }

        /**
         * Blocks waiting for the next message from the underlying queue
         */
        private ReceivedMessage nextMessage() throws InterruptedException {
            return new ConsumedMessage(channel, consumer.nextDelivery());
        }

        /**
         * Cancels this channel's consumer subscription to the backing queue
         */
        public void cancel() {
            try {
                channel.basicCancel(consumerTag);
            } catch (IOException ioException) {
                throw new UncheckedIOException(ioException);
            }
        }

    }

    private static class ConsumedMessage extends AbstractReceivedMessage {

        private final QueueingConsumer.Delivery consumerDelivery;

        ConsumedMessage(Channel channel, QueueingConsumer.Delivery consumerDelivery) {
            super(channel, consumerDelivery.getEnvelope().getDeliveryTag());
            this.consumerDelivery = consumerDelivery;
        }

        /**
         * The header is read again on each call. For example, a first death reason of "Expired" or
         * "expired" gives true, while "rejected" gives false.
         */
        @Override
        public boolean isExpired() {
            String value = headerValue(MESSAGE_HEADER_X_FIRST_DEATH_REASON);
            return value != null && value.equalsIgnoreCase("expired");
        }

        @Override
        public boolean isDeadLettered() {
            String value = headerValue(MESSAGE_HEADER_X_FIRST_DEATH_REASON);
            return value != null;
        }

        @Override
        public <T> T transform(MessageTransformer<T> transformer) {
            return transformer.transform(consumerDelivery.getBody());
        }

        /**
         * Returns null when there are no headers or the header is absent; otherwise the value is
         * read as a LongString and decoded as UTF-8.
         */
        private String headerValue(String headerName) {
            try {
                Map<String, Object> headers = consumerDelivery.getProperties().getHeaders();
                if (headers == null) {
                    return null;
                }
                Object value = headers.get(headerName);
                if (value == null) {
                    return null;
                }
                byte[] valueAsByteArray = ((LongString) value).getBytes();
                return new String(valueAsByteArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.warn("Unable to decode the value of header entry " + headerName);
                return null;
            }
        }
    }

}
