package com.quabelor.rabbitmq.client;

/** Defines the contract for delivered messages from RabbitMQ. */
public interface ReceivedMessage {
  /**
   * Acknowledge the delivery of this message, which frees up space on the server and lets the
   * message be eventually deleted.
   */
  void ack();

  /**
   * Negatively acknowledge the delivery of this message.
   *
   * <p>Calling this operation can cause the message to be moved into an Exchange configured as the
   * dead letter exchange
   */
  void nack();

  /** Returns true if this message has expired and can be safely skipped. */
  boolean isExpired();

  /** Returns true if this message has been deadlettered. */
  boolean isDeadLettered();

  /**
   * Reject this message, which frees up space on the server and optionally resubmits the message
   * back to the server for eventual redelivery.
   *
   * <p>Calling this operation can cause the message to be moved into an Exchange configured as the
   * dead letter exchange
   *
   * <p>The variability around reject adds quite a bit of cognitive overhead. In practice, it may be
   * more convenient to explicitly call nack()
   *
   * @param requeue when true, notifies the broker to resend the message to the current consumer, if
   *     possible.
   */
  void reject(boolean requeue);

  /**
   * Negative acknowledgement variant with explicit options.
   *
   * @param requeue when true, notifies the broker to resend the message to the current consumer, if
   *     possible.
   * @param multiple when true, this applies behaviours to all previously delivered but
   *     unacknowledged messages on this channel
   */
  void nack(boolean requeue, boolean multiple);

  /**
   * Returns a call back instance which is suitable for calling from alternative channel instances.
   *
   * @return AckClosure
   */
  AckClosure asyncAck();

  /**
   * Returns a transformed message based on the supplied transformer.
   *
   * @param transformer transformer
   * @param <T> T
   * @return transformed message
   */
  <T> T transform(MessageTransformer<T> transformer);

  /**
   * The ack methods of an AckClosure act by delivery tag, which lets them be called from a channel
   * other than the one that received the message.
   */
  interface AckClosure extends ReceivedMessage {

    /**
     * Returns the delivery tag
     *
     * @return delivery tag
     */
    long getTag();
  }

  /**
   * Defines the transformation of a {@link ReceivedMessage}. Classes can implement this interface
   * to customize how a message is parsed from raw byte[].
   */
  interface MessageTransformer<T> {
    /**
     * Transform byte[] to implementor target type
     *
     * @param body raw byte[] to transform
     * @return target type
     */
    T transform(byte[] body);
  }
}
