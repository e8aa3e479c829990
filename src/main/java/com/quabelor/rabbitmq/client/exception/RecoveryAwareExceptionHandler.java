package com.quabelor.rabbitmq.client.exception;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.TopologyRecoveryException;
import com.rabbitmq.client.impl.ForgivingExceptionHandler;

import lombok.extern.apachecommons.CommonsLog;

/**
 * Exception handler based on RabbitMQ's {@link ForgivingExceptionHandler} that treats topology recovery failures as
 * informative events instead of errors.
 * <p>
 * You can extend {@link RecoveryAwareExceptionHandler} and override any of its provided methods to address
 * other use-cases for error handling regarding recovery related informative exceptions.
 */
@CommonsLog
public class RecoveryAwareExceptionHandler extends ForgivingExceptionHandler {

    /**
     * Handles a failure to meaningfully recover topology as an informative event logged to <em>debug</em> level but otherwise
     * ignored.
     *
     * @see ForgivingExceptionHandler#handleTopologyRecoveryException(Connection, Channel,
     * TopologyRecoveryException)
     */
    @Override
    public void handleTopologyRecoveryException(Connection conn, Channel ch, TopologyRecoveryException exception) {
        // The guard skips building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            // Nothing is rethrown and the parent handler is not called, so topology recovery
            // failures never surface as errors to callers.
            log.debug("Ignored exception when recovering topology " + exception.toString());
        }
    }
}
