package com.quabelor.rabbitmq.client.consumer;

import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.quabelor.rabbitmq.client.Consumer;

import lombok.NonNull;
import lombok.extern.apachecommons.CommonsLog;

/**
 * <p>
 * Lifecycle listener that ensures consumers that listen to events on recoverable Rabbit connections are properly
 * <em>stopped</em> and <em>started</em> when connections are lost/recovered.
 * <p>
 * On recovery start (i.e., {@link #handleRecoveryStarted(Recoverable) handleRecoveryStarted(Recoverable)}) the {@link
 * Consumer} is <em>shut down</em> to avoid any possible troubles while the underlying
 * connection is in a recovery state. On recovery completion (i.e., {@link #handleRecovery(Recoverable)
 * handleRecovery(Recoverable)}) the {@link Consumer} is <em>started</em> again so that
 * it can continue delivering messages as usual.
 */
@CommonsLog
public class RecoverableConnectionListener implements RecoveryListener {

    private final Consumer consumer;
    private final String queueName;

    /**
     * Class constructor.
     *
     * @param consumer the consumer
     * @param queueOrConsumerName optional queue/consumer name to be used in log messages
     */
    public RecoverableConnectionListener(@NonNull final Consumer consumer, final String queueOrConsumerName) {
        this.consumer = consumer;
        // A null name becomes "the", so log lines read "for the consumer" instead of printing
        // "null".
        queueName = (queueOrConsumerName == null ? "the" : queueOrConsumerName);

        log.info(String.format("Creating connection recovery listener for %s consumer.", queueName));
    }

    @Override
    public void handleRecovery(final Recoverable recoverable) {
        // The consumer is started again only once recovery has completed, which undoes the
        // shutdown from handleRecoveryStarted.
        log.info(String.format("Rabbit connection for %s consumer has been restored.", queueName));
        consumer.start();
    }

    @Override
    public void handleRecoveryStarted(final Recoverable recoverable) {
        log.info(String.format("Rabbit connection for %s consumer has been lost. Attempting connection recovery.", queueName));
        // Shutting down at recovery start keeps the consumer off the connection while it is being
        // rebuilt; handleRecovery pairs this with a start.
        consumer.shutdown();
    }
}
