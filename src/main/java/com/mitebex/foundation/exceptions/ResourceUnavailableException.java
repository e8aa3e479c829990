package com.mitebex.foundation.exceptions;

/**
 * The resource that would handle the request (for example a provider) is not available.
 */
public class ResourceUnavailableException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Always built as not consumption-throwable, so the message is requeued.
	 */
	public ResourceUnavailableException(String message) {
		super(message);
	}

	public ResourceUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
