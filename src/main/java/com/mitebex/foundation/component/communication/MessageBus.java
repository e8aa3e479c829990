package com.mitebex.foundation.component.communication;

/**
 * The message bus that delivers {@link MessageBusMessage}s to their consumers and listeners. Its
 * implementation is handed in by the hosting node (for example to
 * {@link com.mitebex.foundation.aspect.MessageConsumptionInterceptor#setMessageBus}).
 */
public interface MessageBus {

	/** Registers the message as being processed on this node. */
	void addLocalMessage(MessageBusMessage message);

	/** Removes the message from those being processed on this node. */
	void removeLocalMessage(MessageBusMessage message);

	/** Acknowledges that the message has been consumed. */
	void consumed(MessageBusMessage message);

	/**
	 * Reports that consuming the message failed: it is delivered again after the delay, without a
	 * limit on the number of attempts if unlimitedRetry is set.
	 */
	void failed(MessageBusMessage message, long requeueDelay, boolean unlimitedRetry);
}
