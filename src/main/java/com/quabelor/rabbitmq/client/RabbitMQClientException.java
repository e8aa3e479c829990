/*
 * Unchecked exception for client failures. Like RabbitMQAdminException, its toString appends the
 * cause, as in "…RabbitMQClientException: msg (java.io.IOException: x)".
 */
package com.quabelor.rabbitmq.client;

/**
 * Thrown for internal problems whilst using the class.
 */
public class RabbitMQClientException extends RuntimeException {
	public RabbitMQClientException(String message) {
		super(message);
	}
	public RabbitMQClientException(String message, Throwable throwable) {
		super(message, throwable);
	}
	public RabbitMQClientException(Throwable throwable) {
		super(throwable);
	}
	@Override
	public String toString() {
		String s = super.toString();
		if (this.getCause() != null) {
			return String.format("%s (%s)", s, this.getCause().toString());
		}
		return s;
	}
}
