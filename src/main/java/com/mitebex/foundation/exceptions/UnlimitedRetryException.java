package com.mitebex.foundation.exceptions;

/**
 * The request failed but is retried without a limit.
 */
public class UnlimitedRetryException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Always built as not consumption-throwable.
	 */
	public UnlimitedRetryException(String message) {
		super(message);
	}

	public UnlimitedRetryException(String message, Throwable cause) {
		super(message, cause);
	}
}
