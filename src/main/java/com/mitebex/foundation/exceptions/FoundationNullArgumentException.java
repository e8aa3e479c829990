/*
 * Unchecked exception for a null required argument; both constructors pass through with
 * consumptionThrowable false.
 */
package com.mitebex.foundation.exceptions;

/**
 * A required argument is null.
 */
public class FoundationNullArgumentException extends FoundationRuntimeException {
	private static final long serialVersionUID = 1L;

	public FoundationNullArgumentException(String message) {
		super(message);
	}

	public FoundationNullArgumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
