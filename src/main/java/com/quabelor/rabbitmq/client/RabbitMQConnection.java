package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.AMQImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadFactory;

import lombok.NonNull;
import lombok.extern.apachecommons.CommonsLog;

/**
 * Wraps a RabbitMQ Connection and hands out channels only as synchronized proxies. Close is
 * idempotent, and a finalizer guardian closes the connection if the owner forgets to.
 */
@CommonsLog
public class RabbitMQConnection implements AutoCloseable {
  // Closes the connection when this object is garbage collected without having been closed
  private final Object finalizerGuardian =
      new Object() {
        // Runs only when this wrapper becomes unreachable. Because close() checks the closed flag,
        // a wrapper that was already closed is not closed a second time.
        @Override
        protected void finalize() throws Throwable {
          super.finalize();
          log.warn(
              "Finalizer guardian is being invoked to close a Connection, possible connection leak found");
          // This is reached only from the finalizer thread. A closed connection does not reach the
          // log call and only sees the flag check.
          RabbitMQConnection.this.close();
        }
      };
  private final Connection connection;
  /**
   * This flag is not volatile and close() is not synchronized, so concurrent close calls may both
   * reach connection.close(). The AlreadyClosedException catch absorbs the second call.
   */
  private boolean closed;

  RabbitMQConnection(Connection connection) {
    this.connection = connection;
  }

  @SuppressWarnings("unused")
  public Consumer consumer(String queue, ConsumerConfig consumerConfig) {
    // A null thread factory is passed through to setThreadFactory unchanged.
    return consumer(queue, consumerConfig, null);
  }

  public Consumer consumer(
      @NonNull String queue, @NonNull ConsumerConfig consumerConfig, ThreadFactory threadFactory) {
    // The config is copied so that later changes to the caller's object do not reach a running
    // consumer. Each consumer opens its own channels through createChannel.
    var consumer = new Consumer(queue, new ConsumerConfig(consumerConfig), this::createChannel);
    consumer.setThreadFactory(threadFactory);
    return consumer;
  }

  /**
   * Returns a SmartLifecyle consumer for the specified {@code queue}.
   *
   * @param queue the queue to consume messages from
   * @param consumerConfig the consumer config
   * @param threadFactory a {@link ThreadFactory} for creating the consumer threads, may be null
   * @return consumer the SmartLifecycle consumer
   */
  public SmartLifecycleConsumer smartLifecycleConsumer(
      @NonNull String queue,
      @NonNull ConsumerConfig consumerConfig,
      ThreadFactory threadFactory) {
    var consumer =
        new SmartLifecycleConsumer(
            queue, new ConsumerConfig(consumerConfig), this::createChannel);
    consumer.setThreadFactory(threadFactory);
    return consumer;
  }

  public Queue subscribe(@NonNull String queue, @NonNull ChannelConfig channelConfig) {
    // The copied ChannelConfig isolates this Queue from later changes the caller makes to the
    // original.
    return new Queue(queue, new ChannelConfig(channelConfig), this::createChannel);
  }

  /**
   * Creates a new channel on the underlying connection, wrapped in a synchronized proxy. Remember
   * to close the channel.
   */
  public XMChannel createChannel() {
    try {
      // Every channel leaves this class wrapped, so callers never hold the raw Channel. This is
      // what makes the per-channel locking in the proxy hold.
      return SynchronizedChannelProxy.create(connection.createChannel());
    } catch (IOException ioException) {
      // Checked IOException is rethrown unchecked so that createChannel fits the method-reference
      // factories passed to Consumer and Queue.
      throw new UncheckedIOException(ioException);
    }
  }

  /**
   * Returns the underlying RabbitMQ connection.
   *
   * @return connection
   */
  public Connection getUnderlyingConnection() {
    return connection;
  }

  /**
   * Returns true if the connection implements {@link Recoverable} which indicates that automatic
   * recovery can be enabled on the connection.
   */
  public boolean isAutoRecoveryEnabled() {
    return getUnderlyingConnection() instanceof Recoverable;
  }

  /**
   * Adds a new recovery listener to the underlying connection if the connection supports recovery.
   * Otherwise this method is a no-op.
   *
   * @param recoveryListener the listener to add
   */
  public void addRecoveryListener(@NonNull RecoveryListener recoveryListener) {
    // A connection that is not Recoverable silently ignores the listener. Callers cannot tell
    // whether it was registered.
    if (isAutoRecoveryEnabled()) {
      ((Recoverable) getUnderlyingConnection()).addRecoveryListener(recoveryListener);
    }
  }

  @Override
  public void close() {
    if (!closed) {
      // The flag is set before closing, so a failed close is not retried on a later call.
      closed = true;

      try {
        connection.close();
      } catch (AlreadyClosedException ignored) {
      } catch (Exception ex) {
        log.error("Failed to close the connection", ex);
      }
    }
  }

  @CommonsLog
  private static class SynchronizedChannelProxy implements InvocationHandler {
    private final Channel channel;
    /**
     * This is guarded by the proxy's monitor, because invoke and everything it calls run inside
     * synchronized invoke.
     */
    private boolean channelClosed;

    SynchronizedChannelProxy(Channel channel) {
      this.channel = channel;
    }

    /**
     * Handles all {@link Channel} method invocations. Synchronizes all methods of {@link Channel}
     * in order to prevent concurrent writes by multiple threads.
     *
     * <p>The RabbitMQ-Java-client documentation states:
     *
     * <p>"A Connection (and its Channels) supports multiple threads publishing concurrently, and
     * multiple threads may be concurrently consumed from one Connection using different Channels.
     * However, APIs are not guaranteed thread safe unless otherwise stated in {@link Channel}'s
     * documentation. If multiple threads are operating on one {@code Channel}, the user must
     * coordinate publish sequencing to preserve ordering."
     *
     * @param proxy proxy object
     * @param method invoked method
     * @param args arguments of the invoked method.
     * @return the method invocation result.
     * @throws Throwable any exception thrown during the method invocation.
     */
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Matching is by name only, so every close overload, including close(int, String), is routed
      // here and its arguments are dropped. The call returns null, which fits only the void
      // overloads.
      if ("close".equals(method.getName())) {
        // Channel's close method must be synchronized
        close();
        return null;
      }

      return invokeMethod(method, args);
    }

    private Object invokeMethod(Method method, Object[] args) throws Throwable {
      try {
        // The lock is held for the whole call, including blocking RPCs. A slow call therefore
        // stalls every other thread using this channel.
        return method.invoke(channel, args);
      } catch (InvocationTargetException ex) {
        // The unwrapped cause is thrown so callers see the channel's real exception instead of
        // InvocationTargetException.
        throw handleInvocationTargetException(ex);
      }
    }

    private Throwable handleInvocationTargetException(InvocationTargetException ex) {
      var targetException = ex.getTargetException();

      // Only an IOException caused by a shutdown signal is inspected. The exception is rethrown
      // either way.
      if (targetException instanceof IOException
          && targetException.getCause() instanceof ShutdownSignalException) {
        handleShutdownSignalException((ShutdownSignalException) targetException.getCause());
      }

      return targetException;
    }

    /**
     * Marks the channel as closed when the {@link ShutdownSignalException} was caused by a channel
     * close, and logs shutdowns not initiated by the application.
     *
     * @param sse {@link ShutdownSignalException}
     */
    private void handleShutdownSignalException(ShutdownSignalException sse) {
      var reason = sse.getReason();

      // Only a channel-level Close marks the channel closed. A connection shutdown leaves the flag
      // unset, so a later close() still calls channel.close().
      if (reason instanceof AMQImpl.Channel.Close) {
        channelClosed = true;
      }

      // Shutdowns not initiated by the application are unexpected
      if (!sse.isInitiatedByApplication()) {
        log.error(
            String.format(
                "Channel %s was closed unexpectedly", sse.getReference().toString()),
            sse);
      }
    }

    private void close() {
      // A channel already closed by the broker, or closed through this method, is not closed
      // again.
      if (!channelClosed) {
        channelClosed = true;
        try {
          channel.close();
        } catch (AlreadyClosedException ignored) {
        } catch (Exception e) {
          log.error("Failed to close channel", e);
        }
      }
    }

    /**
     * Creates a synchronized channel proxy.
     *
     * @param channel channel
     * @return a channel proxy
     */
    public static XMChannel create(Channel channel) {
      // The proxy implements only XMChannel, so any cast to another interface the real channel
      // implements fails.
      return (XMChannel)
          Proxy.newProxyInstance(
              SynchronizedChannelProxy.class.getClassLoader(),
              new Class[] {XMChannel.class},
              new SynchronizedChannelProxy(channel));
    }
  }
}
