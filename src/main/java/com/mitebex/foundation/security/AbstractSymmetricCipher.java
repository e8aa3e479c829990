package com.mitebex.foundation.security;

import javax.crypto.SecretKey;

/**
 * Holds the key of a {@link SymmetricCipher}: it is read from the key store under the cipher's
 * alias, and made and stored there when the key store does not hold it yet.
 */
public abstract class AbstractSymmetricCipher implements SymmetricCipher {
	private KeyStoreUtil keyStoreUtil;
	private SecretKey secretKey;

	protected void setKeyStoreUtil(KeyStoreUtil keyStoreUtil) {
		this.keyStoreUtil = keyStoreUtil;
	}

	protected KeyStoreUtil getKeyStoreUtil() {
		return keyStoreUtil;
	}

	/** @return the size in bits of a key made for this cipher */
	protected abstract int getKeySize();

	/** @return the algorithm of a key made for this cipher */
	protected String getKeyAlgorithm() {
		// Subclasses whose keys use another algorithm override this.
		return "DESede";
	}

	/**
	 * Reads the key under the current alias, making it first if the key store lacks it.
	 */
	protected void loadKey() throws SymmetricCipherException {
		// Replaces the key held, so calling it again picks up a changed alias.
		secretKey = keyStoreUtil.getSecretKey(getKeyAlias(), getKeyAlgorithm(), getKeySize());
	}

	/** @return the key, loaded on first use */
	protected SecretKey getSecretKey() throws SymmetricCipherException {
		// Loaded once and then kept. A later alias change takes effect only through loadKey.
		if (secretKey == null) {
			loadKey();
		}
		return secretKey;
	}
}
