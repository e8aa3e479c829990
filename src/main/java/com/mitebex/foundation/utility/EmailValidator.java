package com.mitebex.foundation.utility;

/**
 * Checks e-mail addresses.
 */
public final class EmailValidator {

	private EmailValidator() {
	}

	/**
	 * @return true if the value is a well-formed e-mail address
	 */
	public static boolean isValid(String address) {
		// Uses the library's default instance, which does not allow local-only domains.
		return org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(address);
	}
}
