package com.mitebex.foundation.security;

/**
 * Thrown when a symmetric cipher cannot be set up or cannot encrypt or decrypt.
 */
public class SymmetricCipherException extends Exception {
	private static final long serialVersionUID = 1L;

	public SymmetricCipherException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString.
	 */
	public SymmetricCipherException(Throwable cause) {
		super(cause);
	}

	public SymmetricCipherException(String message, Throwable cause) {
		super(message, cause);
	}
}
