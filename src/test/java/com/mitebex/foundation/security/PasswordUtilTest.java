/*
 * Checks that a BCrypt hash from PasswordUtil verifies only its own password, and that a null or
 * malformed hash yields false instead of throwing.
 */
package com.mitebex.foundation.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

	@Test
	void bcryptHashMatchesOnlyItsPassword() {
		String hash = PasswordUtil.generateBCryptHash("s3cret");
		assertTrue(PasswordUtil.checkBCryptPassword("s3cret", hash));
		assertFalse(PasswordUtil.checkBCryptPassword("secret", hash));
		assertFalse(PasswordUtil.checkBCryptPassword("s3cret", null));
		assertFalse(PasswordUtil.checkBCryptPassword("s3cret", "not a bcrypt hash"));
	}
}
