package com.mitebex.foundation.exceptions;

/**
 * The component is shutting down and cannot handle the request.
 */
public class ShutdownException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Always built as not consumption-throwable.
	 */
	public ShutdownException(String message) {
		super(message);
	}

	public ShutdownException(String message, Throwable cause) {
		super(message, cause);
	}
}
