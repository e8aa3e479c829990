package com.mitebex.foundation.component.communication.jms;

import javax.jms.Message;

/**
 * The JMS message that carried a bus message.
 */
public class MessageWrapper {
	/**
	 * Held as given; the wrapper neither copies nor acknowledges it.
	 */
	private final Message message;

	public MessageWrapper(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
