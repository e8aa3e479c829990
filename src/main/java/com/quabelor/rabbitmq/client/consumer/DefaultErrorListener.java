package com.quabelor.rabbitmq.client.consumer;

import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.ConsumerCancelledException;
import com.quabelor.rabbitmq.client.Consumer;

import lombok.extern.apachecommons.CommonsLog;

/**
 * Default implementation for error handling during message delivery that:
 * <ol>
 * <li>Closes the channel and rethrows {@link ConsumerCancelledException}s</li>
 * <li>Restores the interrupt flag on {@link InterruptedException}s without closing the channel</li>
 * <li>Logs any other exception, closes the channel and rethrows the exception wrapped in a
 * {@link RuntimeException}</li>
 * </ol>
 * <p>
 * <strong>This implementation may need further optimization to handle additional exceptions that might occur with
 * particular Rabbit message delivery setups.</strong> <em>Be sure to check this class code and if necessary override it
 * to accommodate any of these particular setups/configurations.</em>
 */
@CommonsLog
public class DefaultErrorListener implements ErrorListener {

    @Override
    public void handleError(final Consumer.RabbitMQConsumerChannel channel, final Throwable throwable) {
        // Cancellation closes the channel and is rethrown as is, so callers can still catch
        // ConsumerCancelledException by type instead of unwrapping it.
        if (throwable instanceof ConsumerCancelledException) {
            closeChannel(channel);
            throw (ConsumerCancelledException) throwable;
        } else if (throwable instanceof InterruptedException) {
            // restore the interrupt flag for the caller
            Thread.currentThread().interrupt();
        } else {
            // Every other throwable is logged here before rethrow, because the wrapped
            // RuntimeException may be swallowed further up the stack.
            log.error("Caught an unhandled exception; closing channel", throwable);
            closeChannel(channel);
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Any failure to close is logged, never thrown, so the exception being handled is what reaches
     * the caller.
     */
    private void closeChannel(Consumer.RabbitMQConsumerChannel channel) {
        try {
            channel.close();
        } catch (final AlreadyClosedException e) {
            // ignore since we want this channel closed if it's not already anyway!
        } catch (final Exception ex) {
            // log any other failure to close the channel
            log.error("Failed to close channel", ex);
        }
    }
}
