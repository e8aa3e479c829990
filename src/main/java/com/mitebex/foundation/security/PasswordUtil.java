package com.mitebex.foundation.security;

import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.OpenBSDBCrypt;

/**
 * bcrypt password hashes.
 */
public final class PasswordUtil {
	/**
	 * The cost is log2 of the rounds: 10 means 2^10 = 1024 key expansion rounds.
	 */
	private static final int COST = 10;

	private PasswordUtil() {
	}

	/**
	 * @return the bcrypt hash of the password, with a new random salt
	 */
	public static String generateBCryptHash(String password) {
		// bcrypt takes a salt of exactly 16 bytes.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return OpenBSDBCrypt.generate(password.toCharArray(), salt, COST);
	}

	/**
	 * @return true if the hash is a bcrypt hash of the password; false for a null password or hash
	 */
	public static boolean checkBCryptPassword(String password, String hash) {
		if (password == null || hash == null || hash.isEmpty()) {
			return false;
		}
		try {
			return OpenBSDBCrypt.checkPassword(hash, password.toCharArray());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
