package com.mitebex.foundation.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * String helpers.
 */
public final class StringUtility {

	private StringUtility() {
	}

	/**
	 * @return true if the string is null or holds only white space
	 */
	public static boolean isEmptyString(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * @return true if the string is not empty and holds only the digits 0 to 9
	 */
	public static boolean isDigits(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) < '0' || value.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the string without leading and trailing white space; null stays null
	 */
	public static String normalize(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * @return the string without NUL characters; null stays null
	 */
	public static String removeNullCode(String value) {
		return value == null ? null : value.replace("\u0000", "");
	}

	/**
	 * @return the string in double quotes
	 */
	public static String quote(String value) {
		return "\"" + value + "\"";
	}

	/**
	 * The legacy one-way credential hash: SHA-1 over the salt followed by the UTF-8 bytes of the
	 * clear text, Base64 encoded.
	 *
	 * @return the hash, or null for a null clear text
	 */
	public static String encrypt(String clearText, byte[] salt) {
		if (clearText == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			if (salt != null) {
				digest.update(salt);
			}
			return Base64.encodeBase64String(digest.digest(clearText.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
