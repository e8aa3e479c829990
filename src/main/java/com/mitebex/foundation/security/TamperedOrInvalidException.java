package com.mitebex.foundation.security;

/**
 * Thrown when decrypted content fails its integrity check: it was changed, or it was not
 * encrypted with this cipher and key.
 */
public class TamperedOrInvalidException extends SymmetricCipherException {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only; there is no underlying cause.
	 */
	public TamperedOrInvalidException(String message) {
		super(message);
	}
}
