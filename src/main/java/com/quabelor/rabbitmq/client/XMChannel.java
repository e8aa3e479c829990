package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Channel;

/**
 * Builds on the RabbitMQ channel by making channels safe to pass between threads. Also, removes the
 * checked exceptions from the close method.
 *
 * <p>Client applications should make use of the following semantics on the Channel type.
 *
 * <p>"A Connection (and its Channels) supports multiple threads publishing concurrently, and
 * multiple threads may be concurrently consumed from one Connection using different Channels.
 * However, APIs are not guaranteed thread safe unless otherwise stated in Channel's documentation.
 * If multiple threads are operating on one Channel, the user must coordinate publish sequencing to
 * preserve ordering."
 */
public interface XMChannel extends Channel, AutoCloseable {
  /**
   * Redeclared without throws so callers need not handle checked exceptions on close.
   */
  void close();
}
