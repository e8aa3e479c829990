package com.mitebex.foundation.exceptions;

/**
 * An argument has a value that is not allowed.
 */
public class FoundationInvalidArgumentException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Always built as not consumption-throwable, so a consumer requeues the message.
	 */
	public FoundationInvalidArgumentException(String message) {
		super(message);
	}

	public FoundationInvalidArgumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
