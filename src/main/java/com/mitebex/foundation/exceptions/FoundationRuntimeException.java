package com.mitebex.foundation.exceptions;

/**
 * Base class of the foundation's unchecked exceptions. An exception marked consumption-throwable
 * is passed on to the message bus by the consumer that meets it instead of requeueing the message.
 */
public class FoundationRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * False unless the four-argument constructor sets it.
	 */
	private final boolean consumptionThrowable;

	public FoundationRuntimeException(String message) {
		this(message, null, false);
	}

	public FoundationRuntimeException(String message, Throwable cause) {
		this(message, cause, false);
	}

	public FoundationRuntimeException(Throwable cause) {
		// The message is the cause's toString, or null when there is no cause.
		this(cause == null ? null : cause.toString(), cause, false);
	}

	/**
	 * Only this constructor can mark the exception consumption-throwable.
	 */
	public FoundationRuntimeException(String message, Throwable cause, boolean consumptionThrowable) {
		super(message, cause);
		this.consumptionThrowable = consumptionThrowable;
	}

	/**
	 * @return whether a message consumer rethrows this exception rather than requeueing the message
	 */
	public boolean isConsumptionThrowable() {
		return consumptionThrowable;
	}
}
