package com.mitebex.foundation.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The PKCS#12 key store that holds the cipher keys. Its file is named by the system property
 * <code>foundation.keystore</code> (default <code>~/.foundation/keystore.p12</code>) and its
 * password by <code>foundation.keystore.password</code> (default <code>changeit</code>). The file
 * is made on first use, and a key that it lacks is generated and stored in it.
 */
public class KeyStoreUtil {
	public static final String KEYSTORE_PROPERTY = "foundation.keystore";
	public static final String PASSWORD_PROPERTY = "foundation.keystore.password";
	private static final String KEYSTORE_TYPE = "PKCS12";

	private final File file;
	private final char[] password;

	public KeyStoreUtil() {
		this(new File(System.getProperty(KEYSTORE_PROPERTY,
				System.getProperty("user.home") + File.separator + ".foundation" + File.separator + "keystore.p12")),
				System.getProperty(PASSWORD_PROPERTY, "changeit").toCharArray());
	}

	public KeyStoreUtil(File file, char[] password) {
		this.file = file;
		this.password = password;
	}

	/**
	 * @return the key under the alias; a key of the algorithm and size is made and stored first if
	 *         the key store lacks it
	 */
	public SecretKey getSecretKey(String alias, String algorithm, int keySize) throws SymmetricCipherException {
		// Locks on the class, so every instance in this JVM runs read, generate and store in turn.
		// Two calls cannot both make a key for an alias and overwrite each other's file.
		synchronized (KeyStoreUtil.class) {
			try {
				KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
				if (file.exists()) {
					try (InputStream in = new FileInputStream(file)) {
						keyStore.load(in, password);
					}
				} else {
					// load(null) starts an empty key store. The file is written only once a key is
					// added.
					keyStore.load(null, password);
				}
				// Each entry is protected with the key store's own password.
				KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(password);
				if (keyStore.containsAlias(alias)) {
					// An alias that holds some other kind of entry fails this cast, and the
					// failure is wrapped below.
					return ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, protection)).getSecretKey();
				}
				KeyGenerator generator = KeyGenerator.getInstance(algorithm);
				generator.init(keySize);
				SecretKey key = generator.generateKey();
				keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(key), protection);
				// Parent directories are made first, so the default path works on first use.
				if (file.getAbsoluteFile().getParentFile() != null) {
					file.getAbsoluteFile().getParentFile().mkdirs();
				}
				// Rewrites the whole store, existing entries included.
				try (OutputStream out = new FileOutputStream(file)) {
					keyStore.store(out, password);
				}
				return key;
			} catch (Exception e) {
				// Every failure, a wrong password among them, surfaces with the alias and file
				// named.
				throw new SymmetricCipherException("Cannot read key '" + alias + "' from key store " + file, e);
			}
		}
	}
}
